/*
 * Runs the Audience Network channel through its setConfig and ad commands, loading it afresh in
 * each test with the shared user props. Ad callbacks begin with an "id" field that holds the
 * orderId. The ad unit may be passed as placementId or as adUnitId. A load first creates an order
 * on the reward server, and if that fails the load fails without reaching the ad SDK. The show
 * confirms the order with the goods given at show time.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.stubserver.RewardServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Audience Network: LDU and settings, and its own order flow on the reward server. */
public class FbAdNetworkTest extends PluginTest {
    private static final String USER = ApplovinAdTest.USER;
    /**
     * Because the order id comes first as "id", appending an orderId and the later fields matches
     * the events of exactly one order.
     */
    private static final String CALLBACK = "extendFuncCall audience_network {\"id\"";

    /**
     * more is appended raw after the type field, so it must begin with a comma.
     */
    private static String ad(String method, String type, String more) {
        return "audience_network extendFunc {\"methodId\":\"" + method + "\",\"channel\":\"audience_network\",\"type\":\""
                + type + "\"" + more + "}";
    }

    @Test
    public void initSetConfigAndRewardedAdRunFromStartToConfirm() throws Exception {
        // ENABLE_LDU 0 is spliced in as the first user prop; the data processing options are then
        // set empty before the SDK initializes.
        load(USER.replace("{", "{\"ENABLE_LDU\":\"0\","), "com.netease.ntunisdk.SdkFbAdNetwork");
        assertTrue(out.indexOf("[stub] AdSettings.setDataProcessingOptions []") < out.indexOf("[stub] AudienceNetworkAds.initialize"));
        assertHas(out, "finishInit audience_network 0");

        // ldu 1 sets the LDU option followed by 0 0; the next call passes ldu as the string "1"
        // and is rejected with respCode 2.
        List<String> r = call("audience_network extendFunc {\"methodId\":\"setConfig\",\"channel\":\"audience_network\",\"ldu\":1,\"mixedAudience\":true}");
        assertHas(r, "[stub] AdSettings.setDataProcessingOptions [LDU] 0 0");
        assertHas(r, "[stub] AdSettings.setMixedAudience true");
        assertEquals(0, one(r, "extendFuncCall audience_network").getInt("respCode"));
        r = call("audience_network extendFunc {\"methodId\":\"setConfig\",\"channel\":\"audience_network\",\"ldu\":\"1\"}");
        assertEquals(2, one(r, "extendFuncCall audience_network").getInt("respCode"));

        r = call(ad("loadAd", "rewardedVideo", ",\"placementId\":\"fan_rv\""));
        JSONObject loaded = one(r, CALLBACK);
        assertEquals("onAdLoaded", loaded.getString("methodId"));
        String orderId = loaded.getString("orderId");
        // No goods are known at load, so the create line shows the count as x0.
        assertHas(r, "[stub] RewardServer create " + orderId + " audience_network fan_rv x0");

        r = call(ad("showAd", "rewardedVideo", ",\"placementId\":\"fan_rv\",\"goodsId\":\"gem\",\"goodsCount\":3"));
        assertTrue(one(r, "extendFuncCall audience_network {\"methodId\":\"showAd\"").getBoolean("result"));
        assertCount(1, r, CALLBACK + ":\"" + orderId + "\",\"channel\":\"audience_network\",\"type\":\"rewardedVideo\",\"methodId\":\"onAdRewarded\"");
        assertCount(1, r, CALLBACK + ":\"" + orderId + "\",\"channel\":\"audience_network\",\"type\":\"rewardedVideo\",\"methodId\":\"onAdClosed\"");
        assertHas(r, "[stub] RewardServer confirm " + orderId + " audience_network fan_rv gemx3");
    }

    @Test
    public void interstitialIsConfirmedOnce() throws Exception {
        load(USER, "com.netease.ntunisdk.SdkFbAdNetwork");
        // Here the unit is given as adUnitId, and the show names the order explicitly.
        String orderId = one(call(ad("loadAd", "interstitial", ",\"adUnitId\":\"fan_it\"")), CALLBACK).getString("orderId");
        List<String> r = call(ad("showAd", "interstitial", ",\"orderId\":\"" + orderId + "\""));
        assertTrue(one(r, "extendFuncCall audience_network {\"methodId\":\"showAd\"").getBoolean("result"));
        assertCount(1, r, CALLBACK + ":\"" + orderId + "\",\"channel\":\"audience_network\",\"type\":\"interstitial\",\"methodId\":\"onInterstitialDisplayed\"");
        assertCount(1, r, CALLBACK + ":\"" + orderId + "\",\"channel\":\"audience_network\",\"type\":\"interstitial\",\"methodId\":\"onInterstitialDismissed\"");
        // Displayed and dismissed each fire once, and the order is confirmed once with no goods
        // and count 1.
        assertCount(1, r, "[stub] RewardServer confirm");
        assertHas(r, "[stub] RewardServer confirm " + orderId + " audience_network fan_it nullx1");
    }

    @Test
    public void orderRefusedOrNotMadeIsALoadFailure() throws Exception {
        load(USER, "com.netease.ntunisdk.SdkFbAdNetwork");
        // With the order server URL pointed at gone/ under the reward server, the order is not
        // made: the load fails with errorCode -101 and the SDK's loadAd is never called.
        host.call("host setProp UNISDK_JF_GAS3_URL " + RewardServer.start() + "gone/");
        List<String> r = call(ad("loadAd", "rewardedVideo", ",\"placementId\":\"fan_rv\""));
        JSONObject failed = one(r, "extendFuncCall audience_network");
        assertEquals("onRewardedVideoAdFailedToLoad", failed.getString("methodId"));
        assertEquals(-101, failed.getInt("errorCode"));
        assertCount(0, r, "[stub] RewardedVideoAd.loadAd");
        // The server from htmlServer() produces errorMessage FAIL_UNKNOWN rather than -101.
        host.call("host setProp UNISDK_JF_GAS3_URL " + htmlServer());
        failed = one(call(ad("loadAd", "rewardedVideo", ",\"placementId\":\"fan_rv\"")), "extendFuncCall audience_network");
        assertEquals("FAIL_UNKNOWN", failed.getString("errorMessage"));

        // AID 0 fails the load with FAIL_INVALID_PARAMS; even for an interstitial, the failure
        // uses the rewarded-video methodId.
        host.call("host setProp USERINFO_AID 0");
        failed = one(call(ad("loadAd", "interstitial", ",\"placementId\":\"fan_it\"")), "extendFuncCall audience_network");
        assertEquals("onRewardedVideoAdFailedToLoad", failed.getString("methodId"));
        assertEquals("FAIL_INVALID_PARAMS", failed.getString("errorMessage"));
    }
}
