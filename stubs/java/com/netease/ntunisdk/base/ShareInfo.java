// Stand-in for the sign-in SDK's share request: what the game hands to a sharing platform.
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

public class ShareInfo {
    private int shareChannel;
    private String title, text, desc, type, link, image;
    private Bitmap shareThumb;

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setShareThumb(Bitmap shareThumb) {
        this.shareThumb = shareThumb;
    }

    @Override
    public String toString() {
        return "ShareInfo{channel=" + shareChannel + ", type=" + type + ", title=" + title + ", text=" + text
                + ", desc=" + desc + ", link=" + link + ", image=" + image + ", thumb=" + (shareThumb != null) + "}";
    }
}
