/*
 * Drives the netease_global login and pay channel through host commands. It reads results from
 * SdkMgr props, from the return lines of query methods and from the lines MpayOverseaApi logs.
 * Host props set before a command pick how the login, bind or payment answers. Examples are
 * LOGIN_TYPE, AUTH_CHANNEL and BIND_TYPE. The static MpayOverseaApi.payResult picks the pay
 * outcome, so @After resets it. Within one test, the signed-in user carries over from call to call
 * in the SdkMgr instance.
 */
package com.netease.ntunisdk;

import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.example.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main login and pay channel (netease_global) over the mpay oversea stand-in. */
public class NeteaseGlobalTest extends PluginTest {
    /**
     * Channel name with a trailing space; it prefixes each command and the return lines that ret()
     * parses.
     */
    private static final String CH = "netease_global ";

    @Before
    public void loadChannel() throws Exception {
        load("{\"APPID\":\"game1\",\"JF_GAMEID\":\"g1\"}", "com.netease.ntunisdk.SdkNeteaseGlobal");
    }

    /**
     * payResult is static, so a value set in one test would leak into the next; 2002 is the value
     * under which a checkOrder yields orderStatus 11.
     */
    @After
    public void unpaid() {
        MpayOverseaApi.payResult = 2002;
    }

    private static GamerInterface inst() {
        return SdkMgr.getInst();
    }

    /**
     * In these tests, type 4 gave a fresh uid, 0 and 1 kept the current one, 3 needs a migrate
     * code, and 2 signs in with AUTH_CHANNEL.
     */
    private List<String> login(int type) throws Exception {
        return call("host setProp LOGIN_TYPE " + type, CH + "login");
    }

    /**
     * Skips the prefix, then cuts at the first space after it, so a line "return netease_global
     * getLoginUid 42" yields "42".
     */
    private String ret(String method) throws Exception {
        String line = starting(call(CH + method), "return " + CH).get(0);
        return line.substring(line.indexOf(' ', ("return " + CH).length()) + 1);
    }

    /**
     * json is sent raw after extendFunc, and the single reply line on this channel is returned.
     */
    private JSONObject ext(String json) throws Exception {
        return one(call(CH + "extendFunc " + json), "extendFuncCall " + CH);
    }

    @Test
    public void initMakesTheSdkAndAnswersSuccess() throws Exception {
        assertHas(out, "finishInit netease_global 0");
        assertTrue(inst() instanceof SdkNeteaseGlobal);
        // MpayOverseaApi is constructed once, with gameId taken from APPID and jfGameId from
        // JF_GAMEID.
        assertCount(1, out, "[stub] MpayOverseaApi.<init>");
        assertTrue(starting(out, "[stub] MpayOverseaApi.<init>").get(0).contains("gameId=game1"));
        assertTrue(starting(out, "[stub] MpayOverseaApi.<init>").get(0).contains("jfGameId=g1"));
        // a game in Arabic is right-to-left from init on
        host = new Host(out::add);
        load("{\"APPID\":\"game1\",\"LANGUAGE_CODE\":\"AR\"}", "com.netease.ntunisdk.SdkNeteaseGlobal");
        assertEquals("1", inst().getPropStr("ENABLE_RTL"));
    }

    @Test
    public void eachLoginTypeSignsInAndSetsTheSession() throws Exception {
        assertHas(login(4), "loginDone netease_global 0");
        String uid = inst().getPropStr("UIN");
        assertEquals("1", inst().getPropStr("LOGIN_STAT"));
        assertEquals(uid, ret("getLoginUid"));
        assertEquals(inst().getPropStr("SESSION"), ret("getLoginSession"));
        for (int type : new int[]{0, 1}) {
            assertHas(login(type), "loginDone netease_global 0");
            assertEquals(uid, ret("getLoginUid"));
        }
        // A migrate code must exist before login type 3 signs back into the same account.
        call(CH + "extendFunc {\"methodId\":\"generateMigrateCode\"}");
        assertHas(login(3), "loginDone netease_global 0");
        assertEquals(uid, ret("getLoginUid"));
        assertHas(login(4), "loginDone netease_global 0");
        // Type 4 gives a different uid from the one just restored.
        assertNotEquals(uid, ret("getLoginUid"));
        call("host setProp AUTH_CHANNEL facebook");
        assertHas(login(2), "loginDone netease_global 0");
        assertEquals("facebook", ret("getAuthTypeName"));
    }

    @Test
    public void loginFailuresReachTheGameAsMappedCodes() throws Exception {
        // With no earlier login, auto-login is off, so type 1 fails and reaches the game as code
        // 10.
        List<String> r = login(1);
        assertHas(r, "[stub] MpayOverseaApi.shouldAutoLogin false");
        assertHas(r, "loginDone netease_global 10");
        // Type 3 without a migrate code maps to 14, and the raw SDK code 1008 is kept in
        // NETEASE_GLOBAL_LOGIN_CODE.
        assertHas(login(3), "loginDone netease_global 14");
        assertEquals("1008", inst().getPropStr("NETEASE_GLOBAL_LOGIN_CODE"));
        login(0);
        call("host setProp AUTH_CHANNEL twitter");
        // twitter is not among the supported channels: type 2 fails with 10 (raw 1002), and the
        // earlier session is cleared, so UIN is null and the session reads not_login.
        assertHas(login(2), "loginDone netease_global 10");
        assertEquals("1002", inst().getPropStr("NETEASE_GLOBAL_LOGIN_CODE"));
        assertNull(inst().getPropStr("UIN"));
        assertEquals("not_login", ret("getLoginSession"));
    }

    @Test
    public void logoutSwitchAndUserCentre() throws Exception {
        login(0);
        String uid = inst().getPropStr("UIN");
        // Logout clears the user and auto-login; switchAccount then signs back into the same uid.
        List<String> r = call(CH + "logout");
        assertHas(r, "logoutDone netease_global 0");
        assertNull(inst().getPropStr("UIN"));
        assertEquals("not_login", ret("getLoginSession"));
        assertFalse(ext("{\"methodId\":\"shouldAutoLogin\"}").getBoolean("result"));
        assertHas(call(CH + "switchAccount"), "loginDone netease_global 0");
        assertEquals(uid, inst().getPropStr("UIN"));
        // openManager passes minor status 300 and logs that the dialog finished without starting a
        // new login.
        r = call(CH + "openManager");
        assertHas(r, "[stub] MpayOverseaApi.updateMinorStatus 300");
        assertHas(r, "[host] saveClientLog {\"func\":\"onDialogFinish\",\"step\":\"open_manager_done\",\"hasBindChanged\":\"false\"}");
        assertCount(0, r, "loginDone");
    }

    @Test
    public void bindUnbindAndCredentials() throws Exception {
        login(0);
        // Asking for credentials after a guest login, with no channel given, replies code 201.
        assertEquals(201, ext("{\"methodId\":\"getThirdPartyCredentials\"}").getInt("code"));
        // BIND_TYPE 1 makes guestBind bind AUTH_CHANNEL directly. It reports loginDone 13, and
        // BOUND_TYPES becomes "2,4", the auth types of guest and facebook.
        call("host setProp BIND_TYPE 1", "host setProp AUTH_CHANNEL facebook");
        assertHas(call(CH + "guestBind"), "loginDone netease_global 13");
        assertEquals("true", ret("isBinded facebook"));
        assertEquals("2,4", inst().getPropStr("BOUND_TYPES"));
        String json = "{\"methodId\":\"getThirdPartyCredentials\",\"AUTH_CHANNEL\":\"facebook\"}";
        JSONObject cred = ext(json);
        assertEquals(cred.getString("token"), cred.getString("result"));
        assertEquals("public_profile", cred.getJSONArray("permissions").getString(0));
        assertTrue(ext("{\"methodId\":\"isThirdPartyAuthValid\",\"AUTH_CHANNEL\":\"facebook\"}").getBoolean("isValid"));
        // unBind also reports 13, and the facebook credentials go back to code 201.
        assertHas(call(CH + "extendFunc {\"methodId\":\"unBind\"}"), "loginDone netease_global 13");
        assertEquals("false", ret("isBinded facebook"));
        assertEquals(201, ext(json).getInt("code"));
        call("host setProp AUTH_CHANNEL guest");
        // guestUnbind with AUTH_CHANNEL guest signs the player out.
        assertHas(call(CH + "extendFunc {\"methodId\":\"guestUnbind\"}"), "logoutDone netease_global 0");
        assertNull(inst().getPropStr("UIN"));
        call("host setProp BIND_TYPE 0");
        // With BIND_TYPE 0, guestBind opens the bind center instead and reports no login.
        List<String> r = call(CH + "guestBind");
        assertHas(r, "[stub] MpayOverseaApi.openBindCenter");
        assertCount(0, r, "loginDone");
    }

    @Test
    public void checkOrderPaysTheTotalAndMapsThePayAnswer() throws Exception {
        String order = CH + "checkOrder {\"orderId\":\"o1\",\"productId\":\"gem\",\"count\":2,\"productCurrentPrice\":1.5,\"orderCurrency\":\"USD\"}";
        List<String> r = call(order);
        // The pay price is productCurrentPrice times count: 1.5 × 2 gives 3.0 USD.
        assertTrue(starting(r, "[stub] MpayOverseaApi.pay").get(0).contains("price=3.0 USD"));
        // Pay results map to order status as follows: 2002 gives 11, 2000 gives 2, and 2001 gives
        // 3 with the raw code as orderErrReason.
        assertEquals(11, one(r, "checkOrderDone").getInt("orderStatus"));
        MpayOverseaApi.payResult = 2000;
        assertEquals(2, one(call(order), "checkOrderDone").getInt("orderStatus"));
        MpayOverseaApi.payResult = 2001;
        JSONObject failed = one(call(order), "checkOrderDone");
        assertEquals(3, failed.getInt("orderStatus"));
        assertEquals("2001", failed.getString("orderErrReason"));
    }

    @Test
    public void upLoadUserInfoSyncsTheRole() throws Exception {
        login(0);
        String line = starting(call("host setProp USERINFO_UID r1", "host setProp USERINFO_GRADE 12", CH + "upLoadUserInfo"),
                "[stub] MpayOverseaApi.syncRoleInfo").get(0);
        // syncRoleInfo receives the UIN and a map built from the USERINFO props.
        assertTrue(line.startsWith("[stub] MpayOverseaApi.syncRoleInfo " + inst().getPropStr("UIN") + " {"));
        assertTrue(line.contains("role_id=r1") && line.contains("grade=12"));
    }

    @Test
    public void userQueriesAnswerFromTheSignedInUser() throws Exception {
        // Before login, getCurrentUser and openFeedback reply result false, and the last login
        // type reads unlogin.
        assertFalse(ext("{\"methodId\":\"getCurrentUser\"}").getBoolean("result"));
        assertFalse(ext("{\"methodId\":\"openFeedback\"}").getBoolean("result"));
        assertEquals("unlogin", ext("{\"methodId\":\"getLastLoginType\"}").getString("result"));
        login(0);
        assertEquals("[\"guest\",\"facebook\",\"email\"]",
                ext("{\"methodId\":\"getSupportLoginChannels\"}").getJSONArray("result").toString());
        assertEquals("guest", ext("{\"methodId\":\"getLastLoginType\"}").getString("result"));
        assertTrue(ext("{\"methodId\":\"shouldAutoLogin\"}").getBoolean("result"));
        // getCurrentUser and refreshUser reply with the same user fields.
        for (String m : new String[]{"getCurrentUser", "refreshUser"}) {
            JSONObject u = ext("{\"methodId\":\"" + m + "\"}");
            assertEquals(inst().getPropStr("UIN"), u.getString("uid"));
            assertEquals("guest", u.getString("boundNames"));
        }
        assertTrue(ext("{\"methodId\":\"openFeedback\"}").getBoolean("result"));
        assertFalse(ext("{\"methodId\":\"needTransferPNGuest\"}").getJSONObject("result").getBoolean("need_transfer"));
    }

    @Test
    public void uploadEmailSetsTheSecurityEmailOrReportsFailure() throws Exception {
        login(0);
        assertTrue(ext("{\"methodId\":\"uploadEmail\",\"email\":\"a@b.example\"}").getBoolean("result"));
        assertEquals("a@b.example", ext("{\"methodId\":\"getCurrentUser\"}").getString("security_email"));
        // An email the SDK rejects gives result false with code 2; an empty email gets a reply
        // without a result field.
        JSONObject bad = ext("{\"methodId\":\"uploadEmail\",\"email\":\"nope\"}");
        assertFalse(bad.getBoolean("result"));
        assertEquals(2, bad.getInt("code"));
        assertFalse(ext("{\"methodId\":\"uploadEmail\",\"email\":\"\"}").has("result"));
    }

    @Test
    public void birthdayPagesGateAgeAndThePurchase() throws Exception {
        login(0);
        // Before a birthday is set, registerBirthday replies errorCode 1000 with minor status 300,
        // and openLVU fails the order at once.
        JSONObject r = ext("{\"methodId\":\"registerBirthday\"}");
        assertEquals(1000, r.getInt("errorCode"));
        assertEquals(300, r.getJSONObject("result").getInt("minor_status"));
        assertFalse(ext("{\"methodId\":\"registerBirthdayForPay\"}").getJSONObject("result").getBoolean("has_age"));
        // orderInfo is a JSON string nested inside the JSON, hence the escaped quotes; its orderId
        // o2 is passed to createOrder once the age is known.
        String lvu = CH + "extendFunc {\"methodId\":\"openLVU\",\"orderInfo\":\"{\\\"orderId\\\":\\\"o2\\\"}\"}";
        JSONObject closed = one(call(lvu), "checkOrderDone");
        assertEquals(3, closed.getInt("orderStatus"));
        assertEquals("need set birthday", closed.getString("orderErrReason"));

        // the player types a ten-year-old's birthday
        call("host birthday " + LocalDate.now().minusYears(10));
        // A ten-year-old gives minor status 101, stored in MINOR_STATUS; a second registerBirthday
        // then replies errorCode 1.
        r = ext("{\"methodId\":\"registerBirthday\"}");
        assertEquals(0, r.getInt("errorCode"));
        assertEquals(101, r.getJSONObject("result").getInt("minor_status"));
        assertEquals("101", inst().getPropStr("MINOR_STATUS"));
        assertEquals(1, ext("{\"methodId\":\"registerBirthday\"}").getInt("errorCode"));
        assertTrue(ext("{\"methodId\":\"registerBirthdayForPay\"}").getJSONObject("result").getBoolean("has_age"));
        // With the age set, openLVU creates the order instead of failing it.
        List<String> created = call(lvu);
        assertCount(0, created, "checkOrderDone");
        assertTrue(starting(created, "[stub] JfGas.createOrder").get(0).contains("\"orderId\":\"o2\""));
    }

    @Test
    public void aScannedLoginCodeSignsInThatUser() throws Exception {
        try {
            // With QRCODE_ACCEPT_PLATFORM pc, the scanned payload makes the next login take its
            // user_id, session, login_channel and minor_status.
            call("host setProp QRCODE_ACCEPT_PLATFORM pc", "host qrScan {\"user_id\":\"pc7\",\"session\":\"s7\","
                    + "\"login_channel\":\"netease_pc\",\"region\":\"SG\",\"minor_status\":101}");
            List<String> r = login(0);
            assertHas(r, "loginDone netease_global 0");
            assertEquals("pc7", ret("getLoginUid"));
            assertEquals("s7", ret("getLoginSession"));
            assertEquals("netease_pc", ret("getChannel"));
            assertEquals("unlogin", ret("getAuthTypeName"));
            assertEquals("101", inst().getPropStr("MINOR_STATUS"));
            // a malformed scan signs nobody in
            assertCount(0, call("host qrScan {\"user_id\":", CH + "login"), "loginDone");
        } finally {
            // the scanned channel is kept (statically) until the next scan login
            call("host qrScan {\"user_id\":\"u\",\"login_channel\":\"netease_global\"}", CH + "login");
        }
    }

    @Test
    public void settersReachTheSdk() throws Exception {
        // A font file path is reported under assets/ together with language EN.
        List<String> r = call(CH + "extendFunc {\"methodId\":\"setLanguage\",\"path\":\"f.ttf\"}");
        assertHas(r, "[stub] MpayOverseaApi.setLanguage EN(assets/f.ttf)");
        // With LANGUAGE_CODE AR, changing the font path changes the game language and turns RTL
        // on.
        r = call("host setProp LANGUAGE_CODE AR", CH + "extendFunc {\"methodId\":\"setFontPath\",\"path\":\"system\"}");
        assertHas(r, "[stub] MpayOverseaApi.changeGameLanguage");
        assertEquals("1", inst().getPropStr("ENABLE_RTL"));
        // Each config setter logs its own updateConfig line in call order; the forbidden channels
        // facebook and google become [3, 4].
        r = call(CH + "extendFunc {\"methodId\":\"updateConfig\",\"host\":\"https://h.example\"}",
                CH + "extendFunc {\"methodId\":\"setForbidChannels\",\"channels\":[\"facebook\",\"google\"]}",
                CH + "extendFunc {\"methodId\":\"hideLoginCloseButton\"}");
        List<String> configs = starting(r, "[stub] MpayOverseaApi.updateConfig");
        assertTrue(configs.get(0).contains("host=https://h.example"));
        assertTrue(configs.get(1).contains("forbidChannels=[3, 4]"));
        assertTrue(configs.get(2).contains("hiddenCloseBtn=true"));
        // enableRTL false sets ENABLE_RTL to "0", and the volume "loud" is not a number, so it is
        // logged as 1.0.
        r = call(CH + "extendFunc {\"methodId\":\"enableRTL\",\"enabled\":false}",
                CH + "extendFunc {\"methodId\":\"setSkin\",\"path\":\"dark\"}",
                CH + "extendFunc {\"methodId\":\"setGameRegion\",\"isoCode\":\"JP\"}",
                CH + "extendFunc {\"methodId\":\"setSoundVolume\",\"volume\":\"0.5\"}",
                CH + "extendFunc {\"methodId\":\"setSoundVolume\",\"volume\":\"loud\"}",
                CH + "extendFunc {\"methodId\":\"enablePermissionRetry\",\"shouldRetry\":true}",
                CH + "extendFunc {\"methodId\":\"enableSaveImageData\",\"enable\":true}");
        assertEquals("0", inst().getPropStr("ENABLE_RTL"));
        for (String s : new String[]{"setRLTLayout false", "setSkinPath dark", "setGameRegionISOCode JP", "setSoundVolume 0.5",
                "setSoundVolume 1.0", "enablePermissionRetry true", "enableSaveImageData true"}) {
            assertHas(r, "[stub] MpayOverseaApi." + s);
        }
    }

    @Test
    public void authTypeFollowsTheLogin() throws Exception {
        assertEquals("unlogin", ret("getAuthTypeName"));
        login(0);
        // A guest login has auth type 2 and facebook has 4; isBinded follows only the current
        // login's channel.
        assertEquals("2", ret("getAuthType"));
        assertEquals("guest", ret("getAuthTypeName"));
        assertEquals("true", ret("isBinded guest"));
        assertEquals("false", ret("isBinded facebook"));
        call("host setProp AUTH_CHANNEL facebook");
        login(2);
        assertEquals("4", ret("getAuthType"));
        assertEquals("facebook", ret("getAuthTypeName"));
        assertEquals("false", ret("isBinded guest"));
    }
}
