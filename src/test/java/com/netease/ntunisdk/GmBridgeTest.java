/*
 * Checks the GM bridge channel, which keeps its page settings in static GmSettings fields that the
 * tests read directly. ntSetGMProp sets those fields. Props given at load override or fill them
 * when ntOpenGMPage runs. Opening only asks the game for a token through genToken. The page opens
 * once ntSetGenTokenResponse arrives, then messages are forwarded to it until ntDestroy reports
 * onWebClose.
 */
package com.netease.ntunisdk;

import com.netease.unisdk.gmbridge5.GmSettings;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The GM bridge channel: the GM page's settings, the token handshake, messages to the page, its close. */
public class GmBridgeTest extends PluginTest {
    /**
     * The refer value "menu" shows up in the page-opened line.
     */
    private static final String OPEN = "gmbridge extendFunc {\"methodId\":\"ntOpenGMPage\",\"refer\":\"menu\"}";

    @Test
    public void openGMPageAsksForATokenThenMessagesReachThePageUntilItCloses() throws Exception {
        load("{\"CAMERA_PERMISSION\":\"1\",\"GM_SCHEME_PFEFIX\":\"pg\",\"DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN\":\"1\"}",
                "com.netease.ntunisdk.Sdkgmbridge");
        assertHas(out, "finishInit gmbridge 0");
        // After this call CUTOUT_BLACK_BORDER reads 1, although the call does not pass it.
        call("gmbridge extendFunc {\"methodId\":\"ntSetGMProp\",\"orientation\":6,\"cutout_margin\":24,"
                + "\"useragent_extend\":\"party\",\"gm_webview_single_process\":1}");
        assertEquals(6, GmSettings.ORIENTATION);
        assertEquals(24, GmSettings.CUTOUT_MARGIN);
        assertEquals(1, GmSettings.CUTOUT_BLACK_BORDER);
        assertEquals("party", GmSettings.USERAGENT_EXTEND);
        assertHas(call("gmbridge extendFunc {\"methodId\":\"ntSetRoleId\",\"roleId\":\"r1\"}"), "[stub] GmBridge.setRoleId r1");

        List<String> r = call(OPEN);
        assertEquals("genToken", one(r, "extendFuncCall gmbridge").getString("methodId"));
        // Opening waits for the token, so no page is opened until ntSetGenTokenResponse below.
        assertCount(0, r, "[stub] GmBridge page opened");
        assertEquals(1, GmSettings.CAMERA_PERMISSION);
        assertEquals("pg", GmSettings.GM_SCHEME_PFEFIX);
        assertEquals("gmbridge", GmSettings.USERAGENT_CHANNEL);
        assertEquals(1, GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN); // a set prop wins
        assertEquals(1, GmSettings.GM_WEBVIEW_SINGLE_PROCESS); // an unset one keeps ntSetGMProp's

        assertCount(1, call("gmbridge extendFunc {\"methodId\":\"ntSetGenTokenResponse\",\"response\":\"tk\"}"),
                "[stub] GmBridge page opened menu");
        // Each of these methodIds is sent to the page as the full, unchanged JSON.
        String[] toPage = {"{\"methodId\":\"gmbridge_call_js\",\"params\":\"p\"}",
                "{\"methodId\":\"getUserTicketRes4gm\",\"result\":\"t\"}",
                "{\"methodId\":\"gmbridgeRes\",\"method\":\"m\",\"result\":\"r\"}",
                "{\"methodId\":\"NGWebViewCallbackToWeb\",\"callback_id\":\"c\"}"};
        for (String json : toPage) {
            assertHas(call("gmbridge extendFunc " + json), "[stub] IPCBridgeManager.send " + json);
        }
        assertEquals("onWebClose", one(call("gmbridge extendFunc {\"methodId\":\"ntDestroy\"}"),
                "extendFuncCall gmbridge").getString("methodId"));
    }

    @Test
    public void languageFromSetLanguageBeatsLanguageCodeWhichBeatsGMProp() throws Exception {
        // LANGUAGE_CODE fr only applies when the page opens, so before that the ntSetGMProp
        // language en is set.
        load("{\"LANGUAGE_CODE\":\"fr\"}", "com.netease.ntunisdk.Sdkgmbridge");
        assertHas(call("gmbridge extendFunc {\"methodId\":\"ntSetGMProp\",\"language\":\"en\"}"), "[stub] GmBridge.setLanguage en");
        assertHas(call(OPEN), "[stub] GmBridge.setLanguage fr");
        // Once LANGUAGE_CODE has been applied, a later ntSetGMProp language is not passed on.
        assertCount(0, call("gmbridge extendFunc {\"methodId\":\"ntSetGMProp\",\"language\":\"de\"}"), "[stub] GmBridge.setLanguage");
        // An empty setLanguage falls back to LANGUAGE_CODE.
        assertHas(call("gmbridge extendFunc {\"methodId\":\"setLanguage\",\"language\":\"\"}"), "[stub] GmBridge.setLanguage fr");
        assertHas(call("gmbridge extendFunc {\"methodId\":\"setLanguage\",\"language\":\"ja\"}"), "[stub] GmBridge.setLanguage ja");
        // After an explicit setLanguage, opening the page does not set the language again.
        assertCount(0, call(OPEN), "[stub] GmBridge.setLanguage");
    }

    @Test
    public void screenOrientationFillsOnlyAnUnsetOrientationAndMustBeANumber() throws Exception {
        // SCR_ORIENTATION 7 is used only when ntSetGMProp gave no orientation; the second
        // ntSetGMProp passes none, so opening sets 7.
        load("{\"SCR_ORIENTATION\":\"7\"}", "com.netease.ntunisdk.Sdkgmbridge");
        call("gmbridge extendFunc {\"methodId\":\"ntSetGMProp\",\"orientation\":1}", OPEN);
        assertEquals(1, GmSettings.ORIENTATION);
        call("gmbridge extendFunc {\"methodId\":\"ntSetGMProp\"}", OPEN);
        assertEquals(7, GmSettings.ORIENTATION);

        // A non-numeric SCR_ORIENTATION stops the open entirely: no page is opened and no genToken
        // reply is sent.
        List<String> r = call("host setProp SCR_ORIENTATION landscape", OPEN);
        assertCount(0, r, "[stub] GmBridge.openGMPage");
        assertCount(0, r, "extendFuncCall gmbridge");
    }
}
