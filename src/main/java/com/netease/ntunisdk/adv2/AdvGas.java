/*
 * Client for two reward server calls: creating an ad reward, and confirming one with an order.
 * Callers supply a CreateParamUnit or ConfirmParamUnit subclass whose getters feed both validation
 * and the JSON body. The body is POSTed through the UniSDK HTTP queue with signature headers
 * derived from an app key, and the code field of the reply is mapped to an AdvGasCallbackResult.
 * Invalid parameters return FAIL_INVALID_PARAMS before anything is queued. Create requests use a
 * retry count of 0; confirm requests use 20 and first call checkResend on the queue.
 */
package com.netease.ntunisdk.adv2;

import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdvGas {

    private static final String TAG = "AdvGas";

    /**
     * Result handed to AdvGasCallback. SUC comes only from a reply code of 200; every other value
     * marks one failure path in validation or in callbackProcess.
     */
    public enum AdvGasCallbackResult {
        SUC,
        FAIL_UNKNOWN,
        FAIL_INVALID_PARAMS,
        FAIL_EMPTY_RESPONSE,
        FAIL_SIGN_ERROR,
        FAIL_SERVER_INTERNAL_ERROR
    }

    /**
     * data is the raw reply body, or null when validation failed or the reply was empty.
     */
    public interface AdvGasCallback {
        void onResult(AdvGasCallbackResult result, String data);
    }

    /**
     * Getter groups that a param unit implements; each request type combines the groups its body
     * needs.
     */
    protected interface ReqParamInterface {
        String getReqUrl();
    }

    protected interface AdvParamInterface {
        String getAdvChannel();
        String getAdvId();
    }

    protected interface AdvTimeParamInterface {
        int getClickTime();
        int getFinishTime();
    }

    protected interface ChannelParamInterface {
        String getLoginChannel();
        String getAppChannel();
    }

    protected interface DeviceParamInterface {
        String getUdid();
        String getUserIp();
    }

    protected interface UserParamInterface {
        String getUserName();
        int getHostId();
        String getRoleId();
        int getAid();
    }

    protected interface OrderParamInterface {
        String getOrderId();
    }

    protected interface RewardParamInterface {
        String getGoodsId();
        int getGoodsCount();
    }

    protected interface ExtParamInterface {
        String getExt();
        Map<String, Object> getExtras();
    }

    /**
     * Base for request parameters: a subclass validates its own getters and builds the body, and
     * toJsonObj caches that body.
     */
    abstract static class CommonParamUnit {

        /**
         * 因实现时统一了全包参数，因此每个请求的校验逻辑应放在子类内，如createAdvReward中加入createAdvReward的接口参数校验
         * @return true-有效，false-无效
         */
        abstract boolean isValid();
        /**
         * 每个请求所需的参数不同，需在子类中构造
         * @return 参数构造完成的JSONObject
         */
        abstract JSONObject constructJsonObj();

        private JSONObject mJsonObject;
        JSONObject toJsonObj() {
            // The body is built once per instance on first use, including a call through toString,
            // so getter changes made later never reach the body that is sent.
            if (mJsonObject == null) {
                mJsonObject = constructJsonObj();
            }
            return mJsonObject;
        }

        @Override
        public String toString() {
            return toJsonObj().toString();
        }
    }

    /**
     * Create request parameters. Validation needs a non-empty channel, ad id, user name, role id
     * and URL, plus a positive aid and host id; the reward goods and ext fields are sent without
     * being checked.
     */
    abstract static class CreateParamUnit extends CommonParamUnit implements ReqParamInterface, AdvParamInterface, UserParamInterface, RewardParamInterface, ExtParamInterface {

        @Override
        boolean isValid() {
            return !TextUtils.isEmpty(getAdvChannel())
                && !TextUtils.isEmpty(getAdvId())
                && !TextUtils.isEmpty(getUserName())
                && !TextUtils.isEmpty(getRoleId())
                && !TextUtils.isEmpty(getReqUrl())
                && getAid() > 0
                && getHostId() > 0;
        }

        @Override
        JSONObject constructJsonObj() {
            JSONObject jo = new JSONObject();
            // If a put fails partway through, the error is printed and the object is returned with
            // only the fields set before the failure.
            try {
                jo.put("adv_channel", getAdvChannel());
                jo.put("advid", getAdvId());

                jo.put("aid", getAid());
                jo.put("username", getUserName());
                jo.put("hostid", getHostId());
                jo.put("roleid", getRoleId());

                jo.put("rw_goodsid", getGoodsId());
                jo.put("rw_goodscount", getGoodsCount());

                // ext_info is left out when getExt returns null. Extras also go through putOpt, so
                // null values are skipped, and an extras key equal to a fixed field name
                // overwrites that field.
                jo.putOpt("ext_info", getExt());
                if (getExtras() != null && !getExtras().isEmpty()) {
                    for (Map.Entry<String, Object> en : getExtras().entrySet()) {
                        jo.putOpt(en.getKey(), en.getValue());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jo;
        }
    }

    /**
     * Confirm request parameters. The user ip, click and finish times and reward goods are sent
     * without being checked, and platform is always the literal "ad".
     */
    abstract static class ConfirmParamUnit extends CommonParamUnit implements ReqParamInterface, AdvParamInterface, AdvTimeParamInterface, ChannelParamInterface, DeviceParamInterface, OrderParamInterface, RewardParamInterface, ExtParamInterface {

        @Override
        boolean isValid() {
            return !TextUtils.isEmpty(getAdvChannel())
                    && !TextUtils.isEmpty(getAdvId())
                    && !TextUtils.isEmpty(getLoginChannel())
                    && !TextUtils.isEmpty(getAppChannel())
                    && !TextUtils.isEmpty(getUdid())
                    && !TextUtils.isEmpty(getReqUrl())
                    && !TextUtils.isEmpty(getOrderId());
        }

        @Override
        JSONObject constructJsonObj() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("adv_channel", getAdvChannel());
                jo.put("advid", getAdvId());

                jo.put("login_channel", getLoginChannel());
                jo.put("app_channel", getAppChannel());
                jo.put("platform", "ad");
                jo.put("udid", getUdid());
                jo.put("userip", getUserIp());

                jo.put("orderid", getOrderId());

                jo.put("rw_goodsid", getGoodsId());
                jo.put("rw_goodscount", getGoodsCount());

                jo.put("clicktime", getClickTime());
                jo.put("finishtime", getFinishTime());

                jo.putOpt("ext_info", getExt());
                if (getExtras() != null && !getExtras().isEmpty()) {
                    for (Map.Entry<String, Object> en : getExtras().entrySet()) {
                        jo.putOpt(en.getKey(), en.getValue());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jo;
        }
    }

    static void createAdvReward(CreateParamUnit unit, final AdvGasCallback callback) {
        // Logging the unit calls toString, which builds and caches the body before validation
        // runs.
        UniSdkUtils.i(TAG, "createAdvReward: " + unit);
        // Invalid input makes the callback run at once on the caller's thread, and nothing is
        // queued.
        if (unit == null || !unit.isValid()) {
            doCallback(callback, AdvGasCallbackResult.FAIL_INVALID_PARAMS, null);
            return;
        }

        String url = unit.getReqUrl();
        UniSdkUtils.i(TAG, "createAdvReward: " + url);
        JSONObject jo = unit.toJsonObj();

        HTTPQueue.QueueItem it = HTTPQueue.NewQueueItem();
        it.method = "POST";
        it.url = url;
        it.bSync = true;
        it.leftRetry = 0;
        it.setBody(jo.toString());
        it.transParam = "AdvGas";
        it.callback = new HTTPCallback() {
            @Override
            public boolean processResult(final String result, String param) {
                UniSdkUtils.d(TAG, "createAdvReward result=" + result);
                callbackProcess(result, callback);
                return false;
            }
        };
        // The headers are signed over the same serialized body that is sent. An empty map, as when
        // no app key is set, means the item carries no extra headers.
        Map<String, String> headers = getHeaders(it.method, url, jo.toString());
        if (!headers.isEmpty()) {
            it.setHeaders(headers);
        }
        HTTPQueue.getInstance("UniSDK").addItem(it);
    }

    static void confirmAdvReward(ConfirmParamUnit unit, final AdvGasCallback callback) {
        if (unit == null || !unit.isValid()) {
            doCallback(callback, AdvGasCallbackResult.FAIL_INVALID_PARAMS, null);
            return;
        }

        String url = unit.getReqUrl();
        UniSdkUtils.i(TAG, "confirmAdvReward: " + url);
        JSONObject jo = unit.toJsonObj();

        HTTPQueue.QueueItem it = HTTPQueue.NewQueueItem();
        it.method = "POST";
        it.url = url;
        it.bSync = true;
        // Uses a retry count of 20, where createAdvReward uses 0.
        it.leftRetry = 20;
        it.setBody(jo.toString());
        it.transParam = "AdvGas";
        it.callback = new HTTPCallback() {
            @Override
            public boolean processResult(final String result, String param) {
                UniSdkUtils.d(TAG, "confirmAdvReward result=" + result);
                callbackProcess(result, callback);
                return false;
            }
        };
        Map<String, String> headers = getHeaders(it.method, url, jo.toString());
        if (!headers.isEmpty()) {
            it.setHeaders(headers);
        }
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(it);
    }

    private static String getSignSrc(String method, String url, String body) {
        String path = "";
        String pathQs = url.replace("://", "");
        if (pathQs.contains("/")) {
            path = pathQs.substring(pathQs.indexOf("/"));
        }
        UniSdkUtils.d(TAG, "pathQs:" + path);
        return method.toUpperCase() + path + body;
    }

    /**
     * Returns an empty map when the JF_LOG_KEY property is empty or when signing throws. Otherwise
     * it holds either the secure headers from ApiRequestUtil or a single X-Client-Sign header.
     */
    private static Map<String, String> getHeaders(String method, String url, String body) {
        Map<String, String> headers = new HashMap<>();

        String appKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(appKey)) {
            try {
                boolean newStyle = false;
                if (SdkMgr.getInst() != null) {
                    // The new style is used when this feature flag is present or, failing that,
                    // when the base version matches the literal below.
                    if (SdkMgr.getInst().hasFeature("FEATURE_HAS_INTERFACE_PROTECTION")) {
                        newStyle = true;
                    } else { // 1.8.5版本特殊处理
                        if ("1.8.5".equalsIgnoreCase(SdkMgr.getBaseVersion())) {
                            newStyle = true;
                        }
                    }
                }

                if (newStyle) {
                    ApiRequestUtil.addSecureHeader(headers, appKey, method, url, body, true);
                } else {
                    // Old style: an HMAC-SHA256 with the app key over the method, the path with
                    // its query, and the body, as built by getSignSrc.
                    String cipherString = Crypto.hmacSHA256Signature(appKey, getSignSrc(method, url, body));
                    headers.put("X-Client-Sign", cipherString);
                }
            } catch (Exception e) {
                UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
            }
        } else {
            UniSdkUtils.d(TAG, "JF_CLIENT_KEY empty");
        }
        return headers;
    }

    /**
     * A null callback is allowed, and the result is then dropped.
     */
    private static void doCallback(AdvGasCallback callback, AdvGasCallbackResult result, String data) {
        if (callback != null) {
            callback.onResult(result, data);
        }
    }

    /**
     * "code" is read from the response JSON, not the HTTP status. A missing code reads as 0 and
     * gives FAIL_UNKNOWN, as does a body that is not JSON.
     */
    private static void callbackProcess(String result, AdvGasCallback callback) {
        // A null or empty body maps to FAIL_EMPTY_RESPONSE with null data.
        if (TextUtils.isEmpty(result)) {
            doCallback(callback, AdvGasCallbackResult.FAIL_EMPTY_RESPONSE, null);
        } else {
            try {
                JSONObject jo = new JSONObject(result);
                int code = jo.optInt("code");
                // Example: {"code":403} gives FAIL_SIGN_ERROR. Every branch for a non-empty body
                // passes the raw body on as data.
                switch (code) {
                    case 200:
                        doCallback(callback, AdvGasCallbackResult.SUC, result);
                        break;
                    case 500:
                        doCallback(callback, AdvGasCallbackResult.FAIL_SERVER_INTERNAL_ERROR, result);
                        break;
                    case 403:
                        doCallback(callback, AdvGasCallbackResult.FAIL_SIGN_ERROR, result);
                        break;
                    default:
                        doCallback(callback, AdvGasCallbackResult.FAIL_UNKNOWN, result);
                        break;
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "process result fail:" + e.getMessage());
                doCallback(callback, AdvGasCallbackResult.FAIL_UNKNOWN, result);
            }
        }
    }


}
