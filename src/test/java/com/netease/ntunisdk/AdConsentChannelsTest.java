/*
 * Loads the Vungle, Unity Ads and Mintegral channels with an empty config and drives them through
 * extendFunc commands, checking the consent calls each makes to its SDK and the reply it sends.
 * setConfig goes either to a channel by name or to a mediating channel, admob or iron_source,
 * which passes it on to the loaded sub-channels. Replies carry respCode 0 on success, 2 on a bad
 * parameter and 1 for an unknown methodId.
 */
package com.netease.ntunisdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Vungle, Unity Ads and Mintegral: init and the consent they pass to their SDKs. */
public class AdConsentChannelsTest extends PluginTest {

    @Before
    public void loadChannels() throws Exception {
        load("{}", "com.netease.ntunisdk.SdkVungleAd", "com.netease.ntunisdk.SdkUnityAd",
                "com.netease.ntunisdk.SdkMintegralAd");
    }

    @Test
    public void eachInitAnswersSuccess() {
        assertHas(out, "finishInit vungle 0");
        assertHas(out, "finishInit unity_ad 0");
        assertHas(out, "finishInit mintegral_ad 0");
    }

    @Test
    public void vungleSetConfigPassesConsentAndReplies() throws Exception {
        List<String> r = call("vungle extendFunc {\"methodId\":\"setConfig\",\"channel\":\"vungle\",\"gdpr\":1,\"ccpa\":1}");
        // gdpr 1 becomes OPTED_IN and ccpa 1 becomes OPTED_OUT for Vungle.
        assertHas(r, "[stub] Vungle.updateConsentStatus OPTED_IN 1.0.0");
        assertHas(r, "[stub] Vungle.updateCCPAStatus OPTED_OUT");
        assertEquals(0, one(r, "extendFuncCall vungle").getInt("respCode"));
    }

    @Test
    public void vungleRejectsBadParamsAndUnknownMethods() throws Exception {
        JSONObject bad = one(call("vungle extendFunc {\"methodId\":\"setConfig\",\"channel\":\"vungle\",\"gdpr\":\"yes\"}"),
                "extendFuncCall vungle");
        // A string where a number is expected gives respCode 2, with the offending key named in
        // respMsg.
        assertEquals(2, bad.getInt("respCode"));
        assertTrue(bad.getString("respMsg").contains("gdpr"));
        // An unknown methodId such as loadAd answers respCode 1.
        assertEquals(1, one(call("vungle extendFunc {\"methodId\":\"loadAd\",\"channel\":\"vungle\"}"),
                "extendFuncCall vungle").getInt("respCode"));
    }

    @Test
    public void mediatingChannelSetConfigReachesEachOnce() throws Exception {
        // An empty subChannel fans out to every loaded channel, and each reply names its own
        // channel in subChannel.
        List<String> r = call("admob extendFunc {\"methodId\":\"setConfig\",\"channel\":\"admob\",\"subChannel\":\"\",\"gdpr\":1,\"ccpa\":0}");
        assertEquals("vungle", one(r, "extendFuncCall vungle").getString("subChannel"));
        assertEquals("unity_ad", one(r, "extendFuncCall unity_ad").getString("subChannel"));
        assertEquals("mintegral_ad", one(r, "extendFuncCall mintegral_ad").getString("subChannel"));

        r = call("iron_source extendFunc {\"methodId\":\"setConfig\",\"channel\":\"iron_source\",\"gdpr\":0,\"ccpa\":1}");
        // Through iron_source only Vungle and Unity Ads get the setting; Mintegral gets nothing.
        assertCount(1, r, "extendFuncCall vungle");
        assertCount(1, r, "extendFuncCall unity_ad");
        assertCount(0, r, "extendFuncCall mintegral_ad");

        r = call("admob extendFunc {\"methodId\":\"setConfig\",\"channel\":\"admob\",\"subChannel\":\"applovin_ad\",\"gdpr\":1}");
        // A subChannel that is not loaded produces no reply from anyone.
        assertCount(0, r, "extendFuncCall");
    }

    @Test
    public void unitySetConfigCommitsMetaData() throws Exception {
        List<String> r = call("unity_ad extendFunc {\"methodId\":\"setConfig\",\"channel\":\"unity_ad\",\"gdpr\":0,\"ccpa\":1}");
        // Unity Ads maps gdpr 0 to gdpr.consent=false and ccpa 1 to privacy.consent=true,
        // committed in one MetaData.
        assertHas(r, "[stub] MetaData.commit {gdpr.consent=false, privacy.consent=true}");
        assertEquals(0, one(r, "extendFuncCall unity_ad").getInt("respCode"));
    }

    @Test
    public void mintegralSetConfigPassesConsentTrackingAndCoppa() throws Exception {
        List<String> r = call("mintegral_ad extendFunc {\"methodId\":\"setConfig\",\"channel\":\"mintegral_ad\",\"gdpr\":1,\"ccpa\":0,\"coppa\":1}");
        // For Mintegral, gdpr 1 is passed as consent status 1, ccpa 0 turns into do-not-track
        // true, and coppa 1 into COPPA true.
        assertHas(r, "[stub] MBridgeSDK.setConsentStatus 1");
        assertHas(r, "[stub] MBridgeSDK.setDoNotTrackStatus true");
        assertHas(r, "[stub] MBridgeSDK.setCoppaStatus true");
        assertEquals(0, one(r, "extendFuncCall mintegral_ad").getInt("respCode"));
        // gdpr 2 is outside the accepted values and gives respCode 2.
        assertEquals(2, one(call("mintegral_ad extendFunc {\"methodId\":\"setConfig\",\"channel\":\"mintegral_ad\",\"gdpr\":2}"),
                "extendFuncCall mintegral_ad").getInt("respCode"));
    }
}
