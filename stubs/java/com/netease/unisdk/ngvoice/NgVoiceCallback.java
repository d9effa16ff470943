// Stand-in for the voice SDK's callback: results of record, upload, download, translate and playback.
package com.netease.unisdk.ngvoice;

public interface NgVoiceCallback {
    void onRecordFinish(boolean status, String filePath, float second, String errorInfo);

    void onUploadFinish(boolean status, String second, String key);

    void onDownloadFinish(boolean status, String path);

    void onTranslateFinish(String key, String translatedText);

    void onPlaybackFinish(boolean success);
}
