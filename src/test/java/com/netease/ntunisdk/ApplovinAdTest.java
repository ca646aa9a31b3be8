/*
 * Drives the AppLovin MAX channel through text commands and checks the lines it logs and replies.
 * The @Before reloads the channel with a fixed user before each test. setConfig sent on another ad
 * channel is applied to AppLovin's privacy settings, and it replies on its own channel. loadAd
 * creates an order on the reward server. showAd then runs the ad's events and confirms that same
 * order with the goods given at show time.
 */
package com.netease.ntunisdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AppLovin MAX: init, privacy for a mediating channel, and the adv2 order flow of its ads. */
public class ApplovinAdTest extends PluginTest {
    /**
     * Shared user props: FbAdNetworkTest and IronSrcTest reference this as ApplovinAdTest.USER and
     * splice extra props in by replacing its opening brace.
     */
    static final String USER = "{\"USERINFO_AID\":\"1001\",\"FULL_UIN\":\"p1@game\",\"USERINFO_HOSTID\":\"1\",\"USERINFO_UID\":\"role1\"}";

    @Before
    public void loadChannel() throws Exception {
        load(USER, "com.netease.ntunisdk.SdkApplovinAd");
    }

    /**
     * more is raw JSON text appended after the type field, so it must begin with a comma: more
     * ",\"goodsId\":\"gem\"" ends the command with
     * "\"type\":\"rewardedVideo\",\"goodsId\":\"gem\"}".
     */
    private static String ad(String method, String unit, String type, String more) {
        return "applovin_ad extendFunc {\"methodId\":\"" + method + "\",\"channel\":\"applovin_ad\",\"adUnitId\":\""
                + unit + "\",\"type\":\"" + type + "\"" + more + "}";
    }

    @Test
    public void initSetConfigAndRewardedAdRunFromStartToConfirm() throws Exception {
        // The SDK initialize line must come before the channel reports finishInit with code 0.
        assertTrue(out.indexOf("[stub] AppLovinSdk.initializeSdk") < out.indexOf("finishInit applovin_ad 0"));

        // The setConfig arrives on the admob channel, yet AppLovin applies it and replies on
        // applovin_ad with subChannel set; gdpr 0 gives consent false, ccpa 1 gives doNotSell
        // false and coppa 1 gives age-restricted true.
        List<String> r = call("admob extendFunc {\"methodId\":\"setConfig\",\"channel\":\"admob\",\"gdpr\":0,\"ccpa\":1,\"coppa\":1}");
        assertHas(r, "[stub] AppLovinPrivacySettings.setHasUserConsent false");
        assertHas(r, "[stub] AppLovinPrivacySettings.setDoNotSell false");
        assertHas(r, "[stub] AppLovinPrivacySettings.setIsAgeRestrictedUser true");
        JSONObject reply = one(r, "extendFuncCall applovin_ad");
        assertEquals("applovin_ad", reply.getString("subChannel"));
        assertEquals(0, reply.getInt("respCode"));

        // The order is created at load time, before any goods are known, so the create line shows
        // nullx1; the orderId in the reply is what every later event must carry.
        r = call(ad("loadAd", "al_rv", "rewardedVideo", ""));
        String orderId = one(r, "extendFuncCall applovin_ad").getString("orderId");
        assertHas(r, "[stub] RewardServer create " + orderId + " applovin_ad al_rv nullx1");
        assertEquals("onAdLoaded", one(r, "extendFuncCall applovin_ad").getString("methodId"));

        // No orderId is passed, so the show falls to the order loaded on al_rv; the goods given
        // here (gem, 5) are what the confirm line reports.
        r = call(ad("showAd", "al_rv", "rewardedVideo", ",\"goodsId\":\"gem\",\"goodsCount\":5"));
        assertTrue(one(r, "extendFuncCall applovin_ad {\"methodId\":\"showAd\"").getBoolean("result"));
        for (String event : new String[]{"onAdOpened", "onAdRewarded", "onAdClosed"}) {
            assertEquals(orderId, one(r, "extendFuncCall applovin_ad {\"channel\":\"applovin_ad\",\"type\":\"rewardedVideo\",\"methodId\":\"" + event).getString("orderId"));
        }
        JSONObject revenue = one(r, "extendFuncCall applovin_ad {\"channel\":\"applovin_ad\",\"type\":\"rewardedVideo\",\"methodId\":\"onAdRevenue\"");
        assertTrue(revenue.getDouble("revenue") > 0);
        assertEquals("US", revenue.getString("countryCode"));
        assertHas(r, "[stub] RewardServer confirm " + orderId + " applovin_ad al_rv gemx5");
    }

    /**
     * An interstitial has no reward event, yet its close still confirms the order exactly once and
     * reports revenue once.
     */
    @Test
    public void interstitialConfirmsOnCloseWithoutReward() throws Exception {
        call(ad("loadAd", "al_it", "interstitial", ""));
        List<String> r = call(ad("showAd", "al_it", "interstitial", ""));
        assertHas(r, "[stub] MaxInterstitialAd.showAd al_it");
        assertCount(1, r, "extendFuncCall applovin_ad {\"channel\":\"applovin_ad\",\"type\":\"interstitial\",\"methodId\":\"onAdClosed\"");
        assertCount(1, r, "extendFuncCall applovin_ad {\"channel\":\"applovin_ad\",\"type\":\"interstitial\",\"methodId\":\"onAdRevenue\"");
        assertCount(0, r, "extendFuncCall applovin_ad {\"channel\":\"applovin_ad\",\"type\":\"interstitial\",\"methodId\":\"onAdRewarded\"");
        assertCount(1, r, "[stub] RewardServer confirm");
    }

    @Test
    public void setConfigForAnotherSubChannelOrOfWrongTypeIsNotApplied() throws Exception {
        // A setConfig naming another subChannel is ignored entirely: no privacy call is made and
        // applovin_ad sends no reply.
        List<String> r = call("admob extendFunc {\"methodId\":\"setConfig\",\"channel\":\"admob\",\"subChannel\":\"vungle\",\"gdpr\":1}");
        assertCount(0, r, "[stub] AppLovinPrivacySettings");
        assertCount(0, r, "extendFuncCall applovin_ad");

        // gdpr given as a string is rejected with respCode 2 and a message naming the field, and
        // nothing is applied; setConfig sent on iron_source also reaches AppLovin.
        r = call("iron_source extendFunc {\"methodId\":\"setConfig\",\"channel\":\"iron_source\",\"gdpr\":\"1\"}");
        assertCount(0, r, "[stub] AppLovinPrivacySettings");
        JSONObject reply = one(r, "extendFuncCall applovin_ad");
        assertEquals(2, reply.getInt("respCode"));
        assertTrue(reply.getString("respMsg").contains("gdpr"));
    }

    @Test
    public void showWithoutAReadyAdFails() throws Exception {
        // A unit that was never loaded answers result false and never reaches the MAX show call.
        List<String> r = call(ad("showAd", "al_none", "rewardedVideo", ""));
        assertFalse(one(r, "extendFuncCall applovin_ad").getBoolean("result"));
        assertCount(0, r, "[stub] MaxRewardedAd.showAd");

        // two orders on one ad unit share its one MAX ad: once it is shown, the other order's show fails
        String first = one(call(ad("loadAd", "al_rv2", "rewardedVideo", "")), "extendFuncCall applovin_ad").getString("orderId");
        call(ad("loadAd", "al_rv2", "rewardedVideo", ""), ad("showAd", "al_rv2", "rewardedVideo", ""));
        // Naming the first order sends the failure event to that order, with errorCode -1.
        r = call(ad("showAd", "al_rv2", "rewardedVideo", ",\"orderId\":\"" + first + "\""));
        assertFalse(one(r, "extendFuncCall applovin_ad {\"methodId\":\"showAd\"").getBoolean("result"));
        JSONObject failed = one(r, "extendFuncCall applovin_ad {\"channel\":\"applovin_ad\",\"type\":\"rewardedVideo\",\"methodId\":\"onAdFailedToShow\"");
        assertEquals(first, failed.getString("orderId"));
        assertEquals(-1, failed.getInt("errorCode"));
    }
}
