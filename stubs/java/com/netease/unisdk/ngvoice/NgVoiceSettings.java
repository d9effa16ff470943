// Stand-in for the voice SDK's settings: server url, user agent, user id and max record time.
package com.netease.unisdk.ngvoice;

public class NgVoiceSettings {
    public String url;
    public String useragent;
    public String uid;
    public int maxDuration;
}
