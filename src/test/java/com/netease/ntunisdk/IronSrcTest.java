/*
 * Tests the ironSource channel, loaded afresh in each test with the shared user props and, where
 * needed, an app key spliced in. With a key at load the SDK initializes at once. Without one,
 * loadAd creates no order until initSdk gets a valid key, and a second initSdk is refused. An ad
 * load creates an order on the reward server, and the show confirms it. setConfig sent on
 * iron_source or on admob reaches ironSource's consent and do-not-sell settings.
 */
package com.netease.ntunisdk;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ironSource: init with the app key, late initSdk, settings, and the adv2 order flow of its ads. */
public class IronSrcTest extends PluginTest {
    private static final String USER = ApplovinAdTest.USER;

    /**
     * channel is written first, so json must not start with a brace or repeat the channel field.
     */
    private static String ext(String json) {
        return "iron_source extendFunc {\"channel\":\"iron_source\"," + json + "}";
    }

    private static String ad(String method, String unit, String type, String more) {
        return ext("\"methodId\":\"" + method + "\",\"adUnitId\":\"" + unit + "\",\"type\":\"" + type + "\"" + more);
    }

    /**
     * Events put channel and type before methodId, so this prefix matches one event of one ad
     * type.
     */
    private static String event(String type, String methodId) {
        return "extendFuncCall iron_source {\"channel\":\"iron_source\",\"type\":\"" + type + "\",\"methodId\":\"" + methodId + "\"";
    }

    @Test
    public void initWithKeyThenAdsRunFromStartToConfirm() throws Exception {
        // Replacing the opening brace inserts DK_APP_KEY as the first user prop, so init runs
        // during load.
        load(USER.replace("{", "{\"DK_APP_KEY\":\"key1\","), "com.netease.ntunisdk.SdkIronSrc");
        assertHas(out, "[stub] IronSource.init key1");
        assertHas(out, "finishInit iron_source 0");

        List<String> r = call(ad("loadAd", "is_rv", "rewardedVideo", ""));
        String orderId = one(r, event("rewardedVideo", "onAdLoaded")).getString("orderId");
        assertHas(r, "[stub] RewardServer create " + orderId + " iron_source is_rv nullx1");
        r = call(ad("showAd", "is_rv", "rewardedVideo", ",\"goodsId\":\"gem\",\"goodsCount\":2"));
        // The showAd reply has no type field, so it is matched by channel and methodId only.
        assertTrue(one(r, "extendFuncCall iron_source {\"channel\":\"iron_source\",\"methodId\":\"showAd\"").getBoolean("result"));
        assertCount(1, r, event("rewardedVideo", "onAdOpened"));
        assertCount(1, r, event("rewardedVideo", "onAdRewarded"));
        assertCount(1, r, event("rewardedVideo", "onAdClosed"));
        assertHas(r, "[stub] RewardServer confirm " + orderId + " iron_source is_rv gemx2");

        // The interstitial load line names no unit, while the show line names is_it.
        r = call(ad("loadAd", "is_it", "interstitial", ""));
        assertHas(r, "[stub] IronSource.loadInterstitial");
        orderId = one(r, event("interstitial", "onAdLoaded")).getString("orderId");
        r = call(ad("showAd", "is_it", "interstitial", ""));
        assertHas(r, "[stub] IronSource.showInterstitial is_it");
        assertCount(1, r, event("interstitial", "onAdOpened"));
        assertCount(1, r, event("interstitial", "onAdClosed"));
        assertHas(r, "[stub] RewardServer confirm " + orderId + " iron_source is_it nullx1");

        // The host's pause and resume reach the SDK.
        assertHas(call("iron_source sdkOnPause"), "[stub] IronSource.onPause");
        assertHas(call("iron_source sdkOnResume"), "[stub] IronSource.onResume");
    }

    @Test
    public void initSdkNeedsAKeyAndRunsOnce() throws Exception {
        load(USER, "com.netease.ntunisdk.SdkIronSrc");
        assertCount(0, out, "[stub] IronSource.init");
        // Before any init, a loadAd creates no order on the reward server.
        List<String> r = call(ext("\"methodId\":\"loadAd\",\"adUnitId\":\"is_rv\",\"type\":\"rewardedVideo\""));
        assertCount(0, r, "[stub] RewardServer");

        JSONObject reply = one(call(ext("\"methodId\":\"initSdk\"")), "extendFuncCall iron_source");
        assertFalse(reply.getBoolean("result"));
        assertEquals("appKey invalid", reply.getString("message"));
        // The value NtUniSDKParamNone for DK_APP_KEY counts as no key and gets the same "appKey
        // invalid" reply.
        reply = one(call("host setProp DK_APP_KEY NtUniSDKParamNone", ext("\"methodId\":\"initSdk\"")), "extendFuncCall iron_source");
        assertEquals("appKey invalid", reply.getString("message"));

        // A key passed in the call initializes the SDK; initSdk replies carry result and message
        // instead of respCode.
        r = call(ext("\"methodId\":\"initSdk\",\"appKey\":\"key2\""));
        assertHas(r, "[stub] IronSource.init key2");
        reply = one(r, "extendFuncCall iron_source");
        assertTrue(reply.getBoolean("result"));
        assertEquals("suc", reply.getString("message"));

        reply = one(call(ext("\"methodId\":\"initSdk\",\"appKey\":\"key3\"")), "extendFuncCall iron_source");
        assertFalse(reply.getBoolean("result"));
        assertEquals("sdk init already", reply.getString("message"));

        assertHas(call(ext("\"methodId\":\"setUserId\",\"userId\":\"role1\"")), "[stub] IronSource.setUserId role1");
        assertHas(call(ext("\"methodId\":\"validateIntegration\"")), "[stub] IntegrationHelper.validateIntegration Activity");
    }

    @Test
    public void setConfigPassesConsentAndDoNotSell() throws Exception {
        load(USER, "com.netease.ntunisdk.SdkIronSrc");
        // gdpr 1 gives consent true and ccpa 0 gives do_not_sell false; the admob call below flips
        // both and replies on iron_source with subChannel set.
        List<String> r = call(ext("\"methodId\":\"setConfig\",\"gdpr\":1,\"ccpa\":0"));
        assertHas(r, "[stub] IronSource.setConsent true");
        assertHas(r, "[stub] IronSource.setMetaData do_not_sell false");
        assertEquals(0, one(r, "extendFuncCall iron_source").getInt("respCode"));

        r = call("admob extendFunc {\"methodId\":\"setConfig\",\"channel\":\"admob\",\"gdpr\":0,\"ccpa\":1}");
        assertHas(r, "[stub] IronSource.setConsent false");
        assertHas(r, "[stub] IronSource.setMetaData do_not_sell true");
        assertEquals("iron_source", one(r, "extendFuncCall iron_source").getString("subChannel"));

        // A non-numeric ccpa skips only the do_not_sell metadata: consent is still set, and the
        // reply is respCode 2.
        r = call(ext("\"methodId\":\"setConfig\",\"gdpr\":1,\"ccpa\":\"no\""));
        assertHas(r, "[stub] IronSource.setConsent true");
        assertCount(0, r, "[stub] IronSource.setMetaData");
        assertEquals(2, one(r, "extendFuncCall iron_source").getInt("respCode"));
    }
}
