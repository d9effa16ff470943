// Stand-in for the voice SDK's manager: records with MediaRecorder, plays with MediaPlayer, and
// uses a local cache folder as the voice server (upload/download are file copies, no translation).
package com.netease.unisdk.ngvoice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class NgVoiceManager {
    private static final String TAG = "NgVoiceManager";

    private final Context context;
    private NgVoiceSettings settings;
    private NgVoiceCallback callback;
    private MediaRecorder recorder;
    private String recordPath = "";
    private long recordStart;
    private MediaPlayer player;

    public NgVoiceManager(Context context) {
        this.context = context;
    }

    public void setVoiceSettings(NgVoiceSettings settings) {
        this.settings = settings;
        if (settings != null) {
            Log.d(TAG, "setVoiceSettings url=" + settings.url + " useragent=" + settings.useragent
                    + " uid=" + settings.uid + " maxDuration=" + settings.maxDuration);
        }
    }

    public void setCallback(NgVoiceCallback callback) {
        Log.d(TAG, "setCallback " + callback);
        this.callback = callback;
    }

    public boolean hasPermissions() {
        boolean granted = context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        Log.d(TAG, "hasPermissions " + granted);
        return granted;
    }

    public void ntStartRecord(String path) {
        Log.d(TAG, "ntStartRecord " + path);
        releaseRecorder();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            if (settings != null && settings.maxDuration > 0) {
                recorder.setMaxDuration(settings.maxDuration * 1000);
            }
            recorder.prepare();
            recorder.start();
            recordPath = path;
            recordStart = SystemClock.elapsedRealtime();
        } catch (Exception e) {
            Log.d(TAG, "ntStartRecord failed", e);
            releaseRecorder();
            if (callback != null) {
                callback.onRecordFinish(false, path, 0, e.toString());
            }
        }
    }

    public void ntStopRecord() {
        Log.d(TAG, "ntStopRecord");
        if (recorder == null) {
            if (callback != null) {
                callback.onRecordFinish(false, "", 0, "not recording");
            }
            return;
        }
        float seconds = (SystemClock.elapsedRealtime() - recordStart) / 1000f;
        String path = recordPath;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.d(TAG, "ntStopRecord stop failed", e);
            releaseRecorder();
            if (callback != null) {
                callback.onRecordFinish(false, path, 0, String.valueOf(e.getMessage()));
            }
            return;
        }
        releaseRecorder();
        if (callback != null) {
            callback.onRecordFinish(true, path, seconds, "");
        }
    }

    public void ntCancelRecord() {
        Log.d(TAG, "ntCancelRecord");
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                Log.d(TAG, "ntCancelRecord stop failed", e);
            }
            releaseRecorder();
            new File(recordPath).delete();
        }
    }

    public void ntUploadVoiceFile(String path) {
        Log.d(TAG, "ntUploadVoiceFile " + path);
        File file = new File(path);
        String key = UUID.randomUUID().toString().replace("-", "");
        boolean ok = file.isFile() && copy(file, new File(folder(), key));
        if (callback != null) {
            callback.onUploadFinish(ok, ok ? durationSeconds(path) : "0", ok ? key : "");
        }
    }

    public void ntDownloadVoiceFile(String key, String savePath) {
        Log.d(TAG, "ntDownloadVoiceFile " + key + " -> " + savePath);
        File file = new File(folder(), key);
        boolean ok = file.isFile() && copy(file, new File(savePath));
        if (callback != null) {
            callback.onDownloadFinish(ok, savePath);
        }
    }

    public void ntGetTranslation(String key) {
        Log.d(TAG, "ntGetTranslation " + key);
        if (callback != null) {
            callback.onTranslateFinish(key, "");
        }
    }

    public void ntStartPlayback(String path) {
        Log.d(TAG, "ntStartPlayback " + path);
        ntStopPlayback();
        if (path == null || !new File(path).isFile()) {
            if (callback != null) {
                callback.onPlaybackFinish(false);
            }
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setDataSource(path);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    finishPlayback(mp, true);
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer m, int what, int extra) {
                    finishPlayback(mp, false);
                    return true;
                }
            });
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            Log.d(TAG, "ntStartPlayback failed", e);
            finishPlayback(mp, false);
        }
    }

    public void ntStopPlayback() {
        Log.d(TAG, "ntStopPlayback");
        if (player != null) {
            try {
                player.stop();
            } catch (RuntimeException e) {
                Log.d(TAG, "ntStopPlayback stop failed", e);
            }
            player.release();
            player = null;
        }
    }

    public void ntClearVoiceCache(long duration) {
        Log.d(TAG, "ntClearVoiceCache " + duration);
        long limit = System.currentTimeMillis() - duration;
        File[] files = folder().listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.lastModified() < limit) {
                f.delete();
            }
        }
    }

    private void finishPlayback(MediaPlayer mp, boolean success) {
        mp.release();
        if (player == mp) {
            player = null;
        }
        Log.d(TAG, "onPlaybackFinish " + success);
        if (callback != null) {
            callback.onPlaybackFinish(success);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private File folder() {
        File dir = new File(context.getCacheDir(), "ngvoice");
        dir.mkdirs();
        return dir;
    }

    private String durationSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return String.valueOf(Long.parseLong(ms) / 1000f);
        } catch (Exception e) {
            Log.d(TAG, "duration unknown", e);
            return "0";
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.d(TAG, "retriever release failed", e);
            }
        }
    }

    private static boolean copy(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.d(TAG, "copy failed " + from + " -> " + to, e);
            return false;
        }
    }
}
