/*
 * Exercises the consent manager channel through text commands. The host prop JF_AIM_INFO gives a
 * country, and initCmp uses it to decide whether the player is inside the EEA. Inside the EEA the
 * consent layer opens, and the button it reports sets the stored choice. The query methods then
 * answer from that choice. The host prop CMP_STUB_BUTTON picks the button. With none set, the
 * layer reports event 1 and grants every purpose.
 */
package com.netease.ntunisdk;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The consent manager channel: initCmp, the consent layer and the queries on the stored choice. */
public class ConsentManagerTest extends PluginTest {
    /**
     * Prefix of the channel's reply lines; event() appends the methodId to it, because replies
     * write methodId as their first key.
     */
    private static final String CMP = "extendFuncCall consentmanager ";
    /**
     * autoCheckEEA makes initCmp decide from the host country; replacing "c1" with an empty code
     * makes the layer fail with error 10000.
     */
    private static final String INIT = "consentmanager extendFunc {\"methodId\":\"initCmp\",\"channel\":\"consentmanager\","
            + "\"autoCheckEEA\":true,\"codeId\":\"c1\"}";

    @Before
    public void loadChannel() throws Exception {
        load("{}", "com.netease.ntunisdk.SdkConsentManager");
    }

    private static String ext(String methodId, String more) {
        return "consentmanager extendFunc {\"methodId\":\"" + methodId + "\",\"channel\":\"consentmanager\"" + more + "}";
    }

    /**
     * Several tests call this only to assert that an event was sent and discard the result.
     */
    private static JSONObject event(List<String> r, String methodId) throws Exception {
        return one(r, CMP + "{\"methodId\":\"" + methodId + "\"");
    }

    @Test
    public void initCmpInEeaOpensLayerAndStoresTheChoice() throws Exception {
        // DE is in the EEA, so cmpNotInEEA reports false and the layer opens.
        List<String> r = call("host setProp JF_AIM_INFO {\"country\":\"DE\"}", INIT);
        assertFalse(event(r, "cmpNotInEEA").getBoolean("result"));
        event(r, "cmpOnOpen");
        assertEquals(1, event(r, "cmpOnButtonClicked").getInt("event"));
        assertEquals("granted", event(r, "cmpOnUpdateGoogleConsent").getJSONObject("consentMap").getString("ad_storage"));
        event(r, "cmpOnClose");
        // The consent update goes to the host's ntExtendFunc, not to the channel's reply line; the
        // default button enables every purpose, so enabledPurposes equals allPurposes.
        JSONObject update = one(r, "[host] ntExtendFunc {\"methodId\":\"cmpOnUpdateConsent\"");
        assertEquals("755,s1,s2", update.getString("enabledVendors"));
        assertEquals(update.getString("allPurposes"), update.getString("enabledPurposes"));
        JSONObject reply = event(r, "initCmp");
        assertEquals(0, reply.getInt("respCode"));
        assertFalse(reply.getBoolean("notInEEA"));
        // The EEA decision is also stored in the prop NT_CMP_NOT_IN_EEA, where "0" means inside
        // the EEA.
        assertEquals("0", SdkMgr.getInst().getPropStr("NT_CMP_NOT_IN_EEA"));

        // A repeat initCmp without enableReInitialize replies "cmpsdk hasInit" and does nothing
        // else.
        assertEquals("cmpsdk hasInit", event(call(INIT), "initCmp").getString("respMsg"));
        // with the choice stored, a new start needs no layer and replies at once
        r = call(INIT.replace("}", ",\"enableReInitialize\":true}"));
        assertCount(0, r, CMP + "{\"methodId\":\"cmpOnOpen\"");
        assertEquals(0, event(r, "initCmp").getInt("respCode"));
        one(r, "[host] ntExtendFunc {\"methodId\":\"cmpOnUpdateConsent\"");
    }

    @Test
    public void initCmpOutsideEeaStartsNoCmp() throws Exception {
        // US is outside the EEA: no CmpManager call is made, and a later hasConsent replies
        // respCode 10000.
        List<String> r = call("host setProp JF_AIM_INFO {\"country\":\"US\"}", INIT);
        assertTrue(event(r, "cmpNotInEEA").getBoolean("result"));
        assertEquals("notInEEA is true, not init cmp", event(r, "initCmp").getString("respMsg"));
        assertTrue(one(r, "[host] ntExtendFunc").getBoolean("notInEEA"));
        assertCount(0, r, "[stub] CmpManager");
        assertEquals(10000, event(call(ext("hasConsent", "")), "hasConsent").getInt("respCode"));
    }

    @Test
    public void initCmpLayerErrorReplies10000() throws Exception {
        // LI is in the EEA, and the empty codeId makes the layer report error 10000; initCmp
        // returns the same code and no button event follows.
        List<String> r = call("host setProp JF_AIM_INFO {\"country\":\"LI\"}", INIT.replace("\"c1\"", "\"\""));
        assertEquals(10000, event(r, "initCmp").getInt("respCode"));
        assertEquals(10000, event(r, "cmpOnError").getInt("errorCode"));
        assertCount(0, r, CMP + "{\"methodId\":\"cmpOnButtonClicked\"");
    }

    @Test
    public void consentLayerOpensAgainAndRejectChangesTheChoice() throws Exception {
        call("host setProp JF_AIM_INFO {\"country\":\"DE\"}", INIT);
        // A choice is already stored from the init, so the layer does not open (cmpOnNotOpen), yet
        // the reply is still respCode 0.
        List<String> r = call(ext("checkAndOpenConsentLayer", ""));
        event(r, "cmpOnNotOpen");
        assertEquals(0, event(r, "checkAndOpenConsentLayer").getInt("respCode"));
        assertCount(0, r, CMP + "{\"methodId\":\"cmpOnOpen\"");

        // openCmpConsentToolView opens even with a stored choice. RejectAll reports event 2,
        // denies the Google consent and empties enabledPurposes, so purpose 1 then reads "0" and
        // the vendor list is empty.
        r = call("host setProp CMP_STUB_BUTTON RejectAll", ext("openCmpConsentToolView", ""));
        event(r, "cmpOnOpen");
        assertEquals(0, event(r, "openCmpConsentToolView").getInt("respCode"));
        assertEquals(2, event(r, "cmpOnButtonClicked").getInt("event"));
        assertEquals("denied", event(r, "cmpOnUpdateGoogleConsent").getJSONObject("consentMap").getString("ad_personalization"));
        assertEquals("", one(r, "[host] ntExtendFunc").getString("enabledPurposes"));
        assertEquals("0", event(call(ext("hasPurposeConsent", ",\"purpose\":\"1\"")), "hasPurposeConsent").getString("result"));
        assertEquals(0, event(call(ext("getEnabledVendorList", "")), "getEnabledVendorList").getJSONArray("result").length());
    }

    @Test
    public void closeStoresNoChoiceAndALaterLayerSavesIt() throws Exception {
        // Close reports event 4 and initCmp still replies 0, but no choice is stored, so
        // hasConsent is false and the next check opens the layer again.
        List<String> r = call("host setProp JF_AIM_INFO {\"country\":\"DE\"}", "host setProp CMP_STUB_BUTTON Close", INIT);
        assertEquals(0, event(r, "initCmp").getInt("respCode"));
        assertEquals(4, event(r, "cmpOnButtonClicked").getInt("event"));
        assertFalse(event(call(ext("hasConsent", "")), "hasConsent").getBoolean("result"));

        // Save reports event 3 and stores a choice in which purpose 1 is enabled.
        r = call("host setProp CMP_STUB_BUTTON Save", ext("checkAndOpenConsentLayer", ""));
        event(r, "cmpOnOpen");
        assertEquals(0, event(r, "checkAndOpenConsentLayer").getInt("respCode"));
        assertEquals(3, event(r, "cmpOnButtonClicked").getInt("event"));
        assertEquals("1", event(call(ext("hasPurposeConsent", ",\"purpose\":\"1\"")), "hasPurposeConsent").getString("result"));
    }

    @Test
    public void queriesReplyFromTheStoredChoice() throws Exception {
        call("host setProp JF_AIM_INFO {\"country\":\"DE\"}", INIT);
        // The purpose and vendor queries reply with the strings "1" or "0", while hasConsent
        // replies with a boolean.
        assertEquals("1", event(call(ext("hasPurposeConsent", ",\"purpose\":\"1\"")), "hasPurposeConsent").getString("result"));
        assertEquals("0", event(call(ext("hasPurposeConsent", ",\"purpose\":\"99\"")), "hasPurposeConsent").getString("result"));
        assertEquals("1", event(call(ext("hasVendorConsent", ",\"vendor\":\"s2\"")), "hasVendorConsent").getString("result"));
        assertTrue(event(call(ext("hasConsent", "")), "hasConsent").getBoolean("result"));
        String consent = event(call(ext("getConsentString", "")), "getConsentString").getString("result");
        assertFalse(consent.isEmpty());
        assertEquals(consent, event(call(ext("exportCmpString", "")), "exportCmpString").getString("result"));
        // The default choice enables 11 purposes, and vendor 755 comes first, as in the update
        // line.
        assertEquals(11, event(call(ext("getEnabledPurposeList", "")), "getEnabledPurposeList").getJSONArray("result").length());
        assertEquals("755", event(call(ext("getEnabledVendorList", "")), "getEnabledVendorList").getJSONArray("result").getString(0));
        // An unknown methodId replies with NO_EXIST_METHOD's code; a command without a channel
        // field gets no reply line at all.
        JSONObject unknown = event(call(ext("noSuchMethod", "")), "noSuchMethod");
        assertEquals(ExtendCode.NO_EXIST_METHOD.getCode(), unknown.getInt("respCode"));
        assertCount(0, call("consentmanager extendFunc {\"methodId\":\"noSuchMethod\"}"), CMP);
    }
}
