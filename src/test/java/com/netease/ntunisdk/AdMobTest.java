/*
 * Exercises the AdMob channel end to end through admob extendFunc commands: the UMP consent flow,
 * the privacy settings written to shared preferences, loading and showing each ad type, and the
 * reward orders that loading creates and showing confirms. Each test reads the channel's replies
 * by methodId with reply and count, and the recorded SDK and RewardServer lines with assertHas and
 * starting. Host commands change props and features between calls, so a test can switch order
 * signing, the order mode or the server address and watch the effect on the next load.
 */
package com.netease.ntunisdk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The AdMob channel, its UMP consent calls, its mediation adapters and the ad reward orders (adv2). */
public class AdMobTest extends PluginTest {
    /**
     * The rewarded-video and interstitial ad unit ids reused across tests; the same ids appear in
     * the create and confirm lines the tests build.
     */
    private static final String RV = "ca-app-pub-3940256099942544/5224354917";
    private static final String IS = "ca-app-pub-3940256099942544/1033173712";

    @Before
    public void loadAdMob() throws Exception {
        // The config gives an APPID, which the init test later clears, and a nonzero USERINFO_AID,
        // which orderNotCreatedFailsTheLoad replaces with 0.
        load("{\"APPID\":\"ca-app-pub-3940256099942544~3347511713\",\"USERINFO_AID\":\"1001\",\"USERINFO_HOSTID\":\"2\","
                + "\"FULL_UIN\":\"player1@mail.example\",\"USERINFO_UID\":\"58110\"}", "com.netease.ntunisdk.SdkAdMob");
    }

    private static String ext(String json) {
        // Every command goes to the admob channel's extendFunc with the JSON as its argument.
        return "admob extendFunc " + json;
    }

    private static String ad(String method, String type, String adUnitId, String more) {
        // more is pasted after the last field, so it must start with a comma or be empty.
        return ext("{\"methodId\":\"" + method + "\",\"channel\":\"admob\",\"type\":\"" + type + "\",\"adUnitId\":\""
                + adUnitId + "\"" + more + "}");
    }

    private static String ump(String method, String more) {
        // UMP commands carry no type or ad unit id.
        return ext("{\"methodId\":\"" + method + "\",\"channel\":\"admob\"" + more + "}");
    }

    /** The one reply to the game with this methodId. */
    private static JSONObject reply(List<String> lines, String methodId) throws Exception {
        JSONObject found = null;
        for (String line : starting(lines, "extendFuncCall admob ")) {
            // The JSON is taken from the first brace on, past the line's prefix; the test fails on
            // zero or two matching replies, so a duplicate callback is caught.
            JSONObject j = new JSONObject(line.substring(line.indexOf('{')));
            if (methodId.equals(j.optString("methodId"))) {
                if (found != null) {
                    fail("two replies " + methodId + " in " + lines);
                }
                found = j;
            }
        }
        if (found == null) {
            fail("no reply " + methodId + " in " + lines);
        }
        return found;
    }

    private static int count(List<String> lines, String methodId) {
        int n = 0;
        for (String line : starting(lines, "extendFuncCall admob ")) {
            // Matches the methodId text without parsing, so unlike reply it tolerates any number
            // of replies and returns 0 when there are none.
            n += line.contains("\"methodId\":\"" + methodId + "\"") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void initAnswersZeroWithAppIdAndOneWithout() throws Exception {
        assertHas(out, "finishInit admob 0");
        // Clearing APPID and initialising again makes init answer 1.
        assertHas(call("host setProp APPID ", "admob init"), "finishInit admob 1");
    }

    @Test
    public void initSDKRepliesOnce() throws Exception {
        // Two initSDK calls yield one reply and one MobileAds.initialize, so a repeat is absorbed.
        List<String> r = call(ump("initSDK", ""), ump("initSDK", ""));
        assertTrue(reply(r, "initSDK").getBoolean("initialized"));
        assertCount(1, r, "[stub] MobileAds.initialize");
    }

    @Test
    public void setConfigWritesCcpaValuesAndRejectsNonBooleanRdp() throws Exception {
        JSONObject ok = reply(call(ump("setConfig", ",\"rdp\":true,\"privacyString\":\"1YNN\"")), "setConfig");
        assertEquals(0, ok.getInt("respCode"));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(host.activity);
        // rdp true is stored as the int 1 under gad_rdp, and privacyString goes to
        // IABUSPrivacy_String unchanged.
        assertEquals(1, sp.getInt("gad_rdp", -1));
        assertEquals("1YNN", sp.getString("IABUSPrivacy_String", null));

        // A non-boolean rdp gives respCode 2 and leaves the stored 1 in place; a subChannel that
        // is not loaded gets no reply.
        assertEquals(2, reply(call(ump("setConfig", ",\"rdp\":\"yes\"")), "setConfig").getInt("respCode"));
        assertEquals(1, sp.getInt("gad_rdp", -1));
        assertCount(0, call(ump("setConfig", ",\"subChannel\":\"applovin_ad\",\"rdp\":false")), "extendFuncCall");
    }

    @Test
    public void umpGathersConsentInTheEea() throws Exception {
        // Resetting first keeps consent state from an earlier call out of this test.
        call(ump("resetUMP", ""));
        String eea = ",\"geography\":\"1\",\"testDeviceIds\":[\"T1\"]";
        assertEquals(0, reply(call(ump("requestConsentInfoUpdate", eea)), "requestConsentInfoUpdate").getInt("respCode"));
        // Even after a successful info update, ads may not be requested until the form has run.
        assertFalse(reply(call(ump("canRequestAds", "")), "canRequestAds").getBoolean("result"));

        JSONObject form = reply(call(ump("loadAndPresentIfRequired", "")), "loadAndPresentIfRequired");
        assertTrue(form.getBoolean("canRequestAds"));
        assertEquals(1, form.getInt("privacyOptionsRequirementStatus"));
        assertEquals("1", reply(call(ump("getIABTCFValue", ",\"key\":\"IABTCF_gdprApplies\"")), "getIABTCFValue").getString("result"));
        // The key must be the full IABTCF_ name; a bare gdprApplies gives respCode 2.
        assertEquals(2, reply(call(ump("getIABTCFValue", ",\"key\":\"gdprApplies\"")), "getIABTCFValue").getInt("respCode"));
        assertEquals(0, reply(call(ump("presentPrivacyOptionsForm", "")), "presentPrivacyOptionsForm").getInt("respCode"));
        // The requirement status is still 1 after the options form was presented.
        assertEquals(1, reply(call(ump("privacyOptionsRequirementStatus", "")), "privacyOptionsRequirementStatus").getInt("result"));

        // After resetUMP the state drops back: canRequestAds is false and the TC string reads as
        // empty.
        assertEquals(0, reply(call(ump("resetUMP", "")), "resetUMP").getInt("respCode"));
        assertFalse(reply(call(ump("canRequestAds", "")), "canRequestAds").getBoolean("result"));
        assertEquals("", reply(call(ump("getIABTCFValue", ",\"key\":\"IABTCF_TCString\"")), "getIABTCFValue").getString("result"));
    }

    @Test
    public void umpOutsideTheEeaAndItsErrors() throws Exception {
        call(ump("resetUMP", ""));
        // Loading the form before any info update answers respCode 10000 with errorCode 3.
        JSONObject early = reply(call(ump("loadAndPresentIfRequired", "")), "loadAndPresentIfRequired");
        assertEquals(10000, early.getInt("respCode"));
        assertEquals(3, early.getInt("errorCode"));

        String notEea = ",\"geography\":\"2\",\"testDeviceIds\":[\"T1\"]";
        JSONObject plain = reply(call(ump("requestConsentInfoUpdate", notEea)), "requestConsentInfoUpdate");
        // Without needLoadAndPresent the update reply carries no form result; with it, the same
        // reply adds canRequestAds and a requirement status of 2.
        assertFalse(plain.has("canRequestAds"));
        JSONObject both = reply(call(ump("requestConsentInfoUpdate", notEea + ",\"needLoadAndPresent\":\"1\"")), "requestConsentInfoUpdate");
        assertTrue(both.getBoolean("canRequestAds"));
        assertEquals(2, both.getInt("privacyOptionsRequirementStatus"));
        // Outside the EEA the options form call answers 10000, where the EEA test got 0.
        assertEquals(10000, reply(call(ump("presentPrivacyOptionsForm", "")), "presentPrivacyOptionsForm").getInt("respCode"));
    }

    @Test
    public void rewardedVideoLoadsShowsAndConfirmsItsOrder() throws Exception {
        List<String> r = call(ad("loadAd", "rewardedVideo", RV, ",\"goodsId\":\"gem\",\"goodsCount\":5"));
        // The first loadAd also runs initSDK, so its reply appears in the same batch.
        assertTrue(reply(r, "initSDK").getBoolean("initialized"));
        JSONObject loaded = reply(r, "onAdLoaded");
        String orderId = loaded.getString("orderId");
        // The order is created at load, with the goods written as goodsId, x and goodsCount, here
        // gemx5.
        assertEquals(1, starting(r, "[stub] RewardServer create " + orderId + " admob " + RV + " gemx5").size());

        // a show without goods keeps the loaded goods
        r = call(ad("showAd", "rewardedVideo", RV, ""));
        // showAd answers true for a loaded ad, and the show callbacks follow within the same call.
        assertTrue(reply(r, "showAd").getBoolean("result"));
        for (String m : new String[]{"onAdOpened", "onAdImpression", "onAdRewarded", "onAdClosed"}) {
            // Every show callback carries the orderId from onAdLoaded.
            assertEquals(orderId, reply(r, m).getString("orderId"));
        }
        assertHas(r, "[stub] RewardServer confirm " + orderId + " admob " + RV + " gemx5");

        // a show with goods replaces them
        orderId = reply(call(ad("loadAd", "rewardedVideo", RV, ",\"goodsId\":\"gem\",\"goodsCount\":5")), "onAdLoaded").getString("orderId");
        r = call(ad("showAd", "rewardedVideo", RV, ",\"goodsId\":\"coin\",\"goodsCount\":2"));
        // Goods given at show override those from the load: coin and 2 give coinx2.
        assertHas(r, "[stub] RewardServer confirm " + orderId + " admob " + RV + " coinx2");
    }

    @Test
    public void interstitialConfirmsOnShowAndRewardedInterstitialOnReward() throws Exception {
        call(ad("loadAd", "interstitial", IS, ""));
        List<String> r = call(ad("showAd", "interstitial", IS, ""));
        assertEquals(0, count(r, "onAdRewarded"));
        // An interstitial is confirmed on show without any reward callback; with no goods the line
        // reads nullx1, so goodsId is null and the count 1.
        assertHas(r, "[stub] RewardServer confirm " + reply(r, "onAdOpened").getString("orderId") + " admob " + IS + " nullx1");

        String ri = "ca-app-pub-3940256099942544/5354046379";
        assertEquals(1, count(call(ad("loadAd", "rewardedInterstitial", ri, "")), "onAdLoaded"));
        r = call(ad("showAd", "rewardedInterstitial", ri, ""));
        String orderId = reply(r, "onAdRewarded").getString("orderId");
        assertEquals(1, count(r, "onAdClosed"));
        // A rewarded interstitial is confirmed exactly once, under the orderId of onAdRewarded.
        assertEquals(1, starting(r, "[stub] RewardServer confirm " + orderId).size());
    }

    @Test
    public void failedLoadAndShowWithoutAnAd() throws Exception {
        List<String> r = call(ad("loadAd", "rewardedVideo", " ", ""));
        // A blank ad unit id fails the load with errorCode 1, and showing it then answers onError
        // and showAd false.
        assertEquals(1, reply(r, "onAdFailedToLoad").getInt("errorCode"));
        r = call(ad("showAd", "rewardedVideo", " ", ""));
        assertEquals("ad not loaded", reply(r, "onError").getString("errorMessage"));
        assertFalse(reply(r, "showAd").getBoolean("result"));

        assertFalse(reply(call(ad("showAd", "interstitial", "never-loaded", "")), "showAd").getBoolean("result"));
        // With an empty id no ad-event reply appears at all, unlike the blank id above, which
        // failed the load.
        assertCount(0, call(ad("loadAd", "rewardedVideo", "", "")), "extendFuncCall admob {\"channel\":\"admob\",\"type\"");
    }

    @Test
    public void paidEventReachesTheGameWithRevenueAndResponseInfo() throws Exception {
        call(ad("loadAd", "rewardedVideo", RV, ""));
        JSONObject paid = reply(call(ad("showAd", "rewardedVideo", RV, "")), "onAdImpressionValuePingback");
        assertFalse(paid.has("errorCode"));
        JSONObject revenue = paid.getJSONObject("revenueInfo");
        // valueMicros must equal value times a million, rounded; a value of 0.0125 gives 12500.
        assertEquals(revenue.getString("valueMicros"), String.valueOf(Math.round(Double.parseDouble(revenue.getString("value")) * 1e6)));
        JSONObject info = paid.getJSONObject("responseInfo");
        // The adapter class name in responseInfo matches the loaded response's adapter, and the
        // first response's pubid is the ad unit id.
        assertEquals(info.getString("mediationAdapterClassName"), info.getJSONObject("loadedAdResponse").getString("adapter"));
        assertEquals(RV, info.getJSONArray("adResponses").getJSONObject(0).getJSONObject("credentials").getString("pubid"));
    }

    @Test
    public void mediationAdaptersStartLoadAndShow() throws Exception {
        String rewarded = "com.netease.ntunisdk.adapter.AdmobRewardedAdAdapter";
        String params = " {\"parameter\":\"" + RV + "\"}";
        assertHas(call("host gmaAdapterInit " + rewarded + params), "[stub] InitializationCompleteCallback.onInitializationSucceeded");
        // Adapter initialisation needs an Activity context and otherwise fails with this message.
        assertHas(call("host gmaAdapterInitNoActivity " + rewarded + params),
                "[stub] InitializationCompleteCallback.onInitializationFailed Requires an Activity context to initialize");

        List<String> r = call("host gmaRewardedAdapter " + rewarded + params);
        for (String event : new String[]{"onAdOpened", "reportAdImpression", "onUserEarnedReward reward 1", "onAdClosed"}) {
            assertHas(r, "[stub] MediationRewardedAdCallback." + event);
        }
        // An empty parameter fails the load with code -97.
        assertHas(call("host gmaRewardedAdapter " + rewarded + " {\"parameter\":\"\"}"),
                "[stub] MediationAdLoadCallback.onFailure AdError{code=-97, message=adUnitId is null, domain=}");

        r = call("host gmaInterstitialAdapter com.netease.ntunisdk.adapter.AdmobInterstitialAdAdapter " + IS);
        for (String event : new String[]{"onAdLoaded", "onAdOpened", "onAdClosed"}) {
            assertHas(r, "[stub] CustomEventInterstitialListener." + event);
        }
        r = call("host gmaInterstitialAdapterNoActivity com.netease.ntunisdk.adapter.AdmobInterstitialAdAdapter " + IS);
        assertHas(r, "[stub] CustomEventInterstitialListener.onAdLoaded");
        // Without an Activity the interstitial adapter still loads but never opens.
        assertCount(0, r, "[stub] CustomEventInterstitialListener.onAdOpened");
    }

    @Test
    public void npaLoadWithdrawsConsentFromIronSource() throws Exception {
        // npa given as the string 1, or as true, withdraws IronSource consent and adds npa=1 to
        // the AdRequest extras; the number 1 leaves consent true.
        List<String> r = call(ad("loadAd", "interstitial", IS, ",\"npa\":\"1\""));
        assertHas(r, "[stub] IronSource.setConsent false");
        assertHas(r, "[stub] InterstitialAd.load " + IS + " AdRequest{AdMobAdapter=Bundle[{npa=1}]}");
        assertHas(call(ad("loadAd", "interstitial", IS, ",\"npa\":true")), "[stub] IronSource.setConsent false");
        assertHas(call(ad("loadAd", "interstitial", IS, ",\"npa\":1")), "[stub] IronSource.setConsent true");
    }

    @Test
    public void ordersAreSignedWithTheLogKeyEitherWay() throws Exception {
        call("host setProp JF_LOG_KEY s3cr3t");
        List<String> r = call(ad("loadAd", "rewardedVideo", RV, ""));
        assertEquals(1, count(r, "onAdLoaded"));
        // With a log key but without the interface protection feature, orders are sent without the
        // secure header.
        assertCount(0, r, "[stub] ApiRequestUtil.addSecureHeader");

        r = call("host setFeature FEATURE_HAS_INTERFACE_PROTECTION true", ad("loadAd", "rewardedVideo", RV, ""));
        assertEquals(1, count(r, "onAdLoaded"));
        // Turning the feature on adds one secure header to the order POST; the load succeeds
        // either way.
        assertEquals(1, starting(r, "[stub] ApiRequestUtil.addSecureHeader POST http://127.0.0.1:").size());
    }

    @Test
    public void orderNotCreatedFailsTheLoad() throws Exception {
        // USERINFO_AID 0 makes order creation fail, which fails the load with -102, carrying
        // respCode 5 and its message.
        JSONObject failed = reply(call("host setProp USERINFO_AID 0", ad("loadAd", "rewardedVideo", RV, "")), "onAdFailedToLoad");
        assertEquals(-102, failed.getInt("errorCode"));
        assertEquals(5, failed.getInt("respCode"));
        assertEquals("FAIL_INVALID_PARAMS", failed.getString("errorMessage"));
        // an answer that is no JSON, such as a proxy's error page, fails the load too
        failed = reply(call("host setProp USERINFO_AID 1001", "host setProp UNISDK_JF_GAS3_URL " + htmlServer(),
                ad("loadAd", "rewardedVideo", RV, "")), "onAdFailedToLoad");
        assertEquals("FAIL_UNKNOWN", failed.getString("errorMessage"));
    }

    @Test
    public void orderV2CreatesTheOrderAtShowAndConfirmsIt() throws Exception {
        // With ADV_MODE_ORDER_V2, loading creates no order; the show creates and confirms it under
        // the jfOrderId from onAdRewarded.
        List<String> r = call("host setFeature ADV_MODE_ORDER_V2 true", ad("loadAd", "rewardedVideo", RV, ""));
        assertCount(0, r, "[stub] RewardServer create");
        r = call(ad("showAd", "rewardedVideo", RV, ""));
        String jfOrderId = reply(r, "onAdRewarded").getString("jfOrderId");
        assertEquals(1, starting(r, "[stub] RewardServer create " + jfOrderId).size());
        assertEquals(1, starting(r, "[stub] RewardServer confirm " + jfOrderId).size());
    }
}
