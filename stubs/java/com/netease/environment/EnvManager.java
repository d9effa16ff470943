// Stand-in for the text review SDK: checks names and chat words against a small local word list.
package com.netease.environment;

import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvManager {
    private static final String TAG = "EnvManager";
    private static final String[] WORDS = {"fuck", "shit", "admin", "gm", "官方", "外挂", "代充", "赌博"};

    public static String reviewNicknameV2(String name) {
        Log.d(TAG, "reviewNicknameV2 " + name);
        return review(name);
    }

    public static String reviewWordsV2(String level, String channel, String content) {
        Log.d(TAG, "reviewWordsV2 level=" + level + " channel=" + channel + " content=" + content);
        return review(content);
    }

    private static String review(String text) {
        JSONObject result = new JSONObject();
        try {
            String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
            for (String word : WORDS) {
                if (lower.contains(word)) {
                    result.put("passed", false);
                    result.put("word", word);
                    return result.toString();
                }
            }
            result.put("passed", true);
        } catch (JSONException e) {
            Log.d(TAG, "review failed", e);
        }
        return result.toString();
    }
}
