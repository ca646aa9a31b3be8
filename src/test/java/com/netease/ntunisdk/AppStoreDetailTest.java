/*
 * Checks the game's app-store calls, hasAppStoreOfChannel and jumpToAppStoreDetailOfChannel, for
 * three main-channel names that each find the store a different way: through an installed store
 * app, a market URI scheme, or the 4399com SDK's operate action with the jumpKeyOf4399com key. The
 * package manager is shaped through Robolectric before each call. The answer comes under the main
 * channel's name, while a successful jump sends no reply and only starts an activity or the SDK
 * action.
 */
package com.netease.ntunisdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app-store handler, reached through the game's extendFunc, for the main channel a test stands in. */
public class AppStoreDetailTest extends PluginTest {
    /**
     * The 4399com test strips k1 from this command to send an empty key.
     */
    private static final String HAS = "game extendFunc {\"methodId\":\"hasAppStoreOfChannel\",\"jumpKeyOf4399com\":\"k1\"}";
    private static final String JUMP = "game extendFunc {\"methodId\":\"jumpToAppStoreDetailOfChannel\"}";

    /** The main channel: only its name matters here. */
    public static class MainChannel extends SdkBase {
        /**
         * Static because load creates the channel from its class name, so the name has to be set
         * before loading.
         */
        static String name;

        public MainChannel(Context ctx) {
            super(ctx);
        }

        public void init(OnFinishInitListener listener) {
            // Init succeeds at once with code 0.
            listener.finishInit(0);
        }

        public String getChannel() {
            return name;
        }

        public String getSDKVersion() {
            return "1";
        }

        public void login() {
        }

        public void logout() {
        }

        public String getLoginUid() {
            return null;
        }

        public String getLoginSession() {
            return null;
        }

        public void upLoadUserInfo() {
        }

        public void openManager() {
        }

        public void checkOrder(OrderInfo orderInfo) {
        }
    }

    private void loadMain(String channel) throws Exception {
        MainChannel.name = channel;
        // The consent manager is loaded beside the main channel; the first test checks that it
        // sends no reply of its own.
        load("{}", MainChannel.class.getName(), "com.netease.ntunisdk.SdkConsentManager");
    }

    private ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private Intent started() {
        // Pops the next started intent, or null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void storeAppAnswersAndOpensOnceInstalled() throws Exception {
        loadMain("baidu");
        List<String> r = call(HAS);
        // Without the store app the answer is false, and the jump replies with errorMsg.
        assertFalse(one(r, "extendFuncCall baidu").getBoolean("result"));
        assertCount(0, r, "extendFuncCall consentmanager");
        assertTrue(one(call(JUMP), "extendFuncCall baidu").has("errorMsg"));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.baidu.appsearch";
        packages().installPackage(store);
        ComponentName main = new ComponentName("com.baidu.appsearch", "com.baidu.appsearch.Main");
        packages().addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The store counts once its package has an activity with a MAIN/LAUNCHER filter; the jump
        // then starts an intent for that package and sends no reply.
        packages().addIntentFilterForActivity(main, launcher);
        r = call(HAS);
        assertTrue(one(r, "extendFuncCall baidu").getBoolean("result"));
        assertEquals(0, one(r, "extendFuncCall baidu").getInt("respCode"));
        assertCount(0, call(JUMP), "extendFuncCall");
        assertEquals("com.baidu.appsearch", started().getPackage());
    }

    @Test
    public void storeSchemeCountsOnlyWhenSomethingHandlesIt() throws Exception {
        loadMain("huawei");
        assertFalse(one(call(HAS), "extendFuncCall huawei").getBoolean("result"));
        // The appmarket details URI carries the game's own package name, and it counts only once
        // some activity resolves the VIEW intent.
        Uri details = Uri.parse("appmarket://details?id=" + RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "com.huawei.appmarket";
        handler.activityInfo.name = "com.huawei.appmarket.Details";
        packages().addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, details), handler);
        assertTrue(one(call(HAS), "extendFuncCall huawei").getBoolean("result"));
        assertCount(0, call(JUMP), "extendFuncCall");
        assertEquals(details, started().getData());
    }

    @Test
    public void channel4399AsksItsSdkAndJumpsThroughIt() throws Exception {
        loadMain("4399com");
        // Activity checking makes Robolectric verify that a started intent resolves, and started()
        // must stay null, so the jump has to go through the SDK.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // An empty jump key answers false.
        assertFalse(one(call(HAS.replace("k1", "")), "extendFuncCall 4399com").getBoolean("result"));
        List<String> r = call(HAS);
        assertHas(r, "[stub] OperateAction.support k1");
        // The key goes to OperateAction.support and its answer becomes result; the jump then calls
        // perform with the same key.
        assertTrue(one(r, "extendFuncCall 4399com").getBoolean("result"));
        r = call(JUMP);
        assertHas(r, "[stub] OperateAction.perform k1");
        assertCount(0, r, "extendFuncCall");
        assertNull(started());
    }
}
