/*
 * Moves an app expansion file into place as a patch archive and unpacks it into internal storage.
 * init stores the activity and, if main.<versionCode>.<package>.obb exists in the app's obb folder
 * on external storage, renames it to patch.zip in the same folder. setup later extracts patch.zip
 * into the files directory under blackjack-remote-asset and deletes the archive only when
 * extraction reports success. init has to run before setup, because setup and the path helper read
 * the activity that init stores.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class OBBPackage {
    private static String TAG = "OBBPackage";
    private static OBBPackage instance;
    private Activity activity = null;

    public OBBPackage() {
    }

    /**
     * Creates one shared instance on the first call and returns that same object afterwards, so
     * the activity passed to init is seen by every later caller.
     */
    public static OBBPackage getInstance() {
        if (instance == null) {
            instance = new OBBPackage();
        }

        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        Log.d(TAG, "OBBPackage.init:" + "OBBFilePath=" + this.getOBBFilePath());
        String patchName = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/obb/" + this.activity.getPackageName() + "/" + "patch.zip";
        String obbFilePath = this.getOBBFilePath();

        try {
            File obbFile = new File(obbFilePath);
            // Only a regular file is renamed. If the expansion file is absent, as on a launch
            // after an earlier rename, nothing changes and setup works from any patch.zip already
            // there.
            if (obbFile.exists() && obbFile.isFile()) {
                File patchFile = new File(obbFile.getParent() + File.separator + "patch.zip");
                obbFile.renameTo(patchFile);
                Log.d(TAG, "OBBPackage.init: rename obb file to patch file:" + patchName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setup() {
        String patchName = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/obb/" + this.activity.getPackageName() + "/" + "patch.zip";
        String storagePath = this.activity.getFilesDir().getAbsolutePath() +
                "/blackjack-remote-asset";
        Log.d(TAG, "OBBPackage.setup:" + "patchName = " + patchName + " storagePath=" + storagePath);

        try {
            File patchFile = new File(patchName);
            // The && chain skips unzipping when no patch file exists. The archive is kept whenever
            // unzip returns false, so a failed extraction is tried again on the next setup call.
            if (patchFile.exists() && patchFile.isFile() && unzip(patchName, storagePath)) {
                patchFile.delete();
                Log.d(TAG, "OBBPackage.setup: delete patch file.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String getOBBFilePath() {
        // Starts at 1 so that a failed package lookup still yields a path. For example,
        // versionCode 12 and package a.b give .../Android/obb/a.b/main.12.a.b.obb.
        int versionCode = 1;

        try {
            PackageInfo packageInfo = this.activity.getPackageManager()
                    .getPackageInfo(this.activity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String obbPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/obb/" + this.activity.getPackageName() + "/" + "main." + versionCode + "."
                + this.activity.getPackageName() + ".obb";
        return obbPath;
    }

    private boolean unzip(String zipFileString, String outPathString) {
        try (ZipFile zipFile = new ZipFile(zipFileString)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // The canonical root ends with a separator, so a sibling folder whose name only begins
            // with the same text fails the prefix check below. An entry such as ../x resolves
            // outside the root and is skipped.
            String outRoot = new File(outPathString).getCanonicalPath() + File.separator;

            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                // skip entries that would be written outside the target directory
                if (!new File(outPathString + "/" + zipEntry.getName()).getCanonicalPath().startsWith(outRoot)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    String dirPath = outPathString + "/" + zipEntry.getName();
                    File dir = new File(dirPath);
                    dir.mkdirs();
                } else {
                    File outFile = new File(outPathString + "/" + zipEntry.getName());
                    if (!outFile.getParentFile().exists()) {
                        outFile.getParentFile().mkdirs();
                    }

                    outFile.createNewFile();
                    try (InputStream inputStream = zipFile.getInputStream(zipEntry);
                         FileOutputStream outputStream = new FileOutputStream(outFile)) {
                        byte[] buffer = new byte[4096];

                        // Copies in 4096-byte chunks until read returns -1 at the end of the
                        // entry. Writing only readCount bytes keeps a short final read from adding
                        // stale buffer data.
                        while (true) {
                            int readCount = inputStream.read(buffer);
                            if (readCount == -1) {
                                break;
                            }

                            outputStream.write(buffer, 0, readCount);
                        }
                    }
                }
            }

            // Any I/O or format exception stops the loop and returns false, and entries already
            // written stay on disk.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
