/*
 * Bridges the game-facing SdkBase interface to the MpayOverseaApi account and payment SDK. init
 * reads game properties into a GameConfig, creates the SDK instance and wires client logging; most
 * entry points later return early while that instance is still null. Login, bind, unbind and
 * user-center calls go to the SDK with long-lived callback objects, which write uid, session,
 * bound types and minor status into shared properties before reporting through loginDone or
 * logoutDone. checkOrder sends payments to a packaged payment channel when one exists, otherwise
 * to the SDK's own payment flow. extendFunc dispatches JSON commands by methodId and answers later
 * through extendFuncCall; share, rank and friend calls are forwarded to packaged sub-SDK
 * instances.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.clientlog.ClientLogHandle;
import com.netease.mpay.oversea.Callback;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.CheckAutoLoginCallback;
import com.netease.mpay.oversea.FeedbackCallback;
import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.MpayBindCallback;
import com.netease.mpay.oversea.MpayFeedbackResult;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.OnCPTCallback;
import com.netease.mpay.oversea.OnLVUCallback;
import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.PaymentRequest;
import com.netease.mpay.oversea.RefreshCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.UnBindCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.trackers.Monitor;
import com.netease.mpay.oversea.widget.OnSpanClickListener;
import com.netease.ntunisdk.base.JfGas;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.QueryRankInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.clientlog.ClientLog;
import com.netease.ntunisdk.modules.deviceinfo.DeviceUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel adapter that SdkMgr drives like any other SdkBase. Most state lives in properties shared
 * with the game, so callbacks and getters see one view. The sub-SDK lookups in sdkInstMap and
 * loginSdkInstMap come from the base class and are keyed by the channel-name constants below.
 */
public class SdkNeteaseGlobal extends SdkBase {

    private static final String TAG = "UniSDK netease_global";

    /**
     * Property key holding the region the SDK reports for the user. It is written through SdkMgr
     * on login, bind and birthday registration, and cleared to an empty string when login starts,
     * on logout and on login failure.
     */
    public static final String MINOR_ISO_CODE = "MINOR_ISO_CODE";

    /**
     * Property read by login and openManager, both defaulting to 1. login treats only the value 1
     * as true, while openManager treats any non-zero value as true. For example, a value of 2
     * disables account linking during login but enables it in the user center.
     */
    public static final String AUTO_LINK_ACCOUNT = "AUTO_LINK_ACCOUNT";
    /**
     * JSON key read by the setLanguage and updateConfig commands, and also used as a methodId.
     * Once the flag has become true in the GameConfig, it stays true, because the new value is
     * ORed with the old one.
     */
    public static final String HIDE_LOGIN_CLOSE_BUTTON = "hideLoginCloseButton";

    /**
     * Works the same way as HIDE_LOGIN_CLOSE_BUTTON, but for the close button on the birthday
     * registration screen.
     */
    public static final String HIDE_REGISTER_BIRTHDAY_CLOSE_BUTTON = "hideRegisterBirthdayCloseButton";

    private static final String CHANNEL = "netease_global";
    /**
     * Static value returned by getChannel. It starts as CHANNEL and is replaced with the scanned
     * login_channel when a QR-code login finishes. Because it is static, the new value outlives
     * this instance and lasts until the process ends.
     */
    private static String sLoginChannel = CHANNEL;
    //支付渠道的优先顺序
    private static final String[] PAY_CHANNELS_ORDER = {"amazon", "mycard", "google_play"};

    private static final String GOOGLE_PLAY = "google_play";

    /**
     * Keys used to look up packaged sub-SDKs in loginSdkInstMap or sdkInstMap. Several of them
     * double as channel names for getMpayLoginType and getUniAuthTypeName, so renaming one changes
     * both the lookup and the mapping.
     */
    private static final String FACEBOOK_SDK = "facebook_sdk";
    private static final String TWITTER = "twitter";
    private static final String LINEGAME = "linegame";
    private static final String AMAZON = "amazon";
    private static final String MYCARD = "mycard";
    private static final String GOOGLE = "google";
    private static final String LINE = "line";
    private static final String KAKAO = "kakao";

    /**
     * Property key for the minor status number. login, logout and onUserLogout set it to 102.
     * Readers such as openManager, presentUserCenter and registerBirthday default it to 300 when
     * it is absent.
     */
    private static final String MINOR_STATUS = "MINOR_STATUS";
    /**
     * Version string returned by getSDKVersion and getUniSDKVersion; it appears as uni_version in
     * every client-log record.
     */
    private static final String VER = "3.10.0";
    private static final String MODE_HAS_LVU_DIALOG = "FEATURE_HAS_LVU_DIALOG";

    /**
     * Channel names accepted by getMpayLoginType and produced by getUniAuthTypeName. Each name
     * must match on both sides, or a value fails to round-trip, for example when checking bindings
     * through isBinded.
     */
    private static final String NT_AUTH_NAME_PASSPORT = "ospassport";
    private static final String NT_AUTH_NAME_APPLE = "apple";
    private static final String NT_AUTH_NAME_HYDRA_EMAIL = "hydra_email";
    private static final String NT_AUTH_NAME_EMAIL = "email";
    private static final String NT_AUTH_NAME_TIKTOK = "tiktok";
    private static final String NT_AUTH_NAME_NAVER = "naver";
    private static final String NT_AUTH_NAME_HUAWEI = "huawei";
    private static final String NT_AUTH_NAME_DISCORD = "discord";
    private static final String NT_AUTH_NAME_ENYI_PASSPORT = "enyi_passport";
    private static final String NT_AUTH_NAME_LY_PASSPORT = "ly_passport";
    private static final String NT_AUTH_NAME_PN = "pn";
    private static final String NT_AUTH_NAME_QRCODE = "qrcode";

    /**
     * Unified auth-type numbers returned by getUniAuthType for the newer channels; older channels
     * use literal numbers inside that switch. Games see these through getAuthType, the authType
     * reply field and the BOUND_TYPES property.
     */
    private static final int AUTH_PASSPORT = 38;
    private static final int AUTH_APPLE = 27;
    private static final int AUTH_HYDRA_EMAIL = 32;
    private static final int AUTH_EMAIL = 35;
    private static final int AUTH_TIKTOK = 34;
    private static final int AUTH_NAVER = 31;
    private static final int AUTH_HUAWEI = 33;
    private static final int AUTH_DISCORD = 37;
    private static final int AUTH_ENYI_PASSPORT = 40;
    private static final int AUTH_LY_PASSPORT = 41;
    private static final int AUTH_PN = 42;
    private static final int AUTH_QR_CODE = 44;

    /**
     * Unified names of every bound account, filled by setLoginType and processCurrentUser.
     * hasAuthTypeName scans this array, so isBinded answers false until one of those has run.
     */
    private String[] mBoundTypeNames = null;
    /**
     * Matches the fallback of getUniAuthTypeName, so before any login it reads the same as an
     * unknown login type.
     */
    private String mLoginTypeName = "unlogin";
    /**
     * Unified numbers parallel to mBoundTypeNames. A login failure with a code other than 1000 or
     * 1008 sets this to null while leaving the names array as it was.
     */
    private int[] mBoundTypes = null;
    private int mLoginType = 0;

    /**
     * Null until init builds it. Public entry points test it and log "uninitialized" instead of
     * throwing; callbacks and extendFunc branches assume it is set.
     */
    private MpayOverseaApi mSdkInstance; // 海外登陆SDK入口
    /**
     * Built in init. The setLanguage, setFontPath and updateConfig commands replace it entirely,
     * while setForbidChannels, the hide-button commands and checkConfig change it in place. Every
     * change is followed by updateConfig, because the SDK keeps its own reference.
     */
    private GameConfig mGameConfig;

    /**
     * Each callback is a single instance reused for every call, so it must not hold per-request
     * state. CenterCallback extends LoginCallback, which means user-center results go through the
     * same login bookkeeping except for failures.
     */
    private LoginCallback mLoginCallback = new LoginCallback(); // 登陆回调
    private CenterCallback mCenterCallback = new CenterCallback(); // 用户中心回调
    private SingleBindCallback mBindCallback = new SingleBindCallback(); //绑定第三方回调
    private UniUnbindCallback mUnbindCallback = new UniUnbindCallback(); //解绑第三方回调

    /**
     * Registered once in init through addTraceCallback; it forwards SDK traces to the client log
     * and to DRPF.
     */
    private MonitorCallback mMonitorCallback = new MonitorCallback();

    /**
     * Cache key for getLanguage. A repeated code, matched ignoring case, returns
     * currentGameLanguage without building a new value and marks the language as unchanged.
     */
    private String currentLanguageCode = null;
    /**
     * Last language produced by getLanguage. It is package-private and may be read by
     * handleOnWindowFocusChanged on the UI thread.
     */
    GameLanguage currentGameLanguage;
    /**
     * Font path chosen by the setLanguage or setFontPath command. checkConfig applies it to each
     * newly chosen language, so the font survives a language switch. An empty string selects the
     * system font.
     */
    private String mCachedFontPath;
    /**
     * Set by the enableRTL command. While true, each window-focus gain reapplies the SDK's
     * right-to-left layout even when the language is not Arabic.
     */
    private boolean isForceRTL;

    /**
     * Account id for the linegame channel. getLineGameUid, getJfPaylMap and getJfQueryOrderlMap
     * overwrite it; it can also be filled later by an asynchronous credentials callback.
     */
    private String lineGameMid = "";

    /**
     * Only read inside init, so setDebugMode affects the SDK only when called before init.
     */
    private boolean debugMode = false;

    private String jfGameId = "";
    /**
     * These three fields are only written by LoginCallback.onScanFinish, from the scanned login
     * result.
     */
    private String qrAppChannel;
    private String qrPayChannel;
    private String qrPlatform;
    private boolean isNeedWriteExternalStorage = false;
    /**
     * 1 by default and 3 for the Middle East build, as set by checkConfig. readOriginPublishArea
     * can also set it to the raw manifest value, which is 0 when that value is missing.
     */
    private int publishArea = 1;
    private boolean isMiddleEastPublish = false;
    /**
     * Recomputed on each checkConfig call. The setLanguage and updateConfig commands use it to
     * choose the default host for the current area instead of keeping the old host.
     */
    private boolean isPublishAreaChanged = false;

    public SdkNeteaseGlobal(Context shell) {
        super(shell);
    }

    /**
     * The order of steps matters. Feature flags and hosts are set first. readOriginPublishArea
     * then stores the publish-area flag, so the checkConfig that follows finds no change and
     * leaves the not-yet-created mGameConfig alone while still resolving the language. Next the
     * GameConfig is built, client logging is set up, and the SDK is created and configured.
     * finishInit(0) is called synchronously at the end; a null listener is allowed.
     */
    public void init(final OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "try netease init current thread:" + Thread.currentThread().getId());

        setFeature("FEATURE_HAS_GUEST", true);
        setFeature("FEATURE_HAS_GUEST_BIND", true);
        setFeature("FEATURE_HAS_SHARE", true);
        setFeature("FEATURE_NEED_UNITED_LOGIN", true);
        setFeature("FEATURE_HAS_QUERYSKUDETAILS", true);
        setFeature("FEATURE_HAS_ACHIEVEMENT", true);
        setFeature("FEATURE_HAS_MANAGER", true);
        setFeature("FEATURE_HAS_SWITCH_ACCOUNT", true);
        setFeature("FEATURE_HAS_LOGOUT", true);
        setFeature("FEATURE_HAS_FRIEND", true);
        setFeature("FEATURE_HAS_RANK", true);
        setFeature(MODE_HAS_LVU_DIALOG, true);
        setFeature("MODE_HAS_MCOUNT_CLIENT_LOG_INITED", true);

        // Runs before any GameConfig is created here. The CHANNEL_ANALYSIS_HOST property is passed
        // through even when it is empty.
        configMpayHosts();

        jfGameId = getPropStr("JF_GAMEID");
        String gameId = getPropStr("APPID");
        String domain = getPropStr("DOMAIN");
        String writeExternalStorage = getPropStr("WRITE_EXTERNAL_STORAGE");
        UniSdkUtils.i(TAG, "writeExternalStorage: " + writeExternalStorage);

        // Stores 1 when the Play Games v2 class is on the classpath and 0 otherwise, for other
        // modules to read.
        setPropInt("GOOGLE_PGS_V2_ENABLE",
                isGoogleGamesV2Available() ? 1 : 0);

        boolean customValidDomain = !TextUtils.isEmpty(domain) &&
                (domain.startsWith("http://") || domain.startsWith("https://"));
        // Debug mode is on when setDebugMode(true) ran before init, or when a file named
        // netease_global_debug_on exists in the app's external files directory.
        boolean debug = debugMode
                || new File(myCtx.getExternalFilesDir(null), "netease_global_debug_on").exists();

        // Only the exact string "1" turns this on; "true" or " 1" do not.
        this.isNeedWriteExternalStorage = null != writeExternalStorage && writeExternalStorage.equals("1");

        readOriginPublishArea();

        checkConfig();

        if (!customValidDomain) {
            UniSdkUtils.i(TAG, "invalid domain: " + domain + ", use default,publishArea:" + publishArea);

            // Only the default-domain branch applies the publish area. A custom domain keeps
            // whatever area GameConfig's constructor chooses.
            mGameConfig = GameConfig.genDefaultConfig(gameId, getAppChannel(), currentGameLanguage, debug)
                    .setPublishArea(publishArea);
            mGameConfig.setJfGameId(jfGameId);
        } else {
            UniSdkUtils.i(TAG, "use custom domain: " + domain);
            mGameConfig = new GameConfig(gameId, getAppChannel(), domain, currentGameLanguage, debug);

            mGameConfig.setJfGameId(jfGameId);
        }
        UniSdkUtils.i(TAG, "jsGameId: " + mGameConfig.jfGameId);

        initClientLog();

        // Passes the base class's device id on purpose. This class's getDeviceId override would
        // return an empty string here, because mSdkInstance is still null and no user is logged
        // in.
        mSdkInstance = new MpayOverseaApi((Activity) myCtx, super.getDeviceId(), mGameConfig);
        mSdkInstance.addTraceCallback(mMonitorCallback);
        mSdkInstance.initMCountTracker();

        // Maps SCR_ORIENTATION 1 to 6 to Android orientation constants. Any other value stays
        // SCREEN_ORIENTATION_UNSPECIFIED, which equals -1, so the check below skips the call. For
        // example, 7 leaves the SDK's orientation untouched.
        int nOri = getPropInt("SCR_ORIENTATION", -1);
        if (nOri != -1) {
            UniSdkUtils.i(TAG, "SCR_ORIENTATION: " + nOri);
            int scrOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            if (nOri == 1) {
                scrOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (nOri == 2) {
                scrOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (nOri == 3) {
                scrOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else if (nOri == 4) {
                scrOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            } else if (nOri == 5) {
                scrOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else if (nOri == 6) {
                scrOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            }
            if (scrOrientation != -1) {
                mSdkInstance.setOrientation(scrOrientation);
            }
        }

        UniSdkUtils.i(TAG, "openDebug=" + debug);
        mSdkInstance.enableDebugMode(debug);

        // The WRITE_EXTERNAL_STORAGE property takes precedence. Otherwise
        // ENABLE_REQUEST_SDCARD_PERMISSION decides, defaulting to 0 here, whereas the extendFunc
        // command of the same name defaults to 1.
        if (isNeedWriteExternalStorage) {
            mSdkInstance.enableRequestSdcardPermission(isNeedWriteExternalStorage);
        } else {
            int enableRequestSdcardPermission = getPropInt("ENABLE_REQUEST_SDCARD_PERMISSION", 0);
            mSdkInstance.enableRequestSdcardPermission((enableRequestSdcardPermission == 1) ? true : false);
        }

        // The device locale's country is stored as line_region through SdkMgr; getJfQueryOrderlMap
        // sends it later as the region of order queries.
        String lineRegion = myCtx.getResources().getConfiguration().locale.getCountry();
        SdkMgr.getInst().setPropStr("line_region", lineRegion);

        String skinPath = getPropStr("SKIN_TYPE");
        if (!TextUtils.isEmpty(skinPath)) {
            mSdkInstance.setSkinPath(skinPath);
        }

        saveClientLog("func", "init",
                "step", "onInitDone");
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    /**
     * A stored MIDDLE_EAST_PUBLISH of 1 wins and forces area 3. Otherwise the manifest meta-data
     * value is used and the flag is written back for the next launch. For example, a meta-data
     * value of 3 stores 1, and a missing value gives area 0 and stores 0.
     */
    private void readOriginPublishArea() {
        //优先读 存储的配置
        isMiddleEastPublish = SdkMgr.getInst().getPropInt("MIDDLE_EAST_PUBLISH",0)==1;
        if (!isMiddleEastPublish) {
            publishArea = getPublishArea(myCtx);
            isMiddleEastPublish = publishArea == 3;
            SdkMgr.getInst().setPropInt("MIDDLE_EAST_PUBLISH", isMiddleEastPublish ? 1 : 0);
        } else {
            publishArea = 3;
        }
        UniSdkUtils.i(TAG, "publishArea:" + publishArea + ",isMiddleEastPublish:" + isMiddleEastPublish);
    }

    /**
     * Registers the handle ClientLogAgent uses to build each record and then sets the upload URL.
     * The support check runs once, so every later transaction call uses the same branch.
     */
    private void initClientLog() {
        final boolean isBaseNCLSupported = isSupportNewClientLog();
        // ClientLog
        ClientLogAgent.getInst().init(new ClientLogHandle() {

            // Used only when the base library lacks the new ClientLog class; otherwise transaction
            // ids come from ClientLog.
            private String mUniTransactionId = "";

            @Override
            public boolean isEnabled() {
                // Logging is enabled unless UNISDK_LOG_STATUS is explicitly 0; a missing property
                // counts as 1.
                return SdkMgr.getInst().getPropInt("UNISDK_LOG_STATUS", 1) != 0;
            }

            @Override
            public String getPropStr(String key, String defaultVal) {
                return SdkMgr.getInst().getPropStr(key, defaultVal);
            }

            @Override
            public String getTransId() {
                return UniSdkUtils.getTransid(myCtx);
            }

            @Override
            public String getUniTransactionId() {
                if (isBaseNCLSupported) {
                    return ClientLog.getInst().getUniTransactionId();
                }
                return mUniTransactionId;
            }

            @Override
            public void startUniTransaction() {
                if (isBaseNCLSupported) {
                    ClientLog.getInst().startUniTransaction(myCtx);
                } else {
                    mUniTransactionId = genUniTransactionId();
                    UniSdkUtils.d(TAG, "startUniTransaction: " + mUniTransactionId);
                }
            }

            // The id is the device UDID, the current time in milliseconds and a zero-padded
            // nine-digit random number, joined by underscores. For example, a random value of 42
            // becomes "000000042", so the last part always has nine digits.
            private String genUniTransactionId() {
                return DeviceUtils.getDeviceUDID(myCtx,
                        SdkMgr.getInst().hasFeature("NO_ANDROIDID"),
                        SdkMgr.getInst().hasFeature("ENABLE_FAKE_ABOUT_ID")
                ) + "_" + System.currentTimeMillis() + "_" + String.format(Locale.US,
                        "%09d", new Random().nextInt(1000000000));
            }

            // The steps run in this order: parse the caller's JSON, add the shared fields, then
            // strip local IPs when DISABLE_UPLOAD_LOCAL_IP is 1. Stripping comes last so it also
            // covers the added fields, and any failure while stripping leaves the record as built.
            @Override
            public JSONObject wrapClientLogInfo(String originalInfo) {
                // 1. build custom block
                JSONObject jsonCL = buildCustomCLInfo(originalInfo);

                // 2. append common block
                appendCommonCLInfo(jsonCL);

                // 3. remove local ip
                try {
                    if (SdkMgr.getInst().getPropInt("DISABLE_UPLOAD_LOCAL_IP", 0) == 1) {
                        UniSdkUtils.traverseJSONObject2removeIP(jsonCL);
                    }
                } catch (Exception ignored) {
                }

                return jsonCL;
            }

            // Empty or unparseable input yields an empty object, so a record is always produced,
            // but fields from malformed input are lost.
            private JSONObject buildCustomCLInfo(String originalInfo) {
                JSONObject jsonCL = null;
                if (!TextUtils.isEmpty(originalInfo)) {
                    try {
                        jsonCL = new JSONObject(originalInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (jsonCL == null) {
                    jsonCL = new JSONObject();
                }
                return jsonCL;
            }

            // res_code is added as 200 only when the caller did not supply one; every other key
            // overwrites caller values. logtime and timestamp get the same device-local time
            // string. An exception stops the remaining puts but keeps the ones already made.
            private void appendCommonCLInfo(JSONObject jsonCL) {
                try {
                    if (!jsonCL.has("res_code")) {
                        jsonCL.put("res_code", 200);
                    }
                    jsonCL.put("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"));
                    jsonCL.put("uid", SdkMgr.getInst().getPropStr("UIN"));
                    jsonCL.put("aid", SdkMgr.getInst().getPropStr("USERINFO_AID"));
                    jsonCL.put("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID")); //游戏角色ID
                    jsonCL.put("hostid", SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
                    jsonCL.put("transid", UniSdkUtils.getTransid(myCtx));
                    jsonCL.put("packagename", UniSdkUtils.getAppPackageName(myCtx)); //包名
                    jsonCL.put("channel", SdkMgr.getInst().getChannel()); // 渠道号
                    jsonCL.put("app_channel", SdkMgr.getInst().getAppChannel()); //子渠道号
                    jsonCL.put("platform", SdkMgr.getInst().getPlatform()); //平台
                    jsonCL.put("version", SdkMgr.getInst().getSDKVersion(SdkMgr.getInst().getChannel())); // SDK渠道插件版本
                    jsonCL.put("uni_version", getUniSDKVersion());
                    jsonCL.put("base_version", SdkMgr.getBaseVersion());
                    jsonCL.put("UDID", SdkMgr.getInst().getUdid()); //UDID
                    jsonCL.put("unisdk_deviceid", UniSdkUtils.getUnisdkDeviceId(myCtx)); //unisdk deviceid
                    SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    String dateStr = date.format(new Date());
                    jsonCL.put("logtime", dateStr);
                    jsonCL.put("timestamp", dateStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        String clientLogUrl = SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL");
        if (!TextUtils.isEmpty(clientLogUrl)) {
            clientLogUrl = getTopLevelDomain(clientLogUrl);
        } else {
            clientLogUrl = OVERSEA_CLIENT_LOG_URL;
        }
        ClientLogAgent.getInst().setClientLogUrl(clientLogUrl);
    }

    private static final String OVERSEA_CLIENT_LOG_URL = "https://applog.example";

    /**
     * 获取url的协议和主机部分
     *
     * @param url 输入的url
     * @return scheme://authority
     */
    public static String getTopLevelDomain(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    private void configMpayHosts() {
        final String channelAnalysisHost = getPropStr("CHANNEL_ANALYSIS_HOST");
        UniSdkUtils.d(TAG, String.format("Enter updateMpayHosts : %s", channelAnalysisHost));
        GameConfig.updateMpayHosts(channelAnalysisHost);
    }

    /**
     * Passes the WRITE_EXTERNAL_STORAGE key, which init reads, to the base class's doConfigVal.
     */
    protected void doSepcialConfigVal(JSONObject jsonVal) {
        doConfigVal(jsonVal, "WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Shared by bind success, unbind success and onDialogFinish. A null user returns before
     * anything is written, so no loginDone fires. Otherwise it refreshes bound types, the linegame
     * id and the session properties, logs, and reports loginDone(13).
     */
    private void didBind(User user) {
        if (user == null) {
            return;
        }
        String boundInfo = "boundTypes=" + Arrays.toString(user.boundTypes);
        UniSdkUtils.i(TAG, "onBindSuccess," + boundInfo);
        setLoginType(user);
        getLineGameUid();
        setPropStr("UIN", user.uid);
        setPropStr("SESSION", user.token);
        setPropStr("DEVICE_ID", user.deviceId);
        setPropInt("LOGIN_STAT", 1);
        setPropInt(MINOR_STATUS, user.minorStatus);
        SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, user.region);
        saveClientLog("func", "MpayLoginCallback.onDialogFinish",
                "step", "loginDone",
                "unisdk_code", "13",
                "raw_code", "onDialogFinish",
                "raw_msg", boundInfo);
        loginDone(13);
    }

    /**
     * Synchronized so that the cached code, the cached language and isGameLanguageChanged change
     * together. A missing code is stored back as "EN". The cache test ignores case but the mapping
     * does not, so codes must be upper case to match; any unmatched value, such as "IT", becomes
     * EN.
     */
    private GameLanguage getLanguage() {
        synchronized (SdkNeteaseGlobal.this) {
            String language = getPropStr("LANGUAGE_CODE");
            if (TextUtils.isEmpty(language)) {
                language = "EN";
                setPropStr("LANGUAGE_CODE", language);
            }
            if (language.equalsIgnoreCase(currentLanguageCode) && currentGameLanguage != null) {
                isGameLanguageChanged = false;
                return currentGameLanguage;
            }
            currentLanguageCode = language;

            GameLanguage lang = GameLanguage.EN;
            if ("ZH_HANS".equals(language) || "ZH_CN".equals(language)) {
                lang = GameLanguage.ZH_CN;
            } else if ("ZH_HANT".equals(language) || "ZH_HK".equals(language)) {
                lang = GameLanguage.ZH_HK;
            } else if ("ZH_TW".equals(language)) {
                lang = GameLanguage.ZH_TW;
            } else if ("EN".equals(language)) {
                lang = GameLanguage.EN;
            } else if ("PT".equals(language)) {
                lang = GameLanguage.PT;
            } else if ("RU".equals(language)) {
                lang = GameLanguage.RU;
            } else if ("DE".equals(language)) {
                lang = GameLanguage.DE;
            } else if ("ES".equals(language)) {
                lang = GameLanguage.ES;
            } else if ("FR".equals(language)) {
                lang = GameLanguage.FR;
            } else if ("HI".equals(language)) {
                lang = GameLanguage.HI;
            } else if ("IN".equals(language)) {
                lang = GameLanguage.IN;
            } else if ("JA".equals(language)) {
                lang = GameLanguage.JA;
            } else if ("KO".equals(language)) {
                lang = GameLanguage.KO;
            } else if ("TH".equals(language)) {
                lang = GameLanguage.TH;
            } else if ("VI".equals(language)) {
                lang = GameLanguage.VI;
            } else if ("TR".equals(language)) {
                lang = GameLanguage.TR;
            } else if ("AR".equals(language)) {
                lang = GameLanguage.AR;
            }

            currentGameLanguage = lang;
            // Read by checkConfig right after this call to decide whether the right-to-left state
            // must be switched.
            isGameLanguageChanged = true;

            UniSdkUtils.i(TAG, "currentLanguage:" + lang.getLanguage());

            return lang;
        }
    }

    /**
     * Uses the login callback, so a completed switch takes the same path as a fresh login. Any
     * exception, including one from an uninitialized SDK, is only logged, and the start record is
     * written only when the call returns normally.
     */
    public void switchAccount() {
        UniSdkUtils.i(TAG, "switchAccount");
        try {
            mSdkInstance.presentAccountSwitch(mLoginCallback);
            saveClientLog("func", "switchAccount",
                    "step", "switchAccount_start");
        } catch (Exception e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        UniSdkUtils.i(TAG, "setDebugMode to " + isDebug);
        debugMode = isDebug;
    }

    /**
     * Returns the SESSION property saved by LoginCallback, or "not_login" both before init and
     * while the base class reports no login.
     */
    public String getLoginSession() {
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return "not_login";
        }

        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    @Override
    public String getDeviceId() {
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return "";
        }

        if (hasLogin()) {
            return getPropStr("DEVICE_ID");
        } else {
            return "";
        }

    }


    /**
     * Returns the UIN property saved on login, or an empty string when there is no session;
     * upLoadUserInfo and UploadEmailTask use this value.
     */
    public String getLoginUid() {
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return "";
        }

        if (hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }


    /**
     * Extra payment fields. A linegame account id that is non-empty and not "0" adds sub_channel
     * with the LINE value; a null or "0" id adds nothing. The cached lineGameMid is refreshed as a
     * side effect.
     */
    public Map<String, String> getJfPaylMap(OrderInfo orderInfo) {
        Map<String, String> map = new HashMap<String, String>();

        lineGameMid = mSdkInstance.getLineGameAccount();
        if (!TextUtils.isEmpty(lineGameMid) && !lineGameMid.equals("0")) {
            map.put("sub_channel", LINE);
            UniSdkUtils.d(TAG, "getJfPaylMap mid: " + lineGameMid);
        } else {
            UniSdkUtils.d(TAG, "getJfPaylMap mid: 0");
        }

        return map;
    }

    /**
     * Always puts both keys. mid may be null or empty when the SDK has no linegame account,
     * because HashMap accepts null values.
     */
    public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("region", SdkMgr.getInst().getPropStr("line_region") );

        lineGameMid = mSdkInstance.getLineGameAccount();
        UniSdkUtils.d(TAG, "getJfQueryOrderlMap mid: " + lineGameMid);
        map.put("mid", lineGameMid);

        return map;
    }

    @Override
    public void checkOrder(final OrderInfo order) {
        UniSdkUtils.i(TAG, "checkOrder: " + OrderInfo.obj2Json(order));

        final String orderChannel = order.getOrderChannel();

        // 优先使用订单指定的支付渠道，其次按 PAY_CHANNELS_ORDER 顺序
        if (sdkInstMap.containsKey(orderChannel)) {
            UniSdkUtils.i(TAG, orderChannel + " checkOrder");
            order.setOrderChannel(orderChannel);
            sdkInstMap.get(orderChannel).checkOrder(order);
            return;
        } else {
            for (String ch : PAY_CHANNELS_ORDER) {
                if (sdkInstMap.containsKey(ch)) {
                    UniSdkUtils.i(TAG, ch + " checkOrder");
                    order.setOrderChannel(ch);
                    sdkInstMap.get(ch).checkOrder(order);
                    return;
                }
            }
        }

        if (mSdkInstance != null) {
            UniSdkUtils.i(TAG, "netease_global payment-wall");

            PaymentRequest.Builder builder = new PaymentRequest.Builder();
            builder.setCurrency(order.getOrderCurrency());
            builder.setGoodsCount(order.getCount());
            builder.setGoodsID(order.getProductId());
            builder.setGoodsName(order.getProductName());
            builder.setOrderID(order.getOrderId());
            // The total price is the unit price times the count. For example, 3 items at 2.5 give
            // 7.5.
            builder.setPrice(order.getProductCurrentPrice() * order.getCount());

            // The full order is also sent as JSON so the payment flow can return it unchanged.
            builder.setOrderInfo(OrderInfo.obj2Json(order));

            // 指定支付方式
            if (hasFeature("USE_BOACOMPRA_PAYMENT")) {
                builder.setPayMethod(6);
            }

            try {
                mSdkInstance.pay(builder.build(), new PaymentCallback() {
                    @Override
                    public void onPaymentFinish(int code) {
                        UniSdkUtils.i(TAG, "onPaymentFinish: " + code);
                        // SDK result codes map to order statuses: 2000 becomes 2, 2002 becomes 11,
                        // and anything else becomes 3 with the raw code kept as the error reason.
                        // For example, 2005 gives status 3 and reason "2005".
                        switch (code) {
                            case 2000:
                                order.setOrderStatus(2);
                                break;
                            case 2002: {//用户取消
                                order.setOrderStatus(11);
                            } break;
                            default: {
                                order.setOrderStatus(3);
                                order.setOrderErrReason(code+"");
                            } break;
                        }

                        saveClientLog("func", "PaymentCallback.onPaymentFinish",
                                "step", "checkOrderDone",
                                "unisdk_code", order.getOrderStatus()+"",
                                "raw_code", code+"");
                        // Reported after the log so the record shows the status the game is about
                        // to receive.
                        checkOrderDone(order);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 登陆
    public void login() {
        UniSdkUtils.i(TAG, "login");
        setPropInt(MINOR_STATUS, 102);
        SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, "");
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return;
        }

        try {
            JSONObject request = new JSONObject();
            request.put("methodId", "updateProtocolConfig");
            // Failures are ignored so the login can still go ahead without an updated protocol
            // config.
            SdkMgr.getInst().ntExtendFunc(request.toString());
        } catch (Exception e) {
        }

        checkConfig();
        try {
            String qrcodeAcceptPlatform = SdkMgr.getInst().getPropStr("QRCODE_ACCEPT_PLATFORM", "");
            String qrcodeExtInfo = SdkMgr.getInst().getPropStr("QRCODE_EXT_INFO", "");

            // Only 1 enables linking here, unlike openManager.
            int autoLink = getPropInt(AUTO_LINK_ACCOUNT, 1);
            boolean ret = autoLink == 1;
            UniSdkUtils.i(TAG, "AUTO_LINK_ACCOUNT:" + ret);
            mSdkInstance.setAcceptLinkAccount(ret);

            mSdkInstance.setQrParams(qrcodeAcceptPlatform, qrcodeExtInfo);

            int loginType = getPropInt("LOGIN_TYPE", 0);
            switch (loginType) {
                case 0:
                    mSdkInstance.login(mLoginCallback);
                    break;
                case 1:
                    // Auto-login mode asks the SDK first. A false answer is reported as failure
                    // -1, which onFailure turns into loginDone(10) and a property reset.
                    mSdkInstance.shouldAutoLogin(new CheckAutoLoginCallback() {
                        @Override
                        public void shouldAutoLogin(boolean flag) {
                            UniSdkUtils.i(TAG, "shouldAutoLogin: " + flag);
                            if (flag) {
                                try {
                                    mSdkInstance.autoLogin(mLoginCallback);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An exception from autoLogin becomes failure 1005 and
                                    // therefore loginDone(10).
                                    mLoginCallback.onFailure(1005, e.getMessage(), 102);
                                }
                            } else {
                                mLoginCallback.onFailure(-1, "shouldAutoLogin=false", 102);
                            }
                        }
                    });
                    break;
                case 2:
                    // Reads AUTH_CHANNEL, defaulting to "guest" and therefore type 1. The login
                    // goes ahead only when the matching library is packaged, as is3rdLibValid
                    // decides.
                    int type = getMpayLoginType("");
                    if (is3rdLibValid(type)) {
                        mSdkInstance.channelLogin(type, mLoginCallback);
                    } else {
                        UniSdkUtils.w(TAG, "library not support this channel login type");
                    }
                    break;
                case 3:
                    mSdkInstance.migrateCodeLogin(mLoginCallback);
                    break;

                case 4:
                    mSdkInstance.loginNewGuest(mLoginCallback);
                    break;
            }

            saveClientLog("func", "login",
                    "step", "login_start",
                    "loginType", loginType+"");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 游客身份绑定功能
    public void guestBind() {
        UniSdkUtils.i(TAG, "bind guest");

        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return;
        }

        int bindType = getPropInt("BIND_TYPE", 0);
        try {
            if (bindType == 0) {
                mSdkInstance.openBindCenter(mCenterCallback);
            } else {
                int type = getMpayLoginType("");
                if (!is3rdLibValid(type)) {
                    UniSdkUtils.w(TAG, "library not support this channel bind type");
                    return;
                }
                mSdkInstance.bind(type, mBindCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //解绑第三方
    private void unBind() {
        UniSdkUtils.i(TAG, "unBind");
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return;
        }

        int type = getMpayLoginType("");
        try {
            mSdkInstance.unBind(type, mUnbindCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-sensitive comparison against the unified names from the last login or getCurrentUser.
     * For example, "facebook" matches after a facebook bind, but "Facebook" does not.
     */
    public boolean isBinded(String channel) {
        return hasAuthTypeName(channel);
    }

    // 用户中心
    public void openManager() {
        UniSdkUtils.i(TAG, "user center");
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return;
        }
        checkConfig();
        try {
            int autoLink = getPropInt(AUTO_LINK_ACCOUNT, 1);
            boolean ret = autoLink != 0;
            UniSdkUtils.i(TAG, "AUTO_LINK_ACCOUNT:" + ret);
            mSdkInstance.setAcceptLinkAccount(ret);

            int minorStatus = SdkMgr.getInst().getPropInt(MINOR_STATUS, 300);
            mSdkInstance.updateMinorStatus(minorStatus);

            mSdkInstance.openUserCenter(mCenterCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        saveClientLog("func", "openManager",
                "step", "open_manager_start");

    }

    /**
     * First compares the stored MIDDLE_EAST_PUBLISH flag with the cached one. For example, a
     * change from 0 to 1 sets area 3 and marks it changed, so the GameConfig is updated below. It
     * then re-resolves the language, applies the cached font, and switches the right-to-left state
     * when the language enters or leaves AR. Every error is swallowed.
     */
    private void checkConfig() {
        boolean currentMiddleEastPublish =
                SdkMgr.getInst().getPropInt("MIDDLE_EAST_PUBLISH",0)==1;
        if (currentMiddleEastPublish!=isMiddleEastPublish) {
            isPublishAreaChanged = true;
            isMiddleEastPublish = currentMiddleEastPublish;
            publishArea = isMiddleEastPublish ? 3 : 1;
        } else {
            isPublishAreaChanged = false;
        }
        UniSdkUtils.i(TAG, "publishArea:" + publishArea + ",isMiddleEastPublish:" + isMiddleEastPublish+",isPublishAreaChanged:"+isPublishAreaChanged);


        try {
            GameLanguage oldLanguage = currentGameLanguage;

            //切换语言
            GameLanguage currentLanguage = getLanguage();
            currentLanguage.setFontPath(mCachedFontPath);
            // At init the SDK is made afterwards, with this language in its GameConfig.
            if (mSdkInstance != null) {
                mSdkInstance.setLanguage(currentLanguage);
            }
            //语言发生改变要更新SDK中界面的处理

            if (isGameLanguageChanged) {
                // On a change to AR, the SDK's right-to-left layout is applied and ENABLE_RTL is
                // set to 1 for the game to read.
                if (GameLanguage.AR == currentLanguage) {
                    if (mSdkInstance != null) {
                        mSdkInstance.changeGameLanguage((Activity)myCtx);
                    }
                    SdkMgr.getInst().setPropInt("ENABLE_RTL", 1);
                } else {
                    // Leaving AR undoes the SDK's layout change; switching between two non-AR
                    // languages only sets ENABLE_RTL to 0.
                    if (GameLanguage.AR == oldLanguage) {
                        mSdkInstance.resetGameLanguage((Activity)myCtx);
                    }
                    SdkMgr.getInst().setPropInt("ENABLE_RTL", 0);
                }
            }
            // Reached only after the flag changed since init, when mGameConfig exists.
            if (isPublishAreaChanged) {
                mGameConfig.setPublishArea(publishArea);
                mSdkInstance.updateConfig(mGameConfig);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void handleOnWindowFocusChanged(boolean hasFocus) {
        super.handleOnWindowFocusChanged(hasFocus);
        if (hasFocus && (GameLanguage.AR ==currentGameLanguage || isForceRTL) ){
            mSdkInstance.changeGameLanguage((Activity)myCtx);
        }
    }

    /**
     * Written only in getLanguage and read only in checkConfig, right after getLanguage returns.
     */
    boolean isGameLanguageChanged = false;

    /**
     * Called when login and bind flows end, to undo the SDK's layout change unless the game
     * language is still AR. getLanguage also refreshes the cache and the change flag here.
     */
    private void resetGameLanguage(){
        try {
            GameLanguage currentLanguage = getLanguage();
            if (GameLanguage.AR != currentLanguage) { //切换了其他语言，要恢复回来
                mSdkInstance.resetGameLanguage((Activity)myCtx);
            }
        } catch (Throwable ignored) {
        }
    }

    //注销
    public void logout() {
        UniSdkUtils.i(TAG, "logout");
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK is uninitialized!");
            return;
        }
        mSdkInstance.logout();
        setPropInt(MINOR_STATUS, 102);
        SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, "");
        resetCommonProp();
        logoutDone(0);

        saveClientLog("func", "logout",
                "step", "logoutDone");
    }

    @Override
    public String getChannel() {
        return sLoginChannel;
    }

    //上报角色数据
    public void upLoadUserInfo() {
        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "SDK not init.");
            return;
        }

        UniSdkUtils.i(TAG, "call upLoadUserInfo...");

        // 注意字段格式
        HashMap<String, String> roleInfoMap = new HashMap<String, String>();
        roleInfoMap.put("role_id", getPropStr("USERINFO_UID"));
        roleInfoMap.put("nickname", getPropStr("USERINFO_NAME"));
        roleInfoMap.put("grade", getPropStr("USERINFO_GRADE"));
        roleInfoMap.put("host_id", getPropStr("USERINFO_HOSTID"));
        roleInfoMap.put("host_name", getPropStr("USERINFO_HOSTNAME"));
        roleInfoMap.put("type_id", getPropStr("USERINFO_ROLE_TYPE_ID"));
        roleInfoMap.put("type_name", getPropStr("USERINFO_ROLE_TYPE_NAME"));
        roleInfoMap.put("menpai_id", getPropStr("USERINFO_MENPAI_ID"));
        roleInfoMap.put("menpai_name", getPropStr("USERINFO_MENPAI_NAME"));
        roleInfoMap.put("capability", getPropStr("USERINFO_CAPABILITY"));
        roleInfoMap.put("vip", getPropStr("USERINFO_VIP"));
        roleInfoMap.put("gang_id", getPropStr("USERINFO_GANG_ID"));
        roleInfoMap.put("gang_name", getPropStr("USERINFO_ORG"));

        roleInfoMap.put("region_id", getPropStr("region_id"));
        roleInfoMap.put("region_name", getPropStr("region_name"));

        mSdkInstance.syncRoleInfo(getLoginUid(), roleInfoMap);

        UniSdkUtils.i(TAG, "upLoadUserInfo roleInfo:" + roleInfoMap);

        saveClientLog("func", "upLoadUserInfo",
                "step", "uploadUserInfo_start");
    }

    /**
     * Unified number from getUniAuthType for the last login; 0 until a user logs in.
     */
    public int getAuthType() {
        return mLoginType;
    }

    public String getAuthTypeName() {
        return mLoginTypeName;
    }

    public String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public boolean hasPlatform(String platform) {
        boolean result = false;

        if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
            result = result || loginSdkInstMap.get(FACEBOOK_SDK).hasPlatform(platform);
        }
        if (loginSdkInstMap.containsKey(TWITTER)) {
            result = result || loginSdkInstMap.get(TWITTER).hasPlatform(platform);
        }

        return result;
    }

    @Override
    public void extendFunc(String extendParams, Object... params) {
        UniSdkUtils.i(TAG, "extendFunc: " + extendParams);

        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "sdk not init successfully");
            return;
        }

        try {
            JSONObject data = new JSONObject(extendParams);
            String methodId = data.optString("methodId");
            //===========更新activity begin==========
            if ("updateActivity".equalsIgnoreCase(methodId) && params != null && params.length>=1
                    && params[0] instanceof Activity) {
                UniSdkUtils.i(TAG, "updateActivity:" + params[0]);
                mSdkInstance.updateActivity((Activity) params[0]);
            }
            //==========更新activity end===========
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void extendFunc(String extendParams) {
        UniSdkUtils.i(TAG, "extendFunc: " + extendParams);

        if (mSdkInstance == null) {
            UniSdkUtils.e(TAG, "sdk not init successfully");
            return;
        }

        try {
            final JSONObject data = new JSONObject(extendParams);
            final String methodId = data.optString("methodId");
            checkConfig();

            // The path defaults to "system", which selects the system font. A value containing "/"
            // or starting with assets is kept as is, and any other value gets an "assets/" prefix.
            // For example, "a.ttf" becomes "assets/a.ttf". An explicit empty path just reapplies
            // the cached font.
            if ("setLanguage".equalsIgnoreCase(methodId) || "setFontPath".equalsIgnoreCase(methodId)) {
                String path = data.optString("path", "system");
                if (!TextUtils.isEmpty(path)) {
                    //另存，否则切换语言之后，比如 到 ZH_CN了，就用不到这个字体了
                    if (path.equalsIgnoreCase("system")) {
                        mCachedFontPath = "";
                    } else {
                        if (path.contains("/") || path.startsWith("assets")) {
                            mCachedFontPath = path;
                        } else {
                            mCachedFontPath = "assets/" + path;
                        }
                    }
                    UniSdkUtils.e(TAG, "fontPath:" + mCachedFontPath);
                    currentGameLanguage.setFontPath(mCachedFontPath);
                } else if (!TextUtils.isEmpty(mCachedFontPath)) {
                    currentGameLanguage.setFontPath(mCachedFontPath);
                }

                // Rebuilds the GameConfig, taking each value from the request or from the previous
                // config. If this call's checkConfig saw the area change, the host defaults to
                // that area's domain. forbidChannels and jfGameId are copied across because a new
                // GameConfig would lose them.
                String  newGameId = data.optString("gameId", mGameConfig.gameId),
                        newHost = data.optString("host", isPublishAreaChanged ? GameConfig.getDefaultDomain(publishArea): mGameConfig.host),
                        newAppChannel = data.optString("appChannel", mGameConfig.appChannel);
                boolean newDebug = data.optBoolean("debug", mGameConfig.debug),
                        newHideBtn = data.optBoolean(HIDE_LOGIN_CLOSE_BUTTON, false) || mGameConfig.isHiddenCloseBtn(),
                        newHideRegisterBirthdayBtn = data.optBoolean(HIDE_REGISTER_BIRTHDAY_CLOSE_BUTTON, false) || mGameConfig.isHiddenRegisterBirthdayCloseBtn();
                String mJfGameId = getPropStr("JF_GAMEID");
                Set<Integer> forbidChannels = mGameConfig.forbidChannels;
                mGameConfig = new GameConfig(newGameId, newAppChannel, newHost, currentGameLanguage, newDebug);
                mGameConfig.forbidChannels = forbidChannels;
                mGameConfig.setJfGameId(mJfGameId);
                mGameConfig.setHiddenCloseBtn(newHideBtn);
                mGameConfig.setHiddenRegisterBirthdayCloseBtn(newHideRegisterBirthdayBtn);
                UniSdkUtils.i(TAG, "hidden_close_button: " + newHideBtn);
                UniSdkUtils.i(TAG, "hideRegisterBirthdayCloseButton: " + newHideRegisterBirthdayBtn);

                mSdkInstance.setLanguage(currentGameLanguage);
                mSdkInstance.updateConfig(mGameConfig);
            } else if ("enableRequestSdcardPermission".equalsIgnoreCase(methodId)) {
                // Defaults to 1 here, while init defaults the same property to 0.
                int enableRequestSdcardPermission = getPropInt("ENABLE_REQUEST_SDCARD_PERMISSION", 1);
                mSdkInstance.enableRequestSdcardPermission(enableRequestSdcardPermission == 1 ? true : false);
            } else if("enableRTL".equalsIgnoreCase(methodId)) {
                // Stores the forced right-to-left flag for the game and the focus handler, then
                // applies it at once.
                isForceRTL = data.optBoolean("enabled", false);
                SdkMgr.getInst().setPropInt("ENABLE_RTL", isForceRTL ? 1 :0);
                mSdkInstance.setRLTLayout(isForceRTL);
                mSdkInstance.changeGameLanguage((Activity)myCtx);
            } else if ("setSpwd".equalsIgnoreCase(methodId)) {
                mSdkInstance.setSecondPwd(mLoginCallback);
            } else if ("updateUserProfile".equalsIgnoreCase(methodId)) {
                mSdkInstance.updateAgeInfo(mLoginCallback);
            } else if ("generateMigrateCode".equalsIgnoreCase(methodId)) {
                //游戏调用登录接口，仅为了获取 code
                mSdkInstance.generateMigrateCode(new MpayLoginCallback() {
                    @Override
                    public void onLoginSuccess(User user) {
                        UniSdkUtils.i(TAG, "generateMigrateCode-onLoginSuccess: " + user);
                    }

                    @Override
                    public void onFailure(int code, String msg, int minorStatus) {
                        UniSdkUtils.e(TAG, "generateMigrateCode-onFailure: " + code+"/"+msg);
                    }

                    @Override
                    public void onUserLogout() {
                        UniSdkUtils.i(TAG, "generateMigrateCode-onUserLogout");
                    }

                    @Override
                    public void onFinish(String json) {
                        UniSdkUtils.i(TAG, "generateMigrateCode-onFinish: " + json);
                    }

                    @Override
                    public void onScanFinish(int code, String message) {
                        UniSdkUtils.i(TAG, "generateMigrateCode-onScanFinish");
                    }

                    @Override
                    public void onDialogFinish(User user) {
                        UniSdkUtils.i(TAG, "generateMigrateCode-onDialogFinish: " + user);
                    }

                });

            } else if ("getSupportLoginChannels".equalsIgnoreCase(methodId) || "getAllLoginTypes".equalsIgnoreCase(methodId)) {
                // Converts each supported type to its unified name, in ascending type order
                // because the set is a TreeSet. A type without a name comes back as "unlogin".
                mSdkInstance.getSupportChannels(new Callback<TreeSet<Integer>>() {
                    @Override
                    public void onFinish(TreeSet<Integer> result) {
                        UniSdkUtils.i(TAG, "getSupportLoginChannels: " + result);
                        try {
                            JSONArray resList = new JSONArray();
                            for (Integer item : result) {
                                String authNameValue = getUniAuthTypeName(item);
                                resList.put(authNameValue);
                            }
                            data.putOpt("result", resList);
                            extendFuncCall(data.toString());
                        } catch (Exception ignored) {
                        }
                    }
                });
            } else if ("getThirdPartyCredentials".equalsIgnoreCase(methodId)) {
                // Passing no callback makes the result go back to the game through extendFuncCall.
                getThirdPartyCredentials(data, null);
            } else if ("isThirdPartyAuthValid".equalsIgnoreCase(methodId)) {
                isThirdPartyAuthValid(data);
            } else if ("guestBind".equals(methodId)) {
                guestBind();
            } else if ("guestLogin".equals(methodId)) {
                // CLEAR_GUEST_WHEN_LOGOUT 1 always starts a new guest. Otherwise type 1, the guest
                // type, resumes the existing guest account.
                if (getPropInt("CLEAR_GUEST_WHEN_LOGOUT", 0) == 1) {
                    mSdkInstance.loginNewGuest(mLoginCallback);
                } else {
                    mSdkInstance.channelLogin(1, mLoginCallback);
                }
            } else if ("unBind".equals(methodId) || "guestUnbind".equals(methodId)) {
                unBind();
            } else if ("shouldAutoLogin".equals(methodId)) {
                mSdkInstance.shouldAutoLogin(new CheckAutoLoginCallback() {
                    @Override
                    public void shouldAutoLogin(boolean hasLogin) {
                        UniSdkUtils.i(TAG, "shouldAutoLogin: " + hasLogin);

                        try {
                            data.putOpt("result", hasLogin);
                            extendFuncCall(data.toString());
                        } catch (Exception ignored) {
                        }
                    }
                });
            } else if ("getLastLoginType".equals(methodId)) {
                // Replies with the unified name and logs both the raw value and the name.
                int lastLoginType = mSdkInstance.getLastLoginType();
                String authNameValue = getUniAuthTypeName(lastLoginType);
                data.putOpt("result", authNameValue);
                extendFuncCall(data.toString());

                JSONObject loginInfo = new JSONObject();
                loginInfo.put("lastTypeValue", lastLoginType);
                loginInfo.put("lastTypeName", authNameValue);

                saveClientLog("func", "getLastLoginType",
                        "step", "getLastLoginTypeDone",
                        "rawInfo", loginInfo.toString());
            } else if ("openFeedback".equals(methodId)) {
                mSdkInstance.openFeedback(new FeedbackCallback() {
                    @Override
                    public void onSuccess() {
                        UniSdkUtils.i(TAG, "onSuccess");
                        try {
                            data.putOpt("result", true);
                            extendFuncCall(data.toString());
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailure() {
                        UniSdkUtils.e(TAG, "onFailure");

                        try {
                            data.putOpt("result", false);
                            extendFuncCall(data.toString());
                        } catch (Exception ignored) {
                        }
                    }
                });
            } else if ("uploadEmail".equals(methodId)) {
                // Runs in an AsyncTask because uploadEmail returns its result synchronously.
                new UploadEmailTask(this).execute(data);
            } else if ("loginNewGuest".equals(methodId)) {
                mSdkInstance.loginNewGuest(mLoginCallback);
            } else if ("setSkin".equals(methodId)) {
                // With no path given, SKIN_TYPE is reapplied; an empty result changes nothing.
                String path = data.optString("path", getPropStr("SKIN_TYPE"));
                UniSdkUtils.i(TAG, "set skin: " + path);
                if (!TextUtils.isEmpty(path)) {
                    mSdkInstance.setSkinPath(path);
                }
            } else if ("enablePermissionRetry".equals(methodId)) {
                boolean shouldRetry = data.optBoolean("shouldRetry");
                mSdkInstance.enablePermissionRetry(shouldRetry);
            } else if ("enableSaveImageData".equals(methodId)) {
                boolean enableSaveImage = data.optBoolean("enable");
                mSdkInstance.enableSaveImageData(enableSaveImage);
            } else if ("getCurrentUser".equals(methodId)) {
                User user = mSdkInstance.getCurrentUser();
                processCurrentUser(user, data);
            } else if ("presentUserCenter".equals(methodId)) {
                // This branch and presentUserCenterDynamicEntry behave the same way; both pass the
                // key to presentUserCenter.
                String key = data.optString("key");
                presentUserCenter(key);
            } else if ("presentUserCenterDynamicEntry".equals(methodId)) {
                String key = data.optString("key");
                presentUserCenter(key);
            } else if ("setGameRegion".equals(methodId)) {
                String isoCode = data.optString("isoCode");
                mSdkInstance.setGameRegionISOCode(isoCode);
            } else if ("refreshUser".equals(methodId)) {
                // Success and failure both reply through processCurrentUser, with result true or
                // false. A logout reported here resets the common properties and calls logoutDone,
                // but does not reset the minor status.
                mSdkInstance.refresh(new RefreshCallback() {
                    @Override
                    public void onSuccess(User user) {
                        UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onSuccess");
                        processCurrentUser(user, data);
                    }

                    @Override
                    public void onFailure() {
                        UniSdkUtils.w(TAG, getClass().getSimpleName() + "-onFailure");
                        processCurrentUser(null, data);
                    }

                    @Override
                    public void onLogout() {
                        UniSdkUtils.i(TAG, getClass().getSimpleName() + "-onLogout");

                        resetCommonProp();
                        logoutDone(0);

                        saveClientLog("func", "RefreshCallback.onUserLogout",
                                "step", "logoutDone");
                    }
                });
            } else if ("updateConfig".equals(methodId)) {
                // Same rebuild as in the setLanguage branch, including the sticky hide flags and
                // the area-based default host.
                String  newGameId = data.optString("gameId", mGameConfig.gameId),
                        newHost = data.optString("host", isPublishAreaChanged ? GameConfig.getDefaultDomain(publishArea): mGameConfig.host),
                        newAppChannel = data.optString("appChannel", mGameConfig.appChannel);
                boolean newDebug = data.optBoolean("debug", mGameConfig.debug),
                        newHideBtn = data.optBoolean(HIDE_LOGIN_CLOSE_BUTTON, false) || mGameConfig.isHiddenCloseBtn(),
                        newHideRegisterBirthdayBtn = data.optBoolean(HIDE_REGISTER_BIRTHDAY_CLOSE_BUTTON, false) || mGameConfig.isHiddenRegisterBirthdayCloseBtn();
                String mJfGameId = getPropStr("JF_GAMEID");
                Set<Integer> forbidChannels = mGameConfig.forbidChannels;
                mGameConfig = new GameConfig(newGameId, newAppChannel, newHost, currentGameLanguage, newDebug);
                mGameConfig.forbidChannels = forbidChannels;
                mGameConfig.setJfGameId(mJfGameId);
                mGameConfig.setHiddenCloseBtn(newHideBtn);
                mGameConfig.setHiddenRegisterBirthdayCloseBtn(newHideRegisterBirthdayBtn);
                UniSdkUtils.i(TAG, "hide_login_close_button: " + newHideBtn);
                UniSdkUtils.i(TAG, "host: " + newHost);
                mSdkInstance.setLanguage(currentGameLanguage);
                mSdkInstance.updateConfig(mGameConfig);
            } else if ("setForbidChannels".equals(methodId)) {
                // Reads "channels" first and falls back to "FORBID_CHANNELS"; if both are missing
                // or empty, the command returns without changes. Unknown names map to 0 and are
                // kept. For example, ["facebook", "", "x"] gives [4, null, 0], is filtered to [4,
                // 0] and sorted to [0, 4].
                JSONArray newForbidChannels = data.optJSONArray("channels");
                if (newForbidChannels == null || newForbidChannels.length() == 0) {
                    newForbidChannels = data.optJSONArray("FORBID_CHANNELS");
                    if (newForbidChannels == null || newForbidChannels.length() == 0) {
                        UniSdkUtils.w(TAG, "please pass channels");
                        return;
                    }
                }
                Integer[] forbidChannels = new Integer[newForbidChannels.length()];
                for (int i = 0; i != newForbidChannels.length(); ++i) {
                    String ch = newForbidChannels.optString(i);
                    if (!TextUtils.isEmpty(ch)) {
                        int type = getMpayLoginType(ch);
                        forbidChannels[i] = type;
                        UniSdkUtils.i(TAG, type+":"+ch);
                    }
                }
                // An empty name leaves its slot null; it is dropped before the sort.
                forbidChannels = Arrays.stream(forbidChannels).filter(Objects::nonNull).toArray(Integer[]::new);
                Arrays.sort(forbidChannels);
                UniSdkUtils.i(TAG, ""+Arrays.toString(forbidChannels));

                String jfGameId = getPropStr("JF_GAMEID");
                mGameConfig.setJfGameId(jfGameId);
                mGameConfig.setForbidChannels(forbidChannels);
                mSdkInstance.updateConfig(mGameConfig);
            } else if ("setSoundVolume".equals(methodId)) {
                // The volume is parsed from a string so numbers and numeric strings both work;
                // text that cannot be parsed, such as "loud", uses 1.0.
                String str = data.optString("volume", "1");
                try {
                    float volume = Float.parseFloat(str);
                    mSdkInstance.setSoundVolume(volume);
                } catch (Exception e) {
                    mSdkInstance.setSoundVolume(1f);
                }
            } else if ("hideLoginCloseButton".equals(methodId)) {
                // Changes the current config in place; this command has no way to clear the flag.
                String jfGameId = getPropStr("JF_GAMEID");
                mGameConfig.setJfGameId(jfGameId);
                mGameConfig.setHiddenCloseBtn(true);
                UniSdkUtils.i(TAG, "hide_login_close_button: " + true);
                mSdkInstance.updateConfig(mGameConfig);
            } else if ("hideRegisterBirthdayCloseButton".equals(methodId)) {
                data.optBoolean("hidden", true);
                String jfGameId = getPropStr("JF_GAMEID");

                mGameConfig.setJfGameId(jfGameId);
                // The flag is always set to true whatever the request holds.
                mGameConfig.setHiddenRegisterBirthdayCloseBtn(true);
                UniSdkUtils.i(TAG, "hideRegisterBirthdayCloseButton:" + true);
                mSdkInstance.updateConfig(mGameConfig);
            } else if ("needTransferPNGuest".equals(methodId)) {
                // The SDK's result string is parsed and wrapped in a success envelope. If it is
                // not valid JSON, the exception is caught and the game gets no reply.
                mSdkInstance.needTransferPNGuest((Activity) myCtx, new Callback<String>() {
                    @Override
                    public void onFinish(String result) {
                        UniSdkUtils.i(TAG, "needTransferPNGuest:"+result);
                        try {
                            JSONObject mJsonObject = null;
                            mJsonObject = new JSONObject();
                            JSONObject resultJsonObject = new JSONObject(result);
                            mJsonObject.put("methodId", methodId);
                            mJsonObject.put("errorCode", 0);
                            mJsonObject.put("errorMsg", "success");
                            mJsonObject.put("respCode", 0);
                            mJsonObject.put("respMsg", "success");
                            mJsonObject.put("result", resultJsonObject);

                            extendFuncCall(mJsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if ("transferPNGuest".equals(methodId)) {
                // Uses the login callback so a completed transfer goes through onLoginSuccess.
                mSdkInstance.transferPNGuest((Activity) myCtx, mLoginCallback);
            } else if ("openLVU".equals(methodId)) {
                try {
                    // The order comes from the request's orderInfo, with "{}" as the default. If
                    // the check passes, JfGas creates the order on SdkMgr's instance; if it fails,
                    // the order is finished with status 3 through checkOrderDone.
                    final OrderInfo info = OrderInfo.jsonStr2Obj(data.optString("orderInfo", "{}"));
                    mSdkInstance.openLVU(new OnLVUCallback() {
                        @Override
                        public void onSuccess(String region, String id) {
                            // 成功
                            UniSdkUtils.i(TAG, "openLVU[onSuccess]:start to creatOrder");
                            JfGas mJfGas = new JfGas((SdkBase) SdkMgr.getInst());
                            mJfGas.createOrder(info, null);
                        }

                        @Override
                        public void onFailed(int code, String errMsg) {
                            // 失败
                            UniSdkUtils.i(TAG, "openLVU: failed");
                            info.setOrderStatus(3);
                            info.setOrderErrReason("need set birthday");
                            checkOrderDone(info);
                        }
                    });
                } catch (Throwable e) {
                }
            } else if ("registerBirthday".equals(methodId)) {
                try {
                    // On success, the region and minor status are taken from the SDK's JSON
                    // result, falling back to the callback's region if parsing fails. The reply
                    // embeds the parsed result, so a non-JSON result updates the region but sends
                    // no reply.
                    OnCPTCallback callBack = new OnCPTCallback() {
                        @Override
                        public void onSuccess(String birthDay, String iso_code, String result) {
                            UniSdkUtils.i(TAG, "registerBirthday[onSuccess]:" + result);
                            String isoCode = iso_code;
                            int minorStatus = 300;
                            try {
                                JSONObject userJson = new JSONObject(result);
                                isoCode = userJson.optString("iso_code", iso_code);
                                minorStatus = userJson.optInt("minor_status", 300);
                                SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, isoCode);
                                SdkMgr.getInst().setPropStr(MINOR_STATUS, String.valueOf(minorStatus));
                            } catch (Exception e) {
                                SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, iso_code);
                            }
                            try {
                                JSONObject resultJsonObject = new JSONObject(result);
                                JSONObject mJsonObject = new JSONObject();
                                mJsonObject.put("methodId", methodId);
                                mJsonObject.put("errorCode", 0);
                                mJsonObject.put("errorMsg", "success");
                                mJsonObject.put("respCode", 0);
                                mJsonObject.put("respMsg", "success");
                                mJsonObject.put("result", resultJsonObject);
                                extendFuncCall(mJsonObject.toString());
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onSuccess(int hasAge) {
                        }

                        @Override
                        public void onFailed(int code, String errMsg) {
                            UniSdkUtils.i(TAG, "registerBirthday: failed");
                            try {
                                JSONObject mJsonObject = new JSONObject();
                                mJsonObject.put("methodId", methodId);

                                JSONObject resultJsonObject = new JSONObject();
                                // The failure reply carries the currently stored region and minor
                                // status so the game can still see the user's state.
                                resultJsonObject.put("iso_code", SdkMgr.getInst().getPropStr(MINOR_ISO_CODE, ""));
                                resultJsonObject.put("minor_status", SdkMgr.getInst().getPropInt(MINOR_STATUS, 300));

                                mJsonObject.put("result", resultJsonObject);
                                mJsonObject.put("errorCode", code);
                                mJsonObject.put("errorMsg", errMsg);
                                mJsonObject.put("respCode", 0);
                                mJsonObject.put("respMsg", "success");
                                extendFuncCall(mJsonObject.toString());
                            } catch (Exception e) {
                            }
                        }
                    };
                    // The birthday screen opens only for minor status 300 or 301, with 300 as the
                    // default when unset. Any other value, such as the 102 set when login starts,
                    // fails at once with code 1.
                    int minorStatus = SdkMgr.getInst().getPropInt(MINOR_STATUS, 300);
                    if (minorStatus == 300 || minorStatus == 301) {
                        mSdkInstance.openCPT(callBack);
                    } else {
                        callBack.onFailed(1, "You have registered birthday!");
                    }
                } catch (Throwable e) {
                }
            } else if ("registerBirthdayForPay".equalsIgnoreCase(methodId)) {
                // The region must be set before the screen opens so the SDK evaluates the age for
                // that region.
                String isoCode = data.optString("region", "");
                mSdkInstance.setGameRegion(isoCode);
                OnCPTCallback callBack = new OnCPTCallback() {
                    @Override
                    public void onSuccess(String birthDay, String iso_code, String result) {
                        UniSdkUtils.i(TAG, "registerBirthdayForPay[onSuccess]:"+result);
                            // The full-result success is forwarded as hasAge 1, so both success
                            // paths reply with has_age true.
                            onSuccess(1);
                    }

                    @Override
                    public void onSuccess(int hasAge) {
                        UniSdkUtils.i(TAG, "registerBirthdayForPay[onSuccess]:"+hasAge);
                        try {
                            JSONObject mJsonObject = new JSONObject();
                            mJsonObject.put("methodId", methodId);
                            mJsonObject.put("errorCode", 0);
                            mJsonObject.put("errorMsg", "success");
                            mJsonObject.put("respCode", 0);
                            mJsonObject.put("respMsg", "success");

                            JSONObject resultJsonObject = null;
                            try {
                                resultJsonObject = new JSONObject();
                                resultJsonObject.put("has_age", hasAge == 1);
                            } catch (JSONException ignored) {
                            }

                            mJsonObject.put("result", resultJsonObject);
                            extendFuncCall(mJsonObject.toString());
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailed(int code, String errMsg) {
                        UniSdkUtils.i(TAG, "registerBirthdayForPay: failed");
                        try {
                            JSONObject mJsonObject = new JSONObject();
                            mJsonObject.put("methodId", methodId);
                            JSONObject resultJsonObject = null;
                            try {
                                resultJsonObject = new JSONObject();
                                resultJsonObject.put("has_age", false);
                            } catch (JSONException e) {
                            }
                            mJsonObject.put("result", resultJsonObject);
                            mJsonObject.put("errorCode", code);
                            mJsonObject.put("errorMsg", errMsg);
                            mJsonObject.put("respCode", 0);
                            mJsonObject.put("respMsg", "success");
                            extendFuncCall(mJsonObject.toString());
                        } catch (Exception e) {
                        }
                    }
                };
                mSdkInstance.openCPTByPay(callBack);
            } else if ("showAASDialog".equals(methodId)) {
                String message = data.optString("message", "");
                String extra = data.optString("extra", "");
                showAASDialog(message, extra);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns whatever the SDK reports for showing the dialog. Link callbacks do nothing except
     * the rules link: a non-empty rule opens a second dialog showing the extra text. The buttons
     * close the dialog without further action.
     */
    protected boolean showAASDialog(final String mess, final String extra) {
        UniSdkUtils.d(TAG, "showAASDialog enter");
        UniSdkUtils.d(TAG, "showAASDialog message:" + mess + ", extra:" + extra);

        return mSdkInstance.showAASDialog(null, mess, new OnSpanClickListener() {
            @Override
            public void onOpenProtocol(String groupCode, String userAction, String action) {
            }

            @Override
            public boolean onOutLinkClicked(String action, String category, String extra) {
                return false;
            }

            @Override
            public void onRealnameClicked() {
            }

            @Override
            public void onUrsRealnameClicked(String loginName) {
            }

            @Override
            public void onFFRulesClicked(String ffRule) {
                if (TextUtils.isEmpty(ffRule)) {
                    UniSdkUtils.d(TAG, "aasFfRule empty");
                    return;
                }

                mSdkInstance.showAASDialog(null, extra,
                        null, null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }, null, null);
            }
        }, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }, null, null);
    }

    /**
     * An empty key falls back to the full user center. Otherwise the minor status is pushed and
     * the page for that key opens. An exception is reported to CenterCallback.onFailure, which
     * does nothing.
     */
    private void presentUserCenter(String key) {
        UniSdkUtils.i(TAG, "presentUserCenter key:" + key);
        if (TextUtils.isEmpty(key)) {
            openManager();
        } else {
            try {
                int minorStatus = SdkMgr.getInst().getPropInt(MINOR_STATUS, 300);
                mSdkInstance.updateMinorStatus(minorStatus);

                mSdkInstance.presentUserCenterFromViewController(key, mCenterCallback);

                saveClientLog("func", "openManager",
                        "step", "open_manager_start",
                        "key", key);
            } catch (Exception e) {
                e.printStackTrace();
                mCenterCallback.onFailure(1005, e.getMessage(), 102);
            }
        }
    }

    /**
     * Adds the user's fields to the request and replies once, with result false for a null user.
     * It also overwrites the cached bound types used by isBinded. For example, boundTypes [1, 4]
     * produce "2,4" and "guest,facebook".
     */
    private void processCurrentUser(User user, JSONObject data) {
        try {
            data.putOpt("result", user != null);
            if (user != null) {
                data.putOpt("uid", user.uid);
                data.putOpt("token", user.token);
                data.putOpt("deviceId", user.deviceId);
                data.putOpt("security_email", user.securityEmail);
                data.putOpt("authType", getUniAuthType(user.loginType));
                data.putOpt("authName", getUniAuthTypeName(user.loginType));

                mBoundTypes = new int[user.boundTypes.length];
                mBoundTypeNames = new String[user.boundTypes.length];
                for (int i = 0; i != user.boundTypes.length; ++i) {
                    mBoundTypes[i] = getUniAuthType(user.boundTypes[i]);
                    mBoundTypeNames[i] = getUniAuthTypeName(user.boundTypes[i]);
                }
                StringBuilder boundTypesBuilder = new StringBuilder();
                for (int type : mBoundTypes) {
                    if (boundTypesBuilder.length() > 0) {
                        boundTypesBuilder.append(",");
                    }
                    boundTypesBuilder.append(type);
                }
                data.putOpt("boundTypes", boundTypesBuilder.toString());
                StringBuilder boundNamesBuilder = new StringBuilder();
                for (String n : mBoundTypeNames) {
                    if (boundNamesBuilder.length() > 0) {
                        boundNamesBuilder.append(",");
                    }
                    boundNamesBuilder.append(n);
                }
                data.putOpt("boundNames", boundNamesBuilder.toString());
            }
            extendFuncCall(data.toString());
        } catch (Exception ignored) {
        }
    }

    // 获取第三方渠道凭证的回调
    public interface UniThirdPartyCredentialsCallback{
        /**
         * Called only on success, with the uid and credential string; failures never reach it.
         */
        void callback(String uid, String result);
    }
    /**
     * The channel comes from the request's AUTH_CHANNEL, defaulting to linegame (type 10). On
     * failure the game always gets a reply, even when a callback was given: codes 202 to 205 pass
     * through and any other becomes 201, so 500 gives 201. On success, a callback replaces the
     * reply.
     */
    private void getThirdPartyCredentials(final JSONObject data, final UniThirdPartyCredentialsCallback callback) {
        int loginType = getMpayLoginType(data.optString("AUTH_CHANNEL", LINEGAME));
        UniSdkUtils.d(TAG, "getThirdPartyCredentials loginType:"+loginType);
        mSdkInstance.getThirdPartyCredentials(loginType, new SyncApiAuthCallback() {
            @Override
            public void onFailure(int code) {
                UniSdkUtils.d(TAG, "getThirdPartyCredentials onFailure code:"+code);
                int uniSdkCode = 201;
                switch (code) {
                    case 202:
                        uniSdkCode = 202;
                        break;
                    case 203:
                        uniSdkCode = 203;
                        break;
                    case 204:
                        uniSdkCode = 204;
                        break;
                    case 205:
                        uniSdkCode = 205;
                        break;
                }
                try {
                    data.putOpt("code", uniSdkCode);
                } catch (JSONException e){
                    UniSdkUtils.d(TAG, "getThirdPartyCredentials JSONException:"+e.getMessage());
                }
                extendFuncCall(data.toString());
            }

            @Override
            public void onSuccess(String uid, String result, Set<String> grantedPermissions) {
                UniSdkUtils.d(TAG, "getThirdPartyCredentials onSuccess uid:"+uid);
                if (callback == null) {
                    try {
                        data.putOpt("uid", uid);
                        data.putOpt("result", result);
                        data.putOpt("token", result);
                        // The permissions key is added only when the SDK reports at least one
                        // granted permission.
                        if (grantedPermissions != null && !grantedPermissions.isEmpty()) {
                            JSONArray array = new JSONArray(grantedPermissions);
                            data.putOpt("permissions", array);
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.d(TAG, "getThirdPartyCredentials JSONException:" + e.getMessage());
                    }
                    extendFuncCall(data.toString());
                } else {
                    callback.callback(uid, result);
                }
            }
        });
    }

    /**
     * Statuses 301 to 304 pass through and any other becomes 300, so 0 gives 300; isValid is
     * copied unchanged.
     */
    private void isThirdPartyAuthValid(final JSONObject data) {
        int loginType = getMpayLoginType(data.optString("AUTH_CHANNEL", LINEGAME));
        UniSdkUtils.d(TAG, "isThirdPartyAuthValid loginType:"+loginType);
        mSdkInstance.isThirdPartyAuthValid(loginType, new CheckApiAuthCallback() {
            @Override
            public void isAuthValid(int status, boolean isValid) {
                UniSdkUtils.d(TAG, "isThirdPartyAuthValid status:"+status+",isValid:"+isValid);
                int uniSdkCode = 300;
                switch (status) {
                    case 301:
                        uniSdkCode = 301;
                        break;
                    case 302:
                        uniSdkCode = 302;
                        break;
                    case 303:
                        uniSdkCode = 303;
                        break;
                    case 304:
                        uniSdkCode = 304;
                        break;
                }
                try {
                    data.putOpt("status", uniSdkCode);
                    data.putOpt("isValid", isValid);
                } catch (JSONException e){
                    UniSdkUtils.d(TAG, "isThirdPartyAuthValid JSONException:"+e.getMessage());
                }
                extendFuncCall(data.toString());
            }
        });
    }

    @Override
    public void share(final ShareInfo shareInfo) {
        UniSdkUtils.i(TAG, "share: " + ShareInfo.obj2JsonStr(shareInfo));

        switch (shareInfo.getShareChannel()) {
            case 108:
            case 115:
            case 116:
            case 307:
                if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
                    loginSdkInstMap.get(FACEBOOK_SDK).share(shareInfo);
                } else {
                    UniSdkUtils.w(TAG, "没有打包facebook sdk");
                }
                break;
            case 111:
            case 202:
            case 306:
                if (loginSdkInstMap.containsKey(TWITTER)) {
                    loginSdkInstMap.get(TWITTER).share(shareInfo);
                } else {
                    UniSdkUtils.w(TAG, "没有打包twitter sdk");
                }
                break;
            case 300:
                UniSdkUtils.d(TAG, "NT_SHARE_TYPE_LINE_GAME");
                if (sdkInstMap.containsKey(LINEGAME)) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("methodId", "getThirdPartyCredentials");
                    } catch (JSONException e) {
                    }

                    getThirdPartyCredentials(data, new UniThirdPartyCredentialsCallback() {
                        @Override
                        public void callback(String uid, String result) {
                            sdkInstMap.get(LINEGAME).share(shareInfo);
                        }
                    });
                } else {
                    UniSdkUtils.e(TAG, "no pack linegame");
                }
                break;
            case 114:
                if (loginSdkInstMap.containsKey(LINE)) {
                    loginSdkInstMap.get(LINE).share(shareInfo);
                } else {
                    UniSdkUtils.w(TAG, "没有打包line sdk");
                }
                break;
            case 110:
                if (sdkInstMap.containsKey(KAKAO)) {
                    sdkInstMap.get(KAKAO).share(shareInfo);
                } else {
                    UniSdkUtils.w(TAG, "没有打包kakao sdk");
                }
                break;
            default:
                UniSdkUtils.w(TAG, "没有设置分享渠道：shareInfo.setShareChannel");
                break;
        }
    }

    // google成就榜单接口
    @Override
    public void updateRank(final String id, final double rawScore) {
        // This method and the achievement and quest methods below only forward to the packaged
        // google entry; without it they do nothing.
        if (loginSdkInstMap.containsKey(GOOGLE)) {
            loginSdkInstMap.get(GOOGLE).updateRank(id, rawScore);
        }
    }

    @Override
    public void displayLeaderboard(final String id) {
        if (loginSdkInstMap.containsKey(GOOGLE)) {
            loginSdkInstMap.get(GOOGLE).displayLeaderboard(id);
        }
    }

    @Override
    public void displayAchievement() {
        if (loginSdkInstMap.containsKey(GOOGLE)) {
            loginSdkInstMap.get(GOOGLE).displayAchievement();
        }
    }

    @Override
    public void updateAchievement(String id, int progress) {
        if (loginSdkInstMap.containsKey(GOOGLE)) {
            loginSdkInstMap.get(GOOGLE).updateAchievement(id, progress);
        }

    }

    @Override
    public void updateEvent(final String id, final int exchangeAmount) {
        if (loginSdkInstMap.containsKey(GOOGLE)) {
            loginSdkInstMap.get(GOOGLE).updateEvent(id, exchangeAmount);
        }
    }

    @Override
    public void displayQuests(final int[] selectStates) {
        if (loginSdkInstMap.containsKey(GOOGLE)) {
            loginSdkInstMap.get(GOOGLE).displayQuests(selectStates);
        }
    }

    @Override
    public void queryFriendList() {
        UniSdkUtils.d(TAG, "queryFriendList");
        if (LINEGAME.equals(getPropStr("AUTH_CHANNEL", "facebook"))) {
            UniSdkUtils.e(TAG, "linegame queryFriendList");
            if (sdkInstMap.containsKey(LINEGAME)) {
                JSONObject data = new JSONObject();
                try {
                    data.put("methodId", "getThirdPartyCredentials");
                } catch (JSONException e) {
                }

                getThirdPartyCredentials(data, new UniThirdPartyCredentialsCallback() {
                    @Override
                    public void callback(String uid, String result) {
                        sdkInstMap.get(LINEGAME).queryFriendList();
                    }
                });
            } else {
                UniSdkUtils.e(TAG, "no pack linegame");
            }
        } else if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
            UniSdkUtils.e(TAG, "fb queryFriendList");
            loginSdkInstMap.get(FACEBOOK_SDK).queryFriendList();
        }
    }

    // 游戏登陆用户的好友中，也在玩此游戏的好友数据
    @Override
    public void queryFriendListInGame() {
        // Same routing as queryFriendList, ending in the in-game friend query of the chosen SDK.
        UniSdkUtils.d(TAG, "queryFriendListInGame");
        if (LINEGAME.equals(getPropStr("AUTH_CHANNEL", "facebook"))) {
            UniSdkUtils.e(TAG, "linegame queryFriendListInGame");
            if (sdkInstMap.containsKey(LINEGAME)) {
                JSONObject data = new JSONObject();
                try {
                    data.put("methodId", "getThirdPartyCredentials");
                } catch (JSONException e) {
                }

                getThirdPartyCredentials(data, new UniThirdPartyCredentialsCallback() {
                    @Override
                    public void callback(String uid, String result) {
                        UniSdkUtils.e(TAG, "getThirdPartyCredentials, result:["+uid+"]");
                        sdkInstMap.get(LINEGAME).queryFriendListInGame();
                    }
                });
            } else {
                UniSdkUtils.e(TAG, "no pack linegame");
            }
        } else if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
            UniSdkUtils.e(TAG, "fb queryFriendListInGame");
            loginSdkInstMap.get(FACEBOOK_SDK).queryFriendListInGame();
        }
    }

    @Override
    public void queryAvailablesInvitees() {
        // Only facebook_sdk provides invitees; without it nothing happens.
        if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
            loginSdkInstMap.get(FACEBOOK_SDK).queryAvailablesInvitees();
        }
    }

    @Override
    public void queryMyAccount() {
        // Same routing as queryFriendList, ending in the account query of the chosen SDK.
        UniSdkUtils.d(TAG, "queryMyAccount");
        if (LINEGAME.equals(getPropStr("AUTH_CHANNEL", "facebook"))) {
            UniSdkUtils.e(TAG, "linegame queryMyAccount");
            if (sdkInstMap.containsKey(LINEGAME)) {
                JSONObject data = new JSONObject();
                try {
                    data.put("methodId", "getThirdPartyCredentials");
                } catch (JSONException e) {
                }

                getThirdPartyCredentials(data, new UniThirdPartyCredentialsCallback() {
                    @Override
                    public void callback(String uid, String result) {
                        sdkInstMap.get(LINEGAME).queryMyAccount();
                    }
                });
            } else {
                UniSdkUtils.e(TAG, "no pack linegame");
            }
        } else if (loginSdkInstMap.containsKey(FACEBOOK_SDK)) {
            UniSdkUtils.e(TAG, "fb queryMyAccount");
            loginSdkInstMap.get(FACEBOOK_SDK).queryMyAccount();
        }
    }

    public void queryRank(QueryRankInfo rankInfo) {
    }

    @Override
    public int DRPF(String inJsonObject) {
        return super.DRPF(inJsonObject);
    }

    /**
     * Arguments are read as key, value pairs, and a trailing key without a value is ignored.
     * putOpt skips null values, so ("a", "1", "b", null) gives {"a":"1"}. Errors are only logged
     * so logging never disturbs the caller.
     */
    private void saveClientLog(String... params){
        final JSONObject obj = new JSONObject();
        try {
            if(params != null && 1<params.length){
                for(int i=0; i<params.length-1; i+=2){
                    obj.putOpt(params[i], params[i+1]);
                }
            }
            super.saveClientLog(null, obj.toString());
        } catch (final Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
    }

    /**
     * An empty name reads AUTH_CHANNEL, defaulting to "guest" and so to 1. Matching is exact and
     * case-sensitive. "google" and "native" both give 3, and an unknown name such as "Google"
     * gives 0.
     */
    private int getMpayLoginType(String loginChannel) {
        if(TextUtils.isEmpty(loginChannel)) {
            loginChannel = getPropStr("AUTH_CHANNEL", "guest");
        }
        if (GOOGLE.equals(loginChannel) || "native".equals(loginChannel)) {//谷歌，就是本地
            return 3;
        } else if ("facebook".equals(loginChannel)) {//facebook
            return 4;
        } else if (TWITTER.equals(loginChannel)) {//twitter
            return 5;
        } else if ("dmm".equals(loginChannel)) {
            return 6;
        } else if ("steam".equals(loginChannel)) {
            return 7;
        } else if (AMAZON.equals(loginChannel)){
            return 8;
        } else if (LINE.equals(loginChannel)){
            return 9;
        } else if (LINEGAME.equals(loginChannel)){
            return 10;
        } else if ("psn".equals(loginChannel)){
            return 11;
        } else if ("wechat".equals(loginChannel)){
            return 14;
        } else if ("nintendo".equals(loginChannel)){
            return 13;
        } else if ("vk".equals(loginChannel)){
            return 17;
        } else if (NT_AUTH_NAME_HUAWEI.equals(loginChannel)) {
            return 18;
        } else if(KAKAO.equals(loginChannel)) {
            return 19;
        } else if(NT_AUTH_NAME_NAVER.equals(loginChannel)) {
            return 20;
        } else if(NT_AUTH_NAME_HYDRA_EMAIL.equals(loginChannel)) {
            return 21;
        } else if("guest".equals(loginChannel)) {
            return 1;
        } else if(NT_AUTH_NAME_EMAIL.equals(loginChannel)) {
            return 22;
        } else if(NT_AUTH_NAME_TIKTOK.equals(loginChannel)) {
            return 23;
        } else if(NT_AUTH_NAME_DISCORD.equals(loginChannel)) {
            return 24;
        } else if(NT_AUTH_NAME_APPLE.equals(loginChannel)) {
            return 16;
        } else if(NT_AUTH_NAME_PASSPORT.equals(loginChannel)) {
            return 25;
        } else if(NT_AUTH_NAME_ENYI_PASSPORT.equals(loginChannel)) {
            return 28;
        } else if(NT_AUTH_NAME_LY_PASSPORT.equals(loginChannel)) {
            return 29;
        } else if(NT_AUTH_NAME_PN.equals(loginChannel)) {
            return 30;
        } else if(NT_AUTH_NAME_QRCODE.equals(loginChannel)) {
            return 40;
        } else {
            return 0;
        }
    }

    /**
     * From the SDK's bound types it stores the raw numbers in SAUTH_LOGIN_TYPE (only when
     * non-empty), the unified numbers in BOUND_TYPES and the names in BOUND_TYPES_NAME. For
     * example, [1, 10] gives "1,10", "2,19" and "guest,linegame". Then it records the login type,
     * nickname and security email.
     */
    private void setLoginType(User user) {
        if(user.boundTypes != null) {
            mBoundTypes = new int[user.boundTypes.length];
            mBoundTypeNames = new String[user.boundTypes.length];
            setPropStr("GLOBAL_BOUND_IDS", user.boundIds);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i != user.boundTypes.length; ++i) {
                mBoundTypes[i] = getUniAuthType(user.boundTypes[i]);
                mBoundTypeNames[i] = getUniAuthTypeName(user.boundTypes[i]);
                //export boundTypes
                builder.append(user.boundTypes[i]);
                if (i != user.boundTypes.length - 1) {
                    builder.append(",");
                }
            }
            //记录游戏后台类型
            String list = builder.toString();
            if (!TextUtils.isEmpty(list)) {
                setPropStr("SAUTH_LOGIN_TYPE",list);
            }
            StringBuilder boundTypesBuilder = new StringBuilder();
            for (int type : mBoundTypes) {
                if (boundTypesBuilder.length() > 0) {
                    boundTypesBuilder.append(",");
                }
                boundTypesBuilder.append(type);
            }
            setPropStr("BOUND_TYPES", boundTypesBuilder.toString());
            StringBuilder boundNamesBuilder = new StringBuilder();
            for (String n : mBoundTypeNames) {
                if (boundNamesBuilder.length() > 0) {
                    boundNamesBuilder.append(",");
                }
                boundNamesBuilder.append(n);
            }
            setPropStr("BOUND_TYPES_NAME", boundNamesBuilder.toString());
        }
        mLoginType = getUniAuthType(user.loginType);
        mLoginTypeName = getUniAuthTypeName(user.loginType);

        setPropStr("USR_NAME", user!=null ? user.nickName:null);

        // An empty security email stores flag 0 and an empty string, so the game can test the flag
        // alone.
        if (TextUtils.isEmpty(user.securityEmail)){
            setPropInt("SECURITY_EMAIL_SET", 0);
            setPropStr("SECURITY_EMAIL", "");
        } else {
            setPropInt("SECURITY_EMAIL_SET", 1);
            setPropStr("SECURITY_EMAIL", user.securityEmail);
        }
    }

    /**
     * Keeps the SDK's account id unless it is null or "0". In that case a linegame login checks
     * the auth and then fetches credentials, setting lineGameMid asynchronously, and other logins
     * clear it. The final log can run before those callbacks finish.
     */
    private void getLineGameUid() {
        UniSdkUtils.d(TAG, "getLineGameUid");
        lineGameMid = mSdkInstance.getLineGameAccount();
        if (lineGameMid == null || lineGameMid.equals("0")) {
            //line game
            if (LINEGAME.equalsIgnoreCase(getAuthTypeName())) {
                int loginType = getMpayLoginType(LINEGAME);
                UniSdkUtils.d(TAG, "getThirdPartyCredentials loginType:"+loginType);
                mSdkInstance.isThirdPartyAuthValid(loginType, new CheckApiAuthCallback() {
                    @Override
                    public void isAuthValid(int status, boolean isValid) {
                        if (isValid) {
                            mSdkInstance.getThirdPartyCredentials(loginType, new SyncApiAuthCallback() {
                                @Override
                                public void onSuccess(String uid, String result, Set<String> grantedPermissions) {
                                    UniSdkUtils.d(TAG, "getChannelUid by getThirdPartyCredentials onSuccess uid:" + uid);
                                    lineGameMid = uid;
                                }

                                @Override
                                public void onFailure(int code) {
                                    UniSdkUtils.d(TAG, "getChannelUid by getThirdPartyCredentials onFailure code:" + code);
                                }
                            });
                        } else {
                            UniSdkUtils.d(TAG, "getChannelUid by getThirdPartyCredentials onFailure code:" + status);
                        }
                    }
                });
            } else {
                lineGameMid = "";
            }
        }
        UniSdkUtils.d(TAG, "getLineGameUid mid:"+lineGameMid);
    }

    /**
     * False while no bound names are cached; otherwise an exact match against each cached name.
     */
    private boolean hasAuthTypeName(String authName) {
        if(mBoundTypeNames == null)
            return false;
        for(String bound : mBoundTypeNames) {
            if(bound.equals(authName))
                return true;
        }
        return false;
    }

    /**
     * Only google (3) and linegame (10) need a packaged library; every other type is treated as
     * available.
     */
    private boolean is3rdLibValid(int authType) {
        switch (authType) {
            case 3:
                return loginSdkInstMap.containsKey(GOOGLE);
            case 10:
                return sdkInstMap.containsKey(LINEGAME);
            default:
                return true;
        }
    }

    /**
     * Clears the nickname in addition to the base class's common properties.
     */
    private void resetProp() {
        setPropStr("USR_NAME", null);
        resetCommonProp();
    }

    /**
     * Turns SDK traces into a client-log record when content exists, then into a DRPF event when
     * UNISDK_DRPF_PROJECT is set. With null content the raw_info key is left out, since org.json
     * drops null values.
     */
    private class MonitorCallback implements Monitor.Callback{
        @Override
        public void onTrace(String monitorToken, int code, JSONObject content) {
            UniSdkUtils.i(TAG, "onTrace:" + monitorToken + ", status:" + code + ", content:" + content);
            if (null != content) {
                saveClientLog(
                        "func", "channel_login_flow",
                        "step", "channel_login_flow",
                        "raw_info", content.toString()
                );
            }

            final String project =
                    SdkMgr.getInst().getPropStr("UNISDK_DRPF_PROJECT");
            if (TextUtils.isEmpty(project)) {
                UniSdkUtils.i(TAG, "project is null");
                return;
            }
            JSONObject dataObj = new JSONObject();
            try {
                dataObj.put("project", project);
                dataObj.put("source", "netease_global");
                dataObj.put("type", "unisdk_" + monitorToken);
                dataObj.put("raw_info", content);//原始日志
                SdkMgr.getInst().DRPF(dataObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTraceUserAction(String actionToken, JSONObject content) {
            UniSdkUtils.i(TAG, "onTrace:" + actionToken + ", content:" + content);
            if (TextUtils.isEmpty(actionToken)) {
                return;
            }
            if (actionToken.startsWith("child_protect")) {
                if (null == content) {
                    return;
                }
                saveClientLog(
                        "func", "child_protect_netease_global",
                        "step", "child_protect_netease_global",
                        "raw_info", content.toString()
                );
            }
        }
    }

    /**
     * Copies the SDK's silent protocol mode into PROTOCOL_SILENT_MODE after each login or bind
     * result.
     */
    private void updateProtocolSilentMode() {
        SdkMgr.getInst().setPropInt("PROTOCOL_SILENT_MODE", mSdkInstance.isProtocolSilentMode() ? 1 : 0);
    }

    /**
     * 解绑第三方回调
     */
    private class UniUnbindCallback implements UnBindCallback {
        @Override
        public void onSuccess(User user) {
            UniSdkUtils.i(TAG, "UnBindCallback-onSuccess: " + user);
            if (user != null) {
                UniSdkUtils.i(TAG, String.format(Locale.US, "UnBindCallback-onSuccess, thread=%d, uid=%s, devId=%s",
                        Thread.currentThread().getId(), user.uid, user.deviceId));
            }
            didBind(user);
        }

        @Override
        public void onFailure(int code, String msg) {
            UniSdkUtils.w(TAG, String.format(Locale.US, "UnBindCallback-onFailure, code=%d, msg=%s", code, msg));
            saveClientLog("func", "UnBindCallback.onFailure",
                    "step", "loginDone",
                    "raw_code", code+"",
                    "raw_msg", msg);
        }

        @Override
        public void onLogout() {
            UniSdkUtils.w(TAG, "onLogout");
            resetGameLanguage();
            resetProp();
            logoutDone(0);
            saveClientLog("func", "UnBindCallback.onUserLogout",
                    "step", "logoutDone");
        }
    }

    /**
     * 绑定第三方回调
     */
    private class SingleBindCallback implements MpayBindCallback {
        @Override
        public void onBindSuccess(User user) {
            UniSdkUtils.i(TAG, this.getClass().getSimpleName() + ": " + user);
            updateProtocolSilentMode();
            if (user != null) {
                UniSdkUtils.i(TAG, String.format(Locale.US, this.getClass().getSimpleName()+"-onBindSuccess, thread=%d, uid=%s, devId=%s",
                        Thread.currentThread().getId(), user.uid, user.deviceId));
            }
            didBind(user);
        }

        @Override
        public void onFailure(int code, String msg) {
            UniSdkUtils.w(TAG, String.format(Locale.US, this.getClass().getSimpleName()+"-onFailure, code=%d, msg=%s", code, msg));
            updateProtocolSilentMode();
        }

        @Override
        public void onUserLogout() {
            UniSdkUtils.i(TAG, this.getClass().getSimpleName() + "-onUserLogout");
            resetProp();
            logoutDone(0);
            saveClientLog("func", "MpayBindCallback.onUserLogout",
                    "step", "logoutDone");
        }
    }

    /**
     * 登陆回调业务实现 LoginCallback
     */
    private class LoginCallback implements MpayLoginCallback {
        @Override
        public void onLoginSuccess(User user) {
            updateProtocolSilentMode();
            resetGameLanguage();

            String msg = String.format(Locale.US, this.getClass().getSimpleName()+"-onLoginSuccess, uid=%s, devId=%s",
                    user.uid, user.deviceId);
            UniSdkUtils.i(TAG, msg);

            String extra = (", boundTypes=" + Arrays.toString(user.boundTypes) +
                    ", loginType=" + user.loginType);
            UniSdkUtils.i(TAG, "onLoginSuccess" + extra);

            setPropStr("UIN", user.uid);
            setPropStr("SESSION", user.token);
            setPropStr("DEVICE_ID", user.deviceId);
            setLoginType(user);
            setPropInt("LOGIN_STAT", 1);

            setPropInt(MINOR_STATUS, user.minorStatus);
            SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, user.region);

            setJFSauth("deviceid", user.deviceId, false);
            getLineGameUid();

            saveClientLog("func", "MpayLoginCallback.onLoginResult",
                    "step", "loginDone",
                    "unisdk_code", "0",
                    "raw_code", "onLoginSuccess",
                    "raw_msg", msg + extra);
            loginDone(0);
        }

        /**
         * The minor status and region are updated only for a non-null user. didBind returns early
         * for null, so closing the dialog without a user sends no loginDone.
         */
        @Override
        public void onDialogFinish(User user) {
            updateProtocolSilentMode();
            UniSdkUtils.i(TAG, this.getClass().getSimpleName() + ": " + user);
            resetGameLanguage();
            boolean hasBindChanged = false;
            if (user != null) {
                hasBindChanged = true;
                String msg = String.format(Locale.US, this.getClass().getSimpleName()+"-onDialogFinish, thread=%d, uid=%s, devId=%s",
                        Thread.currentThread().getId(), user.uid, user.deviceId);
                UniSdkUtils.i(TAG, msg);

                setPropInt(MINOR_STATUS, user.minorStatus);
                SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, user.region);
            }

            saveClientLog("func", "onDialogFinish",
                    "step", "open_manager_done",
                    "hasBindChanged", (hasBindChanged ? "true" : "false"));
            didBind(user);
        }

        /**
         * Builds a User from the scanned JSON with login type 0 and no bound types, stores the
         * scanned channels, then continues through onLoginSuccess. The unified auth type becomes
         * 0, the name "unlogin", and BOUND_TYPES empty. Invalid JSON is ignored.
         */
        @Override
        public void onScanFinish(int code, String json) {
            UniSdkUtils.w(TAG, "onScanFinish:" + json);
            try {
                JSONObject loginResult = new JSONObject(json);
                String appChannel = loginResult.optString("app_channel");
                String loginChannel = loginResult.optString("login_channel");
                String payChannel = loginResult.optString("pay_channel");
                String platform = loginResult.optString("platform");
                String sessionId = loginResult.optString("session");
                String userId = loginResult.optString("user_id");
                String deviceId = loginResult.optString("device_id");
                String region = loginResult.optString("region");
                String nickName = loginResult.optString("nick_name", "");
                int minorStatus = loginResult.optInt("minor_status", 102);
                loginResult.optString("bound_types", "");
                User user = new User(
                        userId, sessionId, nickName, 0,
                        deviceId, "", minorStatus, region,
                        new int[]{}, ""
                );
                sLoginChannel = loginChannel;
                qrAppChannel = appChannel;
                qrPayChannel = payChannel;
                qrPlatform = platform;
                onLoginSuccess(user);

            } catch (Exception e) {
            }
        }

        /**
         * The raw code and message are stored for the game. 1000 reports 1 and clears properties;
         * 1008 reports 14 and keeps them; anything else reports 10, drops the cached bound types
         * and clears properties. For example, -1 from the auto-login check gives 10.
         */
        @Override
        public void onFailure(int code, String msg, int minorStatus) {
            UniSdkUtils.w(TAG, String.format(Locale.US, this.getClass().getSimpleName()+"-onFailure, code=%d, msg=%s, minor_status=%d", code, msg, minorStatus));
            updateProtocolSilentMode();
            resetGameLanguage();
            setPropInt("NETEASE_GLOBAL_LOGIN_CODE", code);
            setPropStr("NETEASE_GLOBAL_LOGIN_MSG", msg);
            setPropInt(MINOR_STATUS, minorStatus);
            SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, "");

            int loginResult = 10;
            if (code == 1000) { // 用户取消
                loginResult = 1;
                resetProp();
            } else if(code == 1008) { // 用户信息不存在
                loginResult = 14;
            } else {
                mBoundTypes = null;
                resetProp();
            }

            loginDone(loginResult);
            saveClientLog("func", "MpayLoginCallback.onFailure",
                    "step", "loginDone",
                    "unisdk_code", loginResult+"",
                    "raw_code", code+"",
                    "raw_msg", msg,
                    "minaStatus", minorStatus+"");
        }

        /**
         * Clears the minor status, region and properties before logoutDone(0), so the game sees an
         * empty session.
         */
        @Override
        public void onUserLogout() {
            UniSdkUtils.i(TAG, this.getClass().getSimpleName() + "-onUserLogout");

            resetGameLanguage();

            setPropInt(MINOR_STATUS, 102);
            SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, "");
            resetProp();
            // 注销要调用
            logoutDone(0);
            saveClientLog("func", "MpayLoginCallback.onUserLogout",
                    "step", "logoutDone");
        }

        /**
         * Forwards any JSON result to the game except methodId UpdateAgeInfo; invalid JSON is
         * dropped.
         */
        @Override
        public void onFinish(String json) {
            updateProtocolSilentMode();
            resetGameLanguage();
            try {
                JSONObject obj = new JSONObject(json);
                String methodId = obj.optString("methodId");
                if (!"UpdateAgeInfo".equals(methodId)) {
                    extendFuncCall(json);
                    saveClientLog("func", methodId,
                            "step", methodId+"_done");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 用户中心回调 CenterCallback
     */
    private class CenterCallback extends LoginCallback {
        @Override
        public void onFailure(int code, String msg, int minorStatus) {
            // 如果失败不要走全局失败的逻辑
        }

        @Override
        public void onLoginSuccess(User user) {
            setPropInt("GLOBAL_SWITCH_ACCOUNT", 1);
            super.onLoginSuccess(user);
        }
    }

    /**
     * Holds the adapter through a WeakReference so a pending task does not keep it in memory. The
     * upload runs on a background thread and the reply is sent from onPostExecute only if the
     * adapter still exists. An empty email returns the request without result fields.
     */
    private static class UploadEmailTask extends AsyncTask<Object, Void, JSONObject>{
        private WeakReference<SdkNeteaseGlobal> mRef;
        UploadEmailTask(SdkNeteaseGlobal inst){
            mRef = new WeakReference<>(inst);
        }

        @Override
        protected JSONObject doInBackground(Object... params) {
            if(params != null && 1<=params.length){
                SdkNeteaseGlobal inst = mRef.get();
                JSONObject data = (JSONObject) params[0];
                String email = data.optString("email");
                if(!TextUtils.isEmpty(email) && inst!=null){
                    MpayFeedbackResult result = inst.mSdkInstance.uploadEmail(inst.getLoginUid(), email);
                    try {
                        data.putOpt("result", result.isOK());
                        data.putOpt("code", result.getCode());
                        data.putOpt("message", result.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return data;
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            SdkNeteaseGlobal inst = mRef.get();
            if(inst!=null){
                inst.extendFuncCall(result.toString());
            }
        }
    }

    /**
     * Reverse of getMpayLoginType for the named channels. Any other number gives "unlogin". For
     * example, 3 gives "google", so an AUTH_CHANNEL of "native" comes back as "google".
     */
    private String getUniAuthTypeName(int loginType) {
        String authName = "unlogin";
        switch(loginType) {
            case 1:
                authName = "guest";
                break;
            case 3:
                authName = GOOGLE;
                break;
            case 4:
                authName = "facebook";
                break;
            case 5:
                authName = TWITTER;
                break;
            case 6:
                authName = "dmm";
                break;
            case 7:
                authName = "steam";
                break;
            case 8:
                authName = AMAZON;
                break;
            case 9:
                authName = LINE;
                break;
            case 10:
                authName = LINEGAME;
                break;
            case 11:
                authName = "psn";
                break;
            case 14:
                authName = "wechat";
                break;
            case 13:
                authName = "nintendo";
                break;
            case 17:
                authName = "vk";
                break;
            case 18:
                authName = NT_AUTH_NAME_HUAWEI;
                break;
            case 19:
                authName = KAKAO;
                break;
            case 20:
                authName = NT_AUTH_NAME_NAVER;
                break;
            case 21:
                authName = NT_AUTH_NAME_HYDRA_EMAIL;
                break;
            case 22:
                authName = NT_AUTH_NAME_EMAIL;
                break;
            case 23:
                authName = NT_AUTH_NAME_TIKTOK;
                break;
            case 24:
                authName = NT_AUTH_NAME_DISCORD;
                break;
            case 16:
                authName = NT_AUTH_NAME_APPLE;
                break;
            case 25:
                authName = NT_AUTH_NAME_PASSPORT;
                break;
            case 28:
                authName = NT_AUTH_NAME_ENYI_PASSPORT;
                break;
            case 29:
                authName = NT_AUTH_NAME_LY_PASSPORT;
                break;
            case 30:
                authName = NT_AUTH_NAME_PN;
                break;

        }
        return authName;
    }

    /**
     * Translates SDK login types into unified auth-type numbers. For example, 10 gives 19, 1 gives
     * 2, and any unlisted value gives 0.
     */
    private int getUniAuthType(int loginType) {
        int result = 0;
        switch(loginType) {
            case 1:
                result = 2;
                break;
            case 3:
                result = 5;
                break;
            case 4:
                result = 4;
                break;
            case 5:
                result = 14;
                break;
            case 6:
                result = 15;
                break;
            case 7:
                result = 16;
                break;
            case 8:
                result = 17;
                break;
            case 9:
                result = 18;
                break;
            case 14:
                result = 8;
                break;
            case 13:
                result = 24;
                break;
            case 11:
                result = 22;
                break;
            case 17:
                result = 28;
                break;
            case 18:
                result = AUTH_HUAWEI;
                break;
            case 19:
                result = 13;
                break;
            case 20:
                result = AUTH_NAVER;
                break;
            case 21:
                result = AUTH_HYDRA_EMAIL;
                break;
            case 22:
                result = AUTH_EMAIL;
                break;
            case 23:
                result = AUTH_TIKTOK;
                break;
            case 24:
                result = AUTH_DISCORD;
                break;
            case 10:
                result = 19;
                break;
            case 16:
                result = AUTH_APPLE;
                break;
            case 25:
                result = AUTH_PASSPORT;
                break;
            case 28:
                result = AUTH_ENYI_PASSPORT;
                break;
            case 29:
                result = AUTH_LY_PASSPORT;
                break;
            case 30:
                result = AUTH_PN;
                break;
            case 40:
                result = AUTH_QR_CODE;
                break;
        }
        return result;
    }

    public String getSDKVersion() {
        return VER;
    }

    /**
     * Catches any Throwable, including linkage errors, so a class that fails to load counts as
     * absent; the stack trace is printed in that case.
     */
    public static boolean isClassInstalled(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only ClassNotFoundException is caught here, unlike isClassInstalled.
     */
    private static boolean isGoogleGamesV2Available() {
        try {
            Class.forName("com.google.android.gms.games.PlayGamesSdk");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Both conditions must hold. For example, BASE_VERSION_CODE 187 gives false even when the
     * ClientLog class is present.
     */
    public static boolean isSupportNewClientLog() {
        return SdkMgr.getInst().getPropInt("BASE_VERSION_CODE", 0) >= 188
                && isClassInstalled("com.netease.ntunisdk.base.utils.clientlog.ClientLog");
    }

    /**
     * Reads the area from manifest meta-data; see getMetaDataInt for the missing cases.
     */
    private static int getPublishArea(Context context) {
        return getMetaDataInt(context,"com.netease.global.publish.area");
    }

    /**
     * A missing key returns 0 from Bundle.getInt, and a missing meta-data bundle throws, which is
     * caught and also gives 0.
     */
    private static int getMetaDataInt(Context context,String key) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getInt(key);
        } catch (Throwable e) {
            return 0;
        }
    }
}
