/*
 * Loads a native library for the crash reporter and falls back when the normal lookup fails.
 * loadLibrary tries the platform loader first. On failure it has unpackLibrary copy the matching
 * .so out of the installed APK into an app-private directory, choosing by the device's ABI
 * preference order, and then loads that file by path. As a last step, injectNativeDirectory uses
 * reflection to put that directory first in the class loader's native library search list, and
 * loading by name is retried. Failures are recorded as CrashHandler breadcrumbs rather than
 * thrown, apart from the argument checks and a library absent from the APK.
 */
package com.netease.nis.bugrpt.user;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.netease.nis.bugrpt.CrashHandler;

import dalvik.system.PathClassLoader;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 加载so
 */
public class ReLinker {
    /**
     * Upper bound both on attempts to open the APK as a zip and on attempts to extract and write
     * the library; after that many failures unpackLibrary gives up without throwing.
     */
    private static final int MAX_RETRY_COUNT = 5;

    /**
     * Private, so the class is used only through its static methods.
     */
    private ReLinker() {
    }

    /**
     * Loads a native library in three steps: System.loadLibrary by name; if that throws
     * UnsatisfiedLinkError, System.load on the copy in the app's private "lib" directory,
     * unpacked afresh from the APK first; if that also fails, the directory is put first in
     * the class loader's native search path and loading by name is retried. Failures of the last
     * step are only recorded as breadcrumbs, never rethrown.
     */
    public static void loadLibrary(final Context context, final String library) {

        if (context == null) {
            throw new IllegalArgumentException("Given context is null");
        }

        if (TextUtils.isEmpty(library)) {
            throw new IllegalArgumentException("Given library is either null or empty");
        }

        // Fast path: it succeeds when the library sits in a directory the platform already
        // searches, and then the private copy is never touched.
        try {
            System.loadLibrary(library);
        } catch (final UnsatisfiedLinkError error) {
            CrashHandler.leaveBreadcrumb("ReLinker: System.loadLibrary[1] failed," + error.toString());
            // Resolved before unpacking; for library "foo" this is libfoo.so inside the private
            // "lib" directory, the same file unpackLibrary writes.
            final File libFile = getLibraryFile(context, library);
            // Unpacked afresh each time, so a truncated or outdated copy is replaced. Anything
            // thrown while unpacking, such as MissingLibraryException, is outside every try here
            // and leaves loadLibrary.
            unpackLibrary(context, library);
            try {
                // Loading by absolute path bypasses the class loader's search list; if
                // unpackLibrary gave up silently the file may be absent, and the resulting
                // UnsatisfiedLinkError leads into the third step.
                System.load(libFile.getAbsolutePath());
            } catch (final UnsatisfiedLinkError error2) {
                // 当前动态链接库所在目录添加到Path
                CrashHandler.leaveBreadcrumb("ReLinker: System.load[2] failed," + error2.toString());
                try {
                    // The parent is the private lib directory itself; injectNativeDirectory
                    // catches its own reflection errors, so only a failed System.loadLibrary
                    // reaches the catch below.
                    injectNativeDirectory(context, new File(libFile.getParent()));
                    System.loadLibrary(library);
                } catch (final UnsatisfiedLinkError error3) {
                    CrashHandler.leaveBreadcrumb("ReLinker: System.loadLibrary[3] failed," + error3.toString());
                }
            }
        }
    }

    private static final String LIB_DIR_NAME = "lib";
    private static final int BUFFER_SIZE = 4096;

    /**
     * Context.getDir creates the directory when it is absent, and MODE_PRIVATE keeps it private to
     * the app.
     */
    private static File getLibDir(final Context context) {
        return context.getDir(LIB_DIR_NAME, Context.MODE_PRIVATE);
    }

    private static File getLibraryFile(final Context context, final String library) {
        // System.mapLibraryName adds the platform prefix and suffix, so on Android "foo" becomes
        // "libfoo.so".
        final String mapped = System.mapLibraryName(library);
        return new File(getLibDir(context), mapped);
    }

    /**
     * Returns ABIs in the device's order of preference, so unpackLibrary picks the best matching
     * build: SUPPORTED_ABIS on API 21 and later when non-empty, otherwise CPU_ABI followed by
     * CPU_ABI2 when that is set.
     */
    private static String[] getSupportedAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS;
        }
        if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
            return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        return new String[]{Build.CPU_ABI};
    }

    /**
     * Extracts the library from the installed APK to getLibraryFile's path and returns after the
     * first attempt that yields a non-empty file. An empty ABI list, or a library absent from
     * every ABI folder and from armeabi, ends in MissingLibraryException. An APK that cannot be
     * opened, or MAX_RETRY_COUNT failed write attempts, end silently with only breadcrumbs.
     */
    private static void unpackLibrary(final Context context, final String library) {

        ZipFile zipFile = null;
        try {
            final ApplicationInfo applicationInfo = context.getApplicationInfo();
            // sourceDir is the path of the installed APK; each IOException is ignored and the open
            // is retried, up to MAX_RETRY_COUNT times.
            for (int i = 0; i < MAX_RETRY_COUNT && zipFile == null; ++i) {
                try {
                    zipFile = new ZipFile(new File(applicationInfo.sourceDir), ZipFile.OPEN_READ);
                } catch (final IOException ignored) {
                }
            }
            if (zipFile == null) {
                CrashHandler.leaveBreadcrumb("zip is null");
                return;
            }

            for (int i = 0; i < MAX_RETRY_COUNT; ++i) {
                String filePathInZip = null;
                ZipEntry zipEntry = null;
                // On Android File.separatorChar is '/', so a candidate reads like
                // "lib/arm64-v8a/libfoo.so"; the loop stops at the first ABI, in preference order,
                // whose entry exists.
                for (final String supportedAbi : getSupportedAbis()) {
                    filePathInZip =
                            LIB_DIR_NAME + File.separatorChar + supportedAbi + File.separatorChar + System.mapLibraryName(
                                    library);
                    zipEntry = zipFile.getEntry(filePathInZip);
                    if (zipEntry != null) {
                        break;
                    }
                }
                if (zipEntry == null) {
                    // filePathInZip is still null only when getSupportedAbis returned no ABIs, so
                    // nothing was looked up.
                    if (filePathInZip == null) {
                        throw new MissingLibraryException(library);
                    }
                    // 回退到armeabi目录查找
                    final String fallbackPath =
                            LIB_DIR_NAME + File.separatorChar + "armeabi" + File.separatorChar + System.mapLibraryName(
                                    library);
                    zipEntry = zipFile.getEntry(fallbackPath);
                    if (zipEntry == null) {
                        CrashHandler.leaveBreadcrumb("[" + (i + 1) + "] missing library:" + fallbackPath);
                        // The exception names the last ABI path tried, not the armeabi fallback,
                        // which appears only in the breadcrumb.
                        throw new MissingLibraryException(filePathInZip);
                    }
                }
                final File outputFile = getLibraryFile(context, library);
                // Any earlier copy is removed first so createNewFile can make a fresh empty file;
                // createNewFile returns false if the file still exists.
                outputFile.delete();
                // fail marks only this attempt as lost; the outer loop then tries again from the
                // entry lookup.
                boolean fail = false;
                try {
                    if (!outputFile.createNewFile()) {
                        CrashHandler.leaveBreadcrumb("[" + (i + 1) + "] unpackLibrary: createNewFile failed");
                        fail = true;
                    }
                } catch (IOException e) {
                    CrashHandler.leaveBreadcrumb("[" + (i + 1) + "] unpackLibrary: createNewFile IOException");
                    fail = true;
                }

                if (!fail) {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        inputStream = zipFile.getInputStream(zipEntry);
                        outputStream = new FileOutputStream(outputFile);
                        copyStream(inputStream, outputStream);
                    } catch (FileNotFoundException e) {
                        CrashHandler.leaveBreadcrumb("[" + (i + 1) + "] unpackLibrary: FileNotFoundException");
                        fail = true;
                    } catch (IOException e) {
                        CrashHandler.leaveBreadcrumb("[" + (i + 1) + "] unpackLibrary: copy IOException");
                        fail = true;
                    } finally {
                        // Both streams are closed on every path, including when getInputStream or
                        // the FileOutputStream constructor throws and the other stream is still
                        // null.
                        closeQuietly(inputStream);
                        closeQuietly(outputStream);
                    }
                }
                if (!fail) {
                    // A zero-length file counts as a failed attempt, so a copy that produced
                    // nothing is retried.
                    if (outputFile.exists() && outputFile.length() != 0L) {
                        CrashHandler.leaveBreadcrumb("[" + (i + 1) + "] unpackLibrary: Library Entry:" + zipEntry.getName());
                        CrashHandler.leaveBreadcrumb("[" + (i + 1) + "] unpackLibrary: Out So Path:" + outputFile.getAbsolutePath());
                        // Readable and executable by all users (ownerOnly false) but writable only
                        // by the owner, so the dynamic linker can map the file.
                        outputFile.setReadable(true, false);
                        outputFile.setExecutable(true, false);
                        outputFile.setWritable(true);
                        return;
                    }
                    CrashHandler.leaveBreadcrumb("[" + (i + 1) + "] outputFile invalid");
                }
            }
        } finally {
            // Closing in finally releases the APK handle on every return and exception, including
            // MissingLibraryException.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (final IOException ignored) {
                }
            }
        }
    }

    /**
     * Copies in BUFFER_SIZE chunks until read returns -1; it neither flushes nor closes, leaving
     * both to the caller.
     */
    private static void copyStream(final InputStream inputStream, final OutputStream outputStream)
            throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int byteCount;
        while ((byteCount = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, byteCount);
        }
    }

    /**
     * Close errors are swallowed so cleanup in a finally block cannot replace the copy's own
     * result or exception.
     */
    private static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ignored) {
        }
    }

    /**
     * 把so所在目录插入到类加载器原生库搜索路径的最前面
     */
    public static void injectNativeDirectory(Context context, File soFolder) {

        // Without BaseDexClassLoader there is no pathList to edit, and the method does nothing.
        if (isDexClassLoaderAvailable()) {
            try {
                // Reads the private BaseDexClassLoader.pathList field and its
                // nativeLibraryDirectories; a different loader type or a missing field throws, and
                // any Exception is caught below and left as a breadcrumb.
                PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
                Class<?> baseDexClassLoaderClass = Class.forName("dalvik.system.BaseDexClassLoader");
                Field pathListField = baseDexClassLoaderClass.getDeclaredField("pathList");
                pathListField.setAccessible(true);
                Object objPathList = pathListField.get(pathClassLoader);
                Field libDirectoriesField = objPathList.getClass().getDeclaredField("nativeLibraryDirectories");
                libDirectoriesField.setAccessible(true);

                // Set entire libDir list JNI
                Object objlibDir = libDirectoriesField.get(objPathList);
                // Array form, for example: [a, b] becomes [soFolder, a, b], so soFolder is
                // searched first. A folder already present leaves the field unchanged, so repeated
                // calls do not grow it.
                if (objlibDir instanceof Object[]) {
                    File[] originLibDirs = (File[]) objlibDir;
                    if (!arrayContains(originLibDirs, soFolder)) {
                        File[] newLibDirs = (File[]) Array.newInstance(File.class, originLibDirs.length + 1);
                        Array.set(newLibDirs, 0, soFolder);
                        for (int i = 1; i < newLibDirs.length; i++) {
                            Array.set(newLibDirs, i, originLibDirs[i - 1]);
                        }
                        libDirectoriesField.set(objPathList, newLibDirs);
                    }
                } else if (objlibDir instanceof ArrayList) {
                    ArrayList originarraylist = (ArrayList) objlibDir;
                    if (originarraylist.indexOf(soFolder) == -1) {
                        List newarraylist = new ArrayList();
                        newarraylist.add(soFolder);
                        newarraylist.addAll(originarraylist);
                        libDirectoriesField.set(objPathList, newarraylist);
                    }
                } else {
                    //加入log
                    CrashHandler.leaveBreadcrumb("ReLinker: createNewNativeDir failed,Unknown type:" + objlibDir.getClass().getSimpleName());
                }
            } catch (Exception e) {
                CrashHandler.leaveBreadcrumb("injectNativeDirectory failed," + e.toString());
            }
        }
    }

    /**
     * Matches by identity or equals, and a null element matches only null entries; File.equals
     * compares paths, so two File objects for one path count as equal.
     */
    private static boolean arrayContains(Object[] source, Object element) {
        for (Object e : source) {
            if (e == element || ((element != null) && element.equals(e))) {
                return true;
            }
        }
        return false;

    }

    /**
     * Performs the same prepend as injectNativeDirectory but passes reflection exceptions to the
     * caller instead of recording them, and does not first check that BaseDexClassLoader exists.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addNativeLibDir(Context context, File soFolder) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        PathClassLoader pathClassLoader = (PathClassLoader) context.getClassLoader();
        Class<?> baseDexClassLoaderClass = Class.forName("dalvik.system.BaseDexClassLoader");
        Field pathListField = baseDexClassLoaderClass.getDeclaredField("pathList");
        pathListField.setAccessible(true);
        Object objPathList = pathListField.get(pathClassLoader);
        // 获取指向pathList.nativeLibraryDirectories的属性
        Field libDirectoriesField = objPathList.getClass().getDeclaredField("nativeLibraryDirectories");
        libDirectoriesField.setAccessible(true);

        // 设置该属性，添加了额外的jni目录
        Object objlibDir = libDirectoriesField.get(objPathList);
        if (objlibDir instanceof Object[]) {
            File[] originLibDirs = (File[]) objlibDir;
            if (!arrayContains(originLibDirs, soFolder)) {
                File[] newLibDirs = (File[]) Array.newInstance(File.class, originLibDirs.length + 1);
                Array.set(newLibDirs, 0, soFolder);
                for (int i = 1; i < newLibDirs.length; i++) {
                    Array.set(newLibDirs, i, originLibDirs[i - 1]);
                }
                libDirectoriesField.set(objPathList, newLibDirs);
            }
        } else if (objlibDir instanceof ArrayList) {
            ArrayList originarraylist = (ArrayList) objlibDir;
            if (originarraylist.indexOf(soFolder) == -1) {
                List newarraylist = new ArrayList();
                newarraylist.add(soFolder);
                newarraylist.addAll(originarraylist);
                libDirectoriesField.set(objPathList, newarraylist);
            }
        } else {
            //加入log
            CrashHandler.leaveBreadcrumb("ReLinker: createNewNativeDir failed,Unknown type:" + objlibDir.getClass().getSimpleName());
        }

    }

    /**
     * Reads the private pathList field of the given loader through getFieldValue.
     */
    private static Object getPathList(Object baseDexClassLoader) throws ClassNotFoundException, IllegalArgumentException, IllegalAccessException, NoSuchFieldException {
        return getFieldValue(baseDexClassLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
    }

    /**
     * Looks up a field declared on clazz itself, not inherited, and makes it accessible before
     * reading; object is ignored for a static field.
     */
    private static Object getFieldValue(Object object, Class clazz, String fieldName) throws IllegalAccessException, NoSuchFieldException {

        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(object);
    }

    /**
     * Probes by class name, so injectNativeDirectory can skip its reflection where the dalvik
     * loader classes are absent.
     */
    private static boolean isDexClassLoaderAvailable() {
        try {
            Class.forName("dalvik.system.BaseDexClassLoader");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
