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
    private Activity sActivity = null;

    public OBBPackage() {
    }

    public static OBBPackage getInstance() {
        if (instance == null) {
            instance = new OBBPackage();
        }

        return instance;
    }

    public void init(Activity tmpActivity) {
        this.sActivity = tmpActivity;
        Log.d(TAG, "OBBPackage.init:" + "OBBFilePath=" + this.getOBBFilePath());
        String tmpStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/obb/" + this.sActivity.getPackageName() + "/" + "patch.zip";
        String tmpOBBFilePath = this.getOBBFilePath();

        try {
            File e = new File(tmpOBBFilePath);
            if (e.exists() && e.isFile()) {
                File tmpPatchFile = new File(e.getParent() + File.separator + "patch.zip");
                e.renameTo(tmpPatchFile);
                Log.d(TAG, "OBBPackage.init: rename obb file to patch file:" + tmpStoragePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setup() {
        String patchName = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/obb/" + this.sActivity.getPackageName() + "/" + "patch.zip";
        String storagePath = this.sActivity.getFilesDir().getAbsolutePath() +
                "/blackjack-remote-asset";
        Log.d(TAG, "OBBPackage.setup:" + "patchName = " + patchName + " storagePath=" + storagePath);

        try {
            File e = new File(patchName);
            if (e.exists() && e.isFile() && unzip(patchName, storagePath)) {
                e.delete();
                Log.d(TAG, "OBBPackage.setup: delete patch file.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String getOBBFilePath() {
        int tmpVersionCode = 1;

        try {
            PackageInfo file = this.sActivity.getPackageManager()
                    .getPackageInfo(this.sActivity.getPackageName(), 0);
            tmpVersionCode = file.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String tmpOBBPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/obb/" + this.sActivity.getPackageName() + "/" + "main." + tmpVersionCode + "."
                + this.sActivity.getPackageName() + ".obb";
        return tmpOBBPath;
    }

    private boolean unzip(String zipFileString, String outPathString) {
        try (ZipFile e = new ZipFile(zipFileString)) {
            Enumeration tmpEmuneration = e.entries();
            String tmpOutRoot = new File(outPathString).getCanonicalPath() + File.separator;

            while (tmpEmuneration.hasMoreElements()) {
                ZipEntry tmpZipEntry = (ZipEntry) tmpEmuneration.nextElement();
                // skip entries that would be written outside the target directory
                if (!new File(outPathString + "/" + tmpZipEntry.getName()).getCanonicalPath().startsWith(tmpOutRoot)) {
                    continue;
                }
                if (tmpZipEntry.isDirectory()) {
                    String tmpFilePath = outPathString + "/" + tmpZipEntry.getName();
                    File tmpFile = new File(tmpFilePath);
                    tmpFile.mkdirs();
                } else {
                    File tmpOutPath = new File(outPathString + "/" + tmpZipEntry.getName());
                    if (!tmpOutPath.getParentFile().exists()) {
                        tmpOutPath.getParentFile().mkdirs();
                    }

                    tmpOutPath.createNewFile();
                    try (InputStream tmpInputStream = e.getInputStream(tmpZipEntry);
                         FileOutputStream tmpFileOutputStream = new FileOutputStream(tmpOutPath)) {
                        byte[] buffer = new byte[4096];

                        while (true) {
                            int tmpReadCount = tmpInputStream.read(buffer);
                            if (tmpReadCount == -1) {
                                break;
                            }

                            tmpFileOutputStream.write(buffer, 0, tmpReadCount);
                        }
                    }
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
