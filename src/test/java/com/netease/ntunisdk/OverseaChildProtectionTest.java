/*
 * Drives the child-protection plug-in, loaded behind the main login channel, through the host's
 * text commands. It checks what the game receives and what the printed server and web-view lines
 * show. Between calls, the host commands cptUser, cptServer and setProp set up the server's view
 * of the user, stop the server, or change properties. Logins go through the main channel, whose
 * loginDone the plug-in holds back or changes. extendFunc requests answer on a CPT line with
 * methodId, result and errorCode. Page-driven requests open a web view and answer only after the
 * page reports back and closes, one page at a time.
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

/** The child-protection plug-in behind the main channel, against the child-protection server stand-in. */
public class OverseaChildProtectionTest extends PluginTest {
    /**
     * Prefix of the line the game gets for each plug-in answer; reply and one look for it and
     * parse the JSON from the first brace onward.
     */
    private static final String CPT = "extendFuncCall oversea_child_protection ";

    @Before
    public void loadChannels() throws Exception {
        // Loads the main channel before the plug-in, with ENABLE_OVERSEA_CHILD_PROTECT "1" so
        // requests are allowed; one test later turns it off through setProp.
        load("{\"APPID\":\"game1\",\"JF_GAMEID\":\"g1\",\"ENABLE_OVERSEA_CHILD_PROTECT\":\"1\"}",
                "com.netease.ntunisdk.SdkNeteaseGlobal", "com.netease.ntunisdk.SdkOverseaChildProtection");
    }

    /**
     * extra is spliced in raw after the channel field, so it must be empty or start with a comma:
     * ",\"pinCode\":\"1234\"" yields
     * {"methodId":...,"channel":"oversea_child_protection","pinCode":"1234"}.
     */
    private static String ef(String methodId, String extra) {
        return "oversea_child_protection extendFunc {\"methodId\":\"" + methodId
                + "\",\"channel\":\"oversea_child_protection\"" + extra + "}";
    }

    /**
     * Builds what a page sends back through ngwebview_notify_native: methodId names the page and
     * body is raw JSON placed as the value of body.
     */
    private static String page(String methodId, String body) {
        return "oversea_child_protection extendFunc {\"methodId\":\"ngwebview_notify_native\",\"reqData\":{\"methodId\":\""
                + methodId + "\",\"body\":" + body + "}}";
    }

    /**
     * In these tests a page's result reaches the game only once this close message arrives, which
     * is why CLOSE follows every page(...) call.
     */
    private static final String CLOSE = "oversea_child_protection extendFunc {\"methodId\":\"ngwebview_notify_native\","
            + "\"reqData\":{\"methodId\":\"closeWebView\",\"closeSource\":\"button\"}}";

    /**
     * Fails unless the lines produce exactly one CPT answer, and returns its JSON.
     */
    private JSONObject reply(String... lines) throws Exception {
        return one(call(lines), CPT);
    }

    /**
     * Sets LOGIN_TYPE before each login; the tests use 4 for a first login, 1 for later ones and 2
     * for the failing one.
     */
    private List<String> login(int type) throws Exception {
        return call("host setProp LOGIN_TYPE " + type, "netease_global login");
    }

    @Test
    public void initFinishes() {
        assertHas(out, "finishInit oversea_child_protection 0");
    }

    @Test
    public void loginWaitsForTheGuardianWhenTheServerSaysSo() throws Exception {
        // The first login finishes with code 0 while the server is still queried.
        List<String> got = login(4);
        assertEquals(List.of("loginDone netease_global 0"), starting(got, "loginDone"));
        String uid = SdkMgr.getInst().getPropStr("UIN");
        // The query must carry the uid read from UIN after login, directly followed by the sign
        // field.
        assertTrue(starting(got, "[stub] ChildProtectServer.handle POST /query").get(0).contains(" sdkuid=" + uid + ", sign="));

        // From here the server reports this user as a minor without consent, so the next login is
        // held.
        call("host cptUser {\"minor\":true}");
        got = login(1);
        // No loginDone yet: the login waits while the parent_verify page, addressed by the same
        // uid, is open.
        assertCount(0, got, "loginDone");
        assertTrue(starting(got, "[stub] NGWebView.openURL http://127.0.0.1:").get(0).contains("/api/page/parent_verify?sdkuid=" + uid));
        // Once the page reports minor_status 104 and closes, the held login is released with code
        // 0.
        assertEquals(List.of("loginDone netease_global 0"),
                starting(call(page("parent_verify", "{\"minor_status\":104}"), CLOSE), "loginDone"));

        login(1);
        // Closing the page with no page result turns the held login into code 16.
        assertEquals(List.of("loginDone netease_global 16"), starting(call(CLOSE), "loginDone"));
    }

    @Test
    public void pagesAndQueriesAnswerWithResultAndErrorCode() throws Exception {
        login(4);
        call("host cptUser {\"minor\":true,\"consent\":true}");
        login(1);
        // With consent already given, parentVerify answers at once, with no page: minor_status 104
        // and errorCode 0.
        JSONObject r = reply(ef("parentVerify", ""));
        assertEquals(104, r.getJSONObject("result").getInt("minor_status"));
        assertEquals(0, r.getInt("errorCode"));

        // For a minor, adultVerify with ignore_pre 0 opens exactly one page.
        assertCount(1, call(ef("adultVerify", ",\"ignore_pre\":0")), "[stub] NGWebView.openURL");
        r = reply(page("account_age_verification", "{\"has_passed\":0,\"minor_status\":104}"), CLOSE);
        // has_passed 0 becomes verify_status 2 and errorCode 1, and minor_status is copied from
        // the page body.
        assertEquals("{\"verify_status\":2,\"minor_status\":104}", r.getJSONObject("result").toString());
        assertEquals(1, r.getInt("errorCode"));

        call("host cptUser {\"minor\":false}");
        // For an adult, ignore_pre 0 answers straight away with verify_status 1 and no page.
        r = reply(ef("adultVerify", ",\"ignore_pre\":0"));
        assertEquals(1, r.getJSONObject("result").getInt("verify_status"));
        assertEquals(0, r.getInt("errorCode"));
        // ignore_pre 1 opens the page even for an adult.
        assertCount(1, call(ef("adultVerify", ",\"ignore_pre\":1")), "[stub] NGWebView.openURL");
        r = reply(page("account_age_verification", "{\"has_passed\":1,\"minor_status\":102}"), CLOSE);
        // has_passed 1 becomes verify_status 1, again with the page's minor_status.
        assertEquals("{\"verify_status\":1,\"minor_status\":102}", r.getJSONObject("result").toString());

        assertTrue(starting(call(ef("checkPinCodePage", "")), "[stub] NGWebView.openURL").get(0).contains("/api/page/pin?"));
        r = reply(page("parent_pin", "{\"success\":1}"), CLOSE);
        // The page's success of 1 reaches the game as boolean true.
        assertTrue(r.getJSONObject("result").getBoolean("success"));
        assertEquals(0, r.getInt("errorCode"));
    }

    @Test
    public void pagesOpenOneAtATime() throws Exception {
        login(4);
        assertCount(1, call(ef("adultVerify", ",\"ignore_pre\":1")), "[stub] NGWebView.openURL");
        // While a page is open, a second page request opens nothing yet.
        assertCount(0, call(ef("checkPinCodePage", "")), "[stub] NGWebView.openURL");
        List<String> got = call(CLOSE);
        // Closing the first page answers adultVerify and, in the same call, opens the waiting pin
        // page.
        assertEquals("adultVerify", one(got, CPT).getString("methodId"));
        assertTrue(starting(got, "[stub] NGWebView.openURL").get(0).contains("/api/page/pin?"));
        JSONObject r = reply(page("parent_pin", "{\"success\":1}"), CLOSE);
        assertEquals("checkPinCodePage", r.getString("methodId"));
        assertTrue(r.getJSONObject("result").getBoolean("success"));
    }

    @Test
    public void pinAndRevokeAnswerWithTheServersCode() throws Exception {
        login(4);
        // The server is given pin 1234, which checkPinCode is compared against.
        call("host cptUser {\"minor\":true,\"consent\":true,\"pin\":\"1234\"}");
        JSONObject r = reply(ef("checkPinCode", ",\"pinCode\":\"1234\""));
        assertTrue(r.getJSONObject("result").getBoolean("success"));
        assertEquals(0, r.getInt("errorCode"));
        r = reply(ef("checkPinCode", ",\"pinCode\":\"0000\""));
        assertFalse(r.getJSONObject("result").getBoolean("success"));
        // A wrong pin answers success false with errorCode 6.
        assertEquals(6, r.getInt("errorCode"));

        assertEquals(0, reply(ef("resetPinCode", "")).getInt("errorCode"));
        // After resetPinCode, the old pin answers errorCode 5.
        assertEquals(5, reply(ef("checkPinCode", ",\"pinCode\":\"1234\"")).getInt("errorCode"));

        r = reply(ef("revokeLoginAuth", ""));
        assertTrue(r.getJSONObject("result").getBoolean("success"));
        r = reply(ef("revokeLoginAuth", ""));
        assertFalse(r.getJSONObject("result").getBoolean("success"));
        // A second revoke fails with errorCode 7.
        assertEquals(7, r.getInt("errorCode"));
    }

    @Test
    public void requestsNeedALoginAndTheFeature() throws Exception {
        JSONObject r = reply(ef("checkPinCode", ",\"pinCode\":\"1234\""));
        // Before any login every request answers errorCode 12 with "require login".
        assertEquals(12, r.getInt("errorCode"));
        assertEquals("require login", r.getString("errorMsg"));
        login(4);
        // The feature is turned off after login, so the login check passes and the feature check
        // is the one that answers.
        call("host setProp ENABLE_OVERSEA_CHILD_PROTECT 0");
        r = reply(ef("revokeLoginAuth", ""));
        assertEquals(1, r.getInt("errorCode"));
        assertEquals("not support!", r.getString("errorMsg"));
        // With the feature off, even a type-1 login finishes with code 0 and is not held.
        assertEquals(List.of("loginDone netease_global 0"), starting(login(1), "loginDone"));
    }

    @Test
    public void aServerThatIsDownIsAFailure() throws Exception {
        login(4);
        // Stops the server; requests and logins that need it now fail.
        call("host cptServer stop");
        JSONObject r = reply(ef("revokeLoginAuth", ""));
        assertFalse(r.getJSONObject("result").getBoolean("success"));
        assertEquals(1, r.getInt("errorCode"));
        // A login that cannot reach the server ends with code 16.
        assertEquals(List.of("loginDone netease_global 16"), starting(login(1), "loginDone"));
    }

    @Test
    public void aFailedLoginPassesThroughUnchecked() throws Exception {
        // The AUTH_CHANNEL value set here, with login type 2, makes the main channel's login fail
        // with code 10.
        call("host setProp AUTH_CHANNEL twitter");
        List<String> got = login(2);
        assertEquals(List.of("loginDone netease_global 10"), starting(got, "loginDone"));
        // A failed login is passed on without any server request.
        assertCount(0, got, "[stub] ChildProtectServer");
    }
}
