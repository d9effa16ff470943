/*
 * Robolectric tests of EasySDKWrapper's share calls over six channel codes, first with no target
 * app installed and then with all five installed through the shadow PackageManager. The results
 * are read from toasts, from SdkMgr log lines beginning with ntShare, and from the JS that js()
 * returns.
 */
package org.cocos2dx.javascript;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestBase {
    /**
     * The names array in the first test pairs each code with its platform by index, so both arrays
     * must keep the same order.
     */
    private static final String[] CHANNELS = {"100", "101", "102", "108", "111", "114"};

    /**
     * Writes a real 8 by 8 PNG to the cache, so image shares get a readable file, and returns its
     * path.
     */
    private String png() throws Exception {
        File f = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private static boolean anyInstalled() {
        return EasySDKWrapper.isWxInstall() || EasySDKWrapper.isWbInstall() || EasySDKWrapper.isFbInstall()
                || EasySDKWrapper.isTwInstall() || EasySDKWrapper.isLineInstall();
    }

    // a missing platform gets a prompt naming it and no share
    @Test
    public void shareWithoutPlatformOnlyPrompts() throws Exception {
        String img = png();
        String[] names = {"微博", "微信", "微信", "Facebook", "Twitter", "Line"};
        // Nothing is installed by default, so every platform check, including isWeixinAvilible, is
        // false.
        assertFalse(anyInstalled() || EasySDKWrapper.isWeixinAvilible(activity));
        for (int i = 0; i < CHANNELS.length; i++) {
            EasySDKWrapper.shareSomething("t", "x", "", "http://a", CHANNELS[i]);
            assertTrue(CHANNELS[i], ShadowToast.getTextOfLatestToast().contains(names[i]));
            EasySDKWrapper.shareGameImage(img, "x", CHANNELS[i]);
            // Each of the two calls for a channel shows one toast, so after channel i the count is
            // 2 * i + 2, for example 4 after the second channel.
            assertEquals(2 * i + 2, ShadowToast.shownToastCount());
        }
        assertEquals("", js());
        // The absence of ntShare lines in the SdkMgr log shows that no share reached the SDK.
        assertTrue(ShadowLog.getLogsForTag("SdkMgr").stream().noneMatch(l -> l.msg.startsWith("ntShare")));
    }

    // with the platforms installed, link and image shares reach the SDK and the result JS
    @Test
    public void shareWithPlatformReachesJs() throws Exception {
        String img = png();
        // Installing these five packages makes every install check true.
        for (String p : "com.tencent.mm,com.sina.weibo,com.facebook.katana,com.twitter.android,jp.naver.line.android".split(",")) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        assertTrue(EasySDKWrapper.isWxInstall() && EasySDKWrapper.isWbInstall() && EasySDKWrapper.isFbInstall()
                && EasySDKWrapper.isTwInstall() && EasySDKWrapper.isLineInstall() && EasySDKWrapper.isWeixinAvilible(activity));
        String done = "JS: lrs.NativeWrapper.handleShareSucceedEvent(0);";
        for (String c : CHANNELS) {
            EasySDKWrapper.shareSomething("t", "x", "", "http://a", c);
            EasySDKWrapper.shareGameImage(img, "x", c);
            // Each channel gives two success events, one for the link share and one for the image
            // share.
            assertEquals(done + "\n" + done, js().trim());
            // Exactly two ntShare lines for the channel end with thumb=true. One is a link share,
            // and the other an image share with an empty title and link and the caption as both
            // text and description.
            assertEquals(2, ShadowLog.getLogsForTag("SdkMgr").stream().filter(l -> l.msg.startsWith("ntShare ShareInfo{channel=" + c)
                    && l.msg.endsWith("thumb=true}") && (l.msg.contains("TYPE_LINK") || l.msg.contains("TYPE_IMAGE, title=, text=x, desc=x, link=, image=" + img))).count());
        }
        // The unknown code 999 neither reaches JS nor shows a toast.
        EasySDKWrapper.shareSomething("t", "x", "", "http://a", "999");
        assertEquals("", js());
        assertEquals(0, ShadowToast.shownToastCount());
        // buildTransaction appends digits to the given prefix, and with null the result is digits
        // only.
        assertTrue(EasySDKWrapper.buildTransaction("img").matches("img\\d+") && EasySDKWrapper.buildTransaction(null).matches("\\d+"));
    }
}
