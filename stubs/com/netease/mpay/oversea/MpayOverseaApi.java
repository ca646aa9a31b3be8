// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree). Signs in guests made from
// the device id and keeps this device's accounts (uid, bound types, birthday, minor status) in the
// app's preferences; there is no server, no person at its pages and no store. Its pages answer as
// closed by the player unless the player's input is set (the host's birthday and qrScan lines);
// pay answers unpaid.
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.oversea.trackers.Monitor;
import com.netease.mpay.oversea.widget.OnSpanClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * In this stub every answer is posted to the main thread's Handler and worked out at once from
 * this device's preferences, so no call waits on a network or shows a screen.
 */
public class MpayOverseaApi {
    /** The payment page's answer: 2002, closed unpaid. Only a test may set 2000 (paid). */
    public static int payResult = 2002;
    /** The birthday (yyyy-MM-dd) the player types on the age pages; null closes them. */
    public static String birthdayInput;
    /** What the camera reads when the player scans a login QR code on the sign-in page; null: no scan. */
    public static String qrScanInput;
    /** Sign-in channels this service offers: guest, facebook, email. */
    static final Set<Integer> CHANNELS = new TreeSet<>(Arrays.asList(1, 4, 22));
    static final int CANCEL = 1000, NO_USER = 1008, NOT_LOGGED_IN = 1001, UNSUPPORTED = 1002, BOUND = 1003, NOT_BOUND = 1004;

    private final Activity activity;
    private final String deviceId;
    private final SharedPreferences store;
    private final Handler main = new Handler(Looper.getMainLooper());
    private GameConfig config;
    private Monitor.Callback monitor;
    private User current;
    private String gameRegion = "";
    private String qrAcceptPlatform = "";

    public MpayOverseaApi(Activity activity, String deviceId, GameConfig config) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.config = config;
        store = activity.getSharedPreferences("mpay_oversea_" + deviceId, Context.MODE_PRIVATE);
        log("<init>", deviceId + " " + config);
    }

    private static void log(String method, Object values) {
        System.out.println("[stub] MpayOverseaApi." + method + (values == null ? "" : " " + values));
    }

    private void answer(Runnable r) {
        main.post(r);
    }

    // ---- this device's accounts ----

    private JSONObject account(String uid) {
        try {
            return uid == null ? null : new JSONObject(store.getString("acc_" + uid, null));
        } catch (Exception e) {
            return null;
        }
    }

    private void save(JSONObject acc) {
        store.edit().putString("acc_" + acc.optString("uid"), acc.toString()).apply();
    }

    private static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(String.format("%02x", d[i]));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new account on this device: guests get a new uid each, others one per channel. */
    private JSONObject newAccount(int loginType) {
        String seed = deviceId + "/" + loginType;
        if (loginType == 1) {
            int n = store.getInt("guests", 0) + 1;
            store.edit().putInt("guests", n).apply();
            seed += "/" + n;
        }
        String uid = hash(seed);
        JSONObject acc = new JSONObject();
        try {
            acc.put("uid", uid).put("loginType", loginType).put("nick", (loginType == 1 ? "Guest-" : "Player-") + uid.substring(0, 4))
                    .put("bound", new JSONArray().put(loginType)).put("minor", 300)
                    .put("region", activity.getResources().getConfiguration().locale.getCountry());
        } catch (Exception ignored) {
        }
        if (loginType == 1) store.edit().putString("guest", uid).apply();
        save(acc);
        return acc;
    }

    private User user(JSONObject acc, String token) {
        JSONArray b = acc.optJSONArray("bound");
        int[] bound = new int[b == null ? 0 : b.length()];
        for (int i = 0; i < bound.length; i++) bound[i] = b.optInt(i);
        return new User(acc.optString("uid"), token, acc.optString("nick"), acc.optInt("loginType"), deviceId,
                acc.optString("email"), acc.optInt("minor", 300), acc.optString("region"), bound, acc.optString("uid"));
    }

    private boolean isBound(JSONObject acc, int type) {
        JSONArray b = acc.optJSONArray("bound");
        for (int i = 0; b != null && i < b.length(); i++) if (b.optInt(i) == type) return true;
        return false;
    }

    private void signIn(JSONObject acc, MpayLoginCallback cb) {
        // The session token is a random UUID made on the device, not one issued by the service, so
        // each sign-in gets a new one.
        current = user(acc, UUID.randomUUID().toString().replace("-", ""));
        store.edit().putString("last", current.uid).putBoolean("auto", true).apply();
        trace(0, current.toString());
        final User u = current;
        answer(() -> cb.onLoginSuccess(u));
    }

    private void fail(MpayLoginCallback cb, int code, String msg) {
        trace(code, msg);
        answer(() -> cb.onFailure(code, msg, 102));
    }

    private void trace(int code, String info) {
        if (monitor != null) {
            try {
                monitor.onTrace("login", code, new JSONObject().put("code", code).put("info", info));
            } catch (Exception ignored) {
            }
        }
    }

    private JSONObject currentAccount() {
        return current == null ? null : account(current.uid);
    }

    private void refreshCurrent(JSONObject acc) {
        save(acc);
        current = user(acc, current.token);
    }

    /** Whether the signed-in player's birthday is known, asking for it when it is not. */
    private boolean ageKnown() {
        JSONObject acc = currentAccount();
        if (acc == null) return false;
        if (acc.has("birthday")) return true;
        if (birthdayInput == null) return false;
        try {
            String[] ymd = birthdayInput.split("-");
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
            if (now.get(Calendar.MONTH) + 1 < Integer.parseInt(ymd[1])
                    || now.get(Calendar.MONTH) + 1 == Integer.parseInt(ymd[1]) && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(ymd[2])) {
                age--;
            }
            acc.put("birthday", birthdayInput).put("minor", age >= 18 ? 102 : 101);
            if (!gameRegion.isEmpty()) acc.put("region", gameRegion);
            refreshCurrent(acc);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- sign-in ----

    public void addTraceCallback(Monitor.Callback callback) {
        log("addTraceCallback", null);
        monitor = callback;
    }

    public void initMCountTracker() { log("initMCountTracker", null); }

    public void login(MpayLoginCallback cb) {
        log("login", null);
        if (!qrAcceptPlatform.isEmpty() && qrScanInput != null) {
            String scan = qrScanInput;
            qrScanInput = null;
            answer(() -> cb.onScanFinish(0, scan));
            return;
        }
        JSONObject acc = current != null ? currentAccount() : account(store.getString("last", null));
        signIn(acc != null ? acc : newAccount(1), cb);
    }

    public void shouldAutoLogin(CheckAutoLoginCallback cb) {
        boolean auto = store.getBoolean("auto", false) && account(store.getString("last", null)) != null;
        log("shouldAutoLogin", auto);
        answer(() -> cb.shouldAutoLogin(auto));
    }

    public void autoLogin(MpayLoginCallback cb) {
        log("autoLogin", null);
        JSONObject acc = account(store.getString("last", null));
        if (acc == null) fail(cb, NO_USER, "no user to sign in");
        else signIn(acc, cb);
    }

    public void channelLogin(int loginType, MpayLoginCallback cb) {
        log("channelLogin", loginType);
        if (!CHANNELS.contains(loginType)) {
            fail(cb, UNSUPPORTED, "login channel " + loginType + " not supported");
            return;
        }
        JSONObject acc = loginType == 1 ? account(store.getString("guest", null)) : null;
        for (String key : store.getAll().keySet()) {
            JSONObject a = key.startsWith("acc_") && loginType != 1 ? account(key.substring(4)) : null;
            if (a != null && isBound(a, loginType)) acc = a;
        }
        signIn(acc != null ? acc : newAccount(loginType), cb);
    }

    public void loginNewGuest(MpayLoginCallback cb) {
        log("loginNewGuest", null);
        signIn(newAccount(1), cb);
    }

    public void generateMigrateCode(MpayLoginCallback cb) {
        log("generateMigrateCode", null);
        if (current == null) {
            fail(cb, NOT_LOGGED_IN, "not logged in");
            return;
        }
        // The migrate code is a hash of the uid and the clock, kept only in this device's
        // preferences, so it cannot move an account to another device as a code from the real
        // service would.
        String code = hash(current.uid + System.nanoTime()).substring(0, 8).toUpperCase(Locale.US);
        store.edit().putString("migrate", code + ":" + current.uid).apply();
        answer(() -> cb.onFinish("{\"methodId\":\"generateMigrateCode\",\"code\":\"" + code + "\"}"));
    }

    /** The player types the code last made by generateMigrateCode. */
    public void migrateCodeLogin(MpayLoginCallback cb) {
        log("migrateCodeLogin", null);
        String code = store.getString("migrate", "");
        JSONObject acc = account(code.substring(code.indexOf(':') + 1));
        if (acc == null) fail(cb, NO_USER, "no user for this migrate code");
        else signIn(acc, cb);
    }

    public void presentAccountSwitch(MpayLoginCallback cb) {
        log("presentAccountSwitch", null);
        current = null;
        login(cb);
    }

    public void transferPNGuest(Activity activity, MpayLoginCallback cb) {
        log("transferPNGuest", null);
        fail(cb, NO_USER, "no phone-number guest");
    }

    public void needTransferPNGuest(Activity activity, Callback<String> cb) {
        boolean need = current != null && current.loginType == 30;
        log("needTransferPNGuest", need);
        answer(() -> cb.onFinish("{\"need_transfer\":" + need + "}"));
    }

    public void logout() {
        log("logout", current);
        current = null;
        store.edit().putBoolean("auto", false).apply();
    }

    public User getCurrentUser() {
        log("getCurrentUser", current);
        return current;
    }

    public void refresh(RefreshCallback cb) {
        log("refresh", current);
        if (current == null) {
            answer(cb::onFailure);
        } else {
            current = user(currentAccount(), current.token);
            final User u = current;
            answer(() -> cb.onSuccess(u));
        }
    }

    public int getLastLoginType() {
        JSONObject acc = account(store.getString("last", null));
        int type = acc == null ? 0 : acc.optInt("loginType");
        log("getLastLoginType", type);
        return type;
    }

    public void getSupportChannels(Callback<TreeSet<Integer>> cb) {
        log("getSupportChannels", CHANNELS);
        answer(() -> cb.onFinish(new TreeSet<>(CHANNELS)));
    }

    // ---- binding and the user centre ----

    public void bind(int type, MpayBindCallback cb) {
        log("bind", type);
        JSONObject acc = currentAccount();
        if (acc == null) {
            answer(() -> cb.onFailure(NOT_LOGGED_IN, "not logged in"));
        } else if (type == 1 || !CHANNELS.contains(type)) {
            answer(() -> cb.onFailure(UNSUPPORTED, "bind channel " + type + " not supported"));
        } else if (isBound(acc, type)) {
            answer(() -> cb.onFailure(BOUND, "already bound"));
        } else {
            acc.optJSONArray("bound").put(type);
            refreshCurrent(acc);
            final User u = current;
            answer(() -> cb.onBindSuccess(u));
        }
    }

    public void unBind(int type, UnBindCallback cb) {
        log("unBind", type);
        JSONObject acc = currentAccount();
        if (acc == null || !isBound(acc, type)) {
            answer(() -> cb.onFailure(acc == null ? NOT_LOGGED_IN : NOT_BOUND, acc == null ? "not logged in" : "not bound"));
            return;
        }
        JSONArray b = acc.optJSONArray("bound");
        if (b.length() == 1) {
            // the account's last sign-in is gone: it is deleted and the player signed out
            store.edit().remove("acc_" + current.uid).remove("last").apply();
            current = null;
            answer(cb::onLogout);
            return;
        }
        for (int i = 0; i < b.length(); i++) if (b.optInt(i) == type) b.remove(i);
        refreshCurrent(acc);
        final User u = current;
        answer(() -> cb.onSuccess(u));
    }

    /** The bind page: closed by the player, nothing changed. */
    public void openBindCenter(MpayLoginCallback cb) {
        log("openBindCenter", current);
        answer(() -> cb.onDialogFinish(null));
    }

    /** The user centre: closed by the player, nothing changed. */
    public void openUserCenter(MpayLoginCallback cb) {
        log("openUserCenter", current);
        answer(() -> cb.onDialogFinish(null));
    }

    public void presentUserCenterFromViewController(String key, MpayLoginCallback cb) {
        log("presentUserCenterFromViewController", key);
        answer(() -> cb.onDialogFinish(null));
    }

    public void setSecondPwd(MpayLoginCallback cb) {
        log("setSecondPwd", null);
        answer(() -> cb.onFinish("{\"methodId\":\"SetSecondPwd\",\"result\":false}"));
    }

    public void updateAgeInfo(MpayLoginCallback cb) {
        log("updateAgeInfo", null);
        answer(() -> cb.onFinish("{\"methodId\":\"UpdateAgeInfo\",\"result\":false}"));
    }

    public void updateMinorStatus(int status) {
        log("updateMinorStatus", status);
        if (current != null) current.minorStatus = status;
    }

    /**
     * Real third-party credentials come from the provider, but here the uid is a hash of the
     * signed-in uid and the type, and the token is a hash of that uid and the session token, so
     * the token changes on every sign-in.
     */
    public void getThirdPartyCredentials(int type, SyncApiAuthCallback cb) {
        log("getThirdPartyCredentials", type);
        JSONObject acc = currentAccount();
        if (acc == null || type == 1 || !isBound(acc, type)) {
            answer(() -> cb.onFailure(201));
        } else {
            String uid = hash(current.uid + "/" + type), token = hash(uid + current.token);
            answer(() -> cb.onSuccess(uid, token, new TreeSet<>(Arrays.asList("public_profile"))));
        }
    }

    public void isThirdPartyAuthValid(int type, CheckApiAuthCallback cb) {
        JSONObject acc = currentAccount();
        boolean valid = acc != null && type != 1 && isBound(acc, type);
        log("isThirdPartyAuthValid", type + " " + valid);
        answer(() -> cb.isAuthValid(valid ? 300 : 301, valid));
    }

    public String getLineGameAccount() {
        log("getLineGameAccount", null);
        return null;
    }

    public boolean isProtocolSilentMode() {
        log("isProtocolSilentMode", false);
        return false;
    }

    public void syncRoleInfo(String uid, HashMap<String, String> roleInfo) {
        log("syncRoleInfo", uid + " " + roleInfo);
    }

    // ---- feedback, age pages, pay ----

    public void openFeedback(FeedbackCallback cb) {
        log("openFeedback", current);
        if (current != null) answer(cb::onSuccess);
        else answer(cb::onFailure);
    }

    /** Sets the signed-in player's security email; blocking. */
    public MpayFeedbackResult uploadEmail(String uid, String email) {
        log("uploadEmail", uid + " " + email);
        JSONObject acc = currentAccount();
        if (acc == null || !current.uid.equals(uid)) return new MpayFeedbackResult(NOT_LOGGED_IN, "not logged in");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return new MpayFeedbackResult(2, "invalid email");
        try {
            acc.put("email", email);
        } catch (Exception ignored) {
        }
        refreshCurrent(acc);
        return new MpayFeedbackResult(0, "ok");
    }

    /** The birthday page. */
    public void openCPT(OnCPTCallback cb) {
        log("openCPT", current);
        if (current == null) {
            answer(() -> cb.onFailed(NOT_LOGGED_IN, "not logged in"));
        } else if (!ageKnown()) {
            answer(() -> cb.onFailed(CANCEL, "birthday page closed"));
        } else {
            JSONObject acc = currentAccount();
            String json = "{\"iso_code\":\"" + current.region + "\",\"minor_status\":" + current.minorStatus + "}";
            answer(() -> cb.onSuccess(acc.optString("birthday"), current.region, json));
        }
    }

    /** The age check before a purchase: has_age 1 once the birthday is known. */
    public void openCPTByPay(OnCPTCallback cb) {
        log("openCPTByPay", current);
        boolean known = current != null && currentAccount().has("birthday");
        if (known) {
            answer(() -> cb.onSuccess(1));
        } else if (ageKnown()) {
            openCPT(cb);
        } else {
            answer(() -> cb.onFailed(current == null ? NOT_LOGGED_IN : CANCEL, current == null ? "not logged in" : "birthday page closed"));
        }
    }

    public void openLVU(OnLVUCallback cb) {
        log("openLVU", current);
        if (ageKnown()) {
            String region = current.region, uid = current.uid;
            answer(() -> cb.onSuccess(region, uid));
        } else {
            answer(() -> cb.onFailed(current == null ? NOT_LOGGED_IN : CANCEL, "age not verified"));
        }
    }

    /**
     * The request is only printed; its contents never change the answer, which is whatever
     * payResult held when pay was called.
     */
    public void pay(PaymentRequest request, PaymentCallback cb) {
        log("pay", request);
        int code = payResult;
        answer(() -> cb.onPaymentFinish(code));
    }

    /**
     * This stub shows no dialog, never calls either listener and always returns true.
     */
    public boolean showAASDialog(String title, String msg, OnSpanClickListener spans, String positive,
                                 DialogInterface.OnClickListener onClick, String negative, DialogInterface.OnClickListener onNegative) {
        log("showAASDialog", msg);
        return true;
    }

    // ---- settings: printed and kept ----

    public void setOrientation(int orientation) { log("setOrientation", orientation); }

    public void enableDebugMode(boolean debug) { log("enableDebugMode", debug); }

    public void enableRequestSdcardPermission(boolean enable) { log("enableRequestSdcardPermission", enable); }

    public void setSkinPath(String path) { log("setSkinPath", path); }

    public void setAcceptLinkAccount(boolean accept) { log("setAcceptLinkAccount", accept); }

    public void setQrParams(String acceptPlatform, String extInfo) {
        log("setQrParams", acceptPlatform + " " + extInfo);
        qrAcceptPlatform = acceptPlatform;
    }

    public void setLanguage(GameLanguage language) { log("setLanguage", language); }

    public void changeGameLanguage(Activity activity) { log("changeGameLanguage", null); }

    public void resetGameLanguage(Activity activity) { log("resetGameLanguage", null); }

    public void setRLTLayout(boolean rtl) { log("setRLTLayout", rtl); }

    public void updateConfig(GameConfig config) {
        this.config = config;
        log("updateConfig", config);
    }

    public void updateActivity(Activity activity) { log("updateActivity", activity); }

    public void enablePermissionRetry(boolean retry) { log("enablePermissionRetry", retry); }

    public void enableSaveImageData(boolean enable) { log("enableSaveImageData", enable); }

    public void setSoundVolume(float volume) { log("setSoundVolume", volume); }

    public void setGameRegionISOCode(String isoCode) {
        log("setGameRegionISOCode", isoCode);
        gameRegion = isoCode == null ? "" : isoCode;
    }

    public void setGameRegion(String isoCode) {
        log("setGameRegion", isoCode);
        gameRegion = isoCode == null ? "" : isoCode;
    }
}
