/*
 * Downloads an APK from a URL through the system DownloadManager and shows its progress in a modal
 * dialog. The shared instance must get init before downNewApk, because init stores the Context and
 * creates the Handler that the download and the observer both use. downNewApk enqueues the
 * download, stores its id in a field and in shared preferences, and registers a content observer
 * on the downloads provider. On each change the observer reads the row for that id and posts
 * either a progress update or, once the download succeeds or fails, unregisters itself and closes
 * the dialog.
 */
package org.cocos2dx.javascript;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.netease.lrs.R;

public class UpdateNewVersion {
    public static final String TAG = "UpdateNewVersion";
    private Context context;
    public final static Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    private static UpdateNewVersion _instance;
    private Handler handler;
    private long downloadId;
    private ProgressDialog mProgress = null;

    /**
     * Creates the instance on the first call; later calls return the same object, so the context
     * and handler set by init stay in place.
     */
    public static UpdateNewVersion getInstance() {
        if (_instance == null)
            _instance = new UpdateNewVersion();
        return _instance;
    }

    public void init(Context context) {
        this.context = context;
        // The no-argument Handler binds to the calling thread's Looper, so observer callbacks and
        // dialog updates run on the thread that called init.
        handler = new Handler();
    }

    public void downNewApk(String down) {
        DownloadManager service = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(down);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        String apkName = down.substring(down.lastIndexOf("/") + 1);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
        request.setDescription("狼人杀官方版本下载");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        // The returned id is kept in the field so the observer's query can filter on this
        // download.
        downloadId = service.enqueue(request);
        Log.d(TAG, "apkName = " + apkName);
        // Saves the id and name in preferences, which keeps them after this object is gone.
        SharedPreferences share = context.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putLong("refernece", downloadId);
        edit.putString("apkName", apkName);
        edit.commit();
        DownloadChangeObserver downloadObserver = new DownloadChangeObserver(handler);
        // Passing true makes changes to any row under my_downloads call onChange; the id filter in
        // the query then selects this download.
        context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
    }

    private void UpdateDownloadProgress(int downloadSize, int apkSize) {
        // The dialog is built on the first progress update and set back to null when the download
        // ends, so a later download builds a new one.
        if (mProgress == null) {
            mProgress = new ProgressDialog(context);
            mProgress.setIcon(R.drawable.icon);
            mProgress.setTitle("狼人杀官方版本更新......");
            mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setProgressNumberFormat("%dM/%dM");
            mProgress.show();
        }
        // Integer division turns bytes into whole megabytes, e.g. 5,500,000 bytes becomes 5371 and
        // then 5, so the bar moves in 1 MB steps.
        int maxSize = apkSize / 1024 / 1024;
        int proSize = downloadSize / 1024 / 1024;
        mProgress.setMax(maxSize);
        mProgress.setProgress(proSize);
    }

    class DownloadChangeObserver extends ContentObserver {
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            final Cursor cursor = downloadManager.query(query);
            // If no row matches the id, nothing is shown; the cursor is still closed below.
            if (cursor != null && cursor.moveToFirst()) {
                final int fileSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                final int bytesDL = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // The values are copied into final locals because the cursor is closed before the
                // posted runnable runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("text", bytesDL + "/" + fileSize);
                        // Only these two end states stop observing; any other status, such as
                        // pending, running or paused, updates the dialog.
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            // 下载结束：关闭进度框，不再监听
                            context.getContentResolver().unregisterContentObserver(DownloadChangeObserver.this);
                            if (mProgress != null) {
                                mProgress.dismiss();
                                mProgress = null;
                            }
                        } else {
                            UpdateDownloadProgress(bytesDL, fileSize);
                        }
                    }
                });
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
