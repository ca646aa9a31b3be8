/*
 * Checks the tiktok share channel loaded alone with a client key. Init passes the key on, and
 * login fills the uid and session. Whether the app package is installed decides hasPlatform, the
 * install and share-support properties, and the share calls. installTikTok registers the package
 * in Robolectric's shadow package manager, so tests that need the app call it before their checks.
 * Shares forward image paths as given and video files as content URIs.
 */
package com.netease.ntunisdk;

import android.content.pm.PackageInfo;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The TikTok share channel: init with the client key, its stand-in login, the app check, and sharing. */
public class TikTokTest extends PluginTest {

    @Before
    public void loadTikTok() throws Exception {
        // The key reappears in the printed init line the first test checks.
        load("{\"TIKTOK_CLIENT_KEY\":\"awkey\"}", "com.netease.ntunisdk.SdkTikTok");
    }

    private void installTikTok() {
        // Only packageName is set; registering it through the shadow is enough for the package
        // manager to report it installed.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.ss.android.ugc.trill";
        shadowOf(host.activity.getPackageManager()).installPackage(app);
    }

    @Test
    public void initUsesTheClientKeyAndLoginSetsUidAndSession() throws Exception {
        assertHas(out, "[stub] TikTokOpenApiFactory.init awkey");
        assertHas(out, "finishInit tiktok 0");
        // Before login the uid is empty and the session is not_login.
        assertHas(call("tiktok getLoginUid"), "return tiktok getLoginUid ");
        assertHas(call("tiktok getLoginSession"), "return tiktok getLoginSession not_login");
        assertHas(call("tiktok login"), "loginDone tiktok 0");
        assertHas(call("tiktok getLoginUid"), "return tiktok getLoginUid TikTokSharesdkUid");
        assertHas(call("tiktok getLoginSession"), "return tiktok getLoginSession TikTokSharesdkSession");
    }

    @Test
    public void theInstalledAppDecidesPlatformAndShareSupport() throws Exception {
        String ask = "{\"methodId\":\"isInstalledAndSupportedShare\",\"from\":\"game\"}";
        assertHas(call("tiktok hasPlatform TikTok"), "return tiktok hasPlatform false");
        // Without the app, the request comes back to the game unchanged and TIKTOK_IS_INSTALLED is
        // "0".
        assertEquals(ask, one(call("tiktok extendFunc " + ask), "extendFuncCall tiktok").toString());
        assertEquals("0", SdkMgr.getInst().getPropStr("TIKTOK_IS_INSTALLED"));

        installTikTok();
        assertHas(call("tiktok hasPlatform tiktok"), "return tiktok hasPlatform true");
        // Installing the app doesn't make other platform names report true.
        assertHas(call("tiktok hasPlatform Twitter"), "return tiktok hasPlatform false");
        call("tiktok extendFunc " + ask);
        assertEquals("1", SdkMgr.getInst().getPropStr("TIKTOK_IS_INSTALLED"));
        // With the app present, the same request sets both properties to "1".
        assertEquals("1", SdkMgr.getInst().getPropStr("TIKTOK_SHARE_IS_SUPPORTED"));
    }

    @Test
    public void shareSendsTheImagePathAndTheVideoAsAContentUri() throws Exception {
        installTikTok();
        // Only a path under the app's files directory; the file is not created.
        File video = new File(host.activity.getFilesDir(), "clip.mp4");
        // Three shares in one call: image, video, and a link with no content.
        List<String> r = call("tiktok share {\"type\":\"TYPE_IMAGE\",\"image\":\"/sdcard/a.png\"}",
                "tiktok share " + new JSONObject().put("type", "TYPE_VIDEO").put("videoUrl", video.getPath()),
                "tiktok share {\"type\":\"TYPE_LINK\"}");
        assertHas(r, "[stub] TikTokOpenApi.share image [/sdcard/a.png] state=null app=com.ss.android.ugc.trill");
        // The video path becomes a content URI on the fileprovider root plus its canonical path,
        // sent with state ss, while the image goes with state null.
        assertHas(r, "[stub] TikTokOpenApi.share video [content://com.netease.partyglobal.unidouyin.fileprovider/root"
                + video.getCanonicalPath() + "] state=ss app=com.ss.android.ugc.trill");
        assertCount(2, r, "[stub] TikTokOpenApi.share");
        // The link share reaches no share call and gives the only shareFinished, false.
        assertCount(1, r, "shareFinished");
        assertHas(r, "shareFinished tiktok false");
        // A null share also ends with shareFinished false.
        assertHas(call("tiktok share null"), "shareFinished tiktok false");
    }
}
