/*
 * Sends signed POST requests that create and then confirm an ad reward, and reports each outcome
 * through a callback. Callers subclass CreateParamUnit or ConfirmParamUnit to supply the URL and
 * fields. Each unit checks itself, then builds its JSON body once and caches it, so the body that
 * is sent is the same one that is signed. getHeaders adds an HMAC-SHA256 header over method, path
 * and body when a key property is set. callbackProcess maps the response's code field to an
 * AdvGasCallbackResult, and an invalid unit fails at once without any request.
 */
package com.netease.ntunisdk.fan;

import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdvGas {
    private static final String TAG = "AdvGas";

    /**
     * Queues a create request with leftRetry 0, unlike the 20 used by confirmAdvReward.
     */
    public static void createAdvReward(final CreateParamUnit createParamUnit, final AdvGasCallback callback) {
        // Logging a non-null unit calls toString, which builds and caches its JSON before
        // validation runs; a null unit just logs "null".
        UniSdkUtils.i(TAG, "createAdvReward: " + createParamUnit);
        // A null or invalid unit reports FAIL_INVALID_PARAMS with a null reason, and no request is
        // queued.
        if (createParamUnit == null || !createParamUnit.isValid()) {
            doCallback(callback, AdvGasCallbackResult.FAIL_INVALID_PARAMS, null);
            return;
        }

        String reqUrl = createParamUnit.getReqUrl();
        UniSdkUtils.i(TAG, "createAdvReward: " + reqUrl);

        JSONObject jsonObject = createParamUnit.toJsonObj();

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = reqUrl;
        item.bSync = true;
        item.leftRetry = 0;
        // The body string must match the one passed to getHeaders below, because the signature
        // covers these exact bytes.
        item.setBody(jsonObject.toString());
        item.transParam = TAG;
        item.callback = new HTTPCallback() {
            public boolean processResult(String result, String extra) {
                UniSdkUtils.d(TAG, "createAdvReward result=" + result);
                callbackProcess(result, callback);
                return false;
            }
        };

        // An empty map, from a missing key or a signing failure, leaves the headers unset, so the
        // request still goes out unsigned.
        Map<String, String> headers = getHeaders(item.method, reqUrl, jsonObject.toString());
        if (!headers.isEmpty()) {
            item.setHeaders(headers);
        }

        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    public static void confirmAdvReward(final ConfirmParamUnit confirmParamUnit, final AdvGasCallback callback) {
        if (confirmParamUnit == null || !confirmParamUnit.isValid()) {
            doCallback(callback, AdvGasCallbackResult.FAIL_INVALID_PARAMS, null);
            return;
        }

        String reqUrl = confirmParamUnit.getReqUrl();
        UniSdkUtils.i(TAG, "confirmAdvReward: " + reqUrl);

        JSONObject jsonObject = confirmParamUnit.toJsonObj();

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = reqUrl;
        item.bSync = true;
        // Confirm is given 20 retries, where create gets none.
        item.leftRetry = 20;
        item.setBody(jsonObject.toString());
        item.transParam = TAG;
        item.callback = new HTTPCallback() {
            public boolean processResult(String result, String extra) {
                UniSdkUtils.d(TAG, "confirmAdvReward result=" + result);
                callbackProcess(result, callback);
                return false;
            }
        };

        Map<String, String> headers = getHeaders(item.method, reqUrl, jsonObject.toString());
        if (!headers.isEmpty()) {
            item.setHeaders(headers);
        }

        HTTPQueue.getInstance("UniSDK").checkResend();

        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    // Sign source: upper-case method + path and query of the url + body
    private static String getSignSrc(String method, String url, String jsonBody) {
        String path = "";
        String tempUrl = url.replace("://", "");
        if (tempUrl.contains("/")) {
            path = tempUrl.substring(tempUrl.indexOf("/"));
        }
        UniSdkUtils.d(TAG, "pathQs:" + path);

        // For a POST with body {"x":1} this gives "POST/a/b?c=1{"x":1}".
        return method.toUpperCase() + path + jsonBody;
    }

    private static Map<String, String> getHeaders(String httpType, String url, String jsonBody) {
        Map<String, String> headers = new HashMap<String, String>();
        // The HMAC key comes from the JF_LOG_KEY SDK property; when it is empty, no signature
        // header is produced.
        String clientKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(clientKey)) {
            try {
                String signSource = getSignSrc(httpType, url, jsonBody);
                String clientSign = Crypto.hmacSHA256Signature(clientKey, signSource);
                headers.put("X-Client-Sign", clientSign);
            } catch (Exception e) {
                UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
            }
        } else {
            UniSdkUtils.d(TAG, "JF_CLIENT_KEY empty");
        }

        return headers;
    }

    /**
     * A null callback is tolerated, and the result is dropped.
     */
    private static void doCallback(AdvGasCallback callback, AdvGasCallbackResult result, String reason) {
        if (callback != null) {
            callback.onResult(result, reason);
        }
    }

    /**
     * SUC, FAIL_SIGN_ERROR and FAIL_SERVER_INTERNAL_ERROR come from response codes 200, 403 and
     * 500; any other code gives FAIL_UNKNOWN.
     */
    public enum AdvGasCallbackResult {
        SUC,
        FAIL_UNKNOWN,
        FAIL_INVALID_PARAMS,
        FAIL_EMPTY_RESPONSE,
        FAIL_SIGN_ERROR,
        FAIL_SERVER_INTERNAL_ERROR,
    }

    /**
     * The reason is the raw response body for server replies, and null for invalid parameters or
     * an empty response.
     */
    public interface AdvGasCallback {
        void onResult(AdvGasCallbackResult result, String reason);
    }

    /**
     * Maps the "code" field of the response body to a result, passing the raw response as the
     * reason. A missing or non-numeric code reads as 0, which gives FAIL_UNKNOWN, as does a body
     * that is not JSON.
     */
    private static void callbackProcess(String result, AdvGasCallback callback) {
        // A null or empty body gives FAIL_EMPTY_RESPONSE with a null reason.
        if (TextUtils.isEmpty(result)) {
            doCallback(callback, AdvGasCallbackResult.FAIL_EMPTY_RESPONSE, null);
        } else {
            try {
                JSONObject jsonResult = new JSONObject(result);
                // Android's optInt also coerces a numeric string, so {"code":"403"} still yields
                // FAIL_SIGN_ERROR.
                int retCode = jsonResult.optInt("code");
                switch (retCode) {
                    case 200:
                        doCallback(callback, AdvGasCallbackResult.SUC, result);
                        break;
                    case 403:
                        doCallback(callback, AdvGasCallbackResult.FAIL_SIGN_ERROR, result);
                        break;
                    case 500:
                        doCallback(callback, AdvGasCallbackResult.FAIL_SERVER_INTERNAL_ERROR, result);
                        break;
                    default:
                        doCallback(callback, AdvGasCallbackResult.FAIL_UNKNOWN, result);
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "process result fail:" + e.getMessage());
                doCallback(callback, AdvGasCallbackResult.FAIL_UNKNOWN, result);
            }
        }
    }

    /**
     * Builds the JSON lazily on first use and then reuses it, so getter values that change
     * afterwards are not reflected in the body or the signature.
     */
    abstract static class CommonParamUnit {
        private JSONObject mJsonObject;

        abstract boolean isValid();

        abstract JSONObject constructJsonObj();

        JSONObject toJsonObj() {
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

    public static abstract class CreateParamUnit extends CommonParamUnit implements ReqParamInterface, AdvParamInterface, UserParamInterface {

        /**
         * Every string must be non-empty, and aid and hostId must be positive; for example, aid 0
         * fails.
         */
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
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("adv_channel", getAdvChannel());
                jsonObject.put("advid", getAdvId());
                jsonObject.put("aid", getAid());
                jsonObject.put("username", getUserName());
                jsonObject.put("hostid", getHostId());
                jsonObject.put("roleid", getRoleId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObject;
        }
    }

    /**
     * isValid checks only the strings listed in it; userIp, goods and times are sent unchecked.
     */
    public static abstract class ConfirmParamUnit extends CommonParamUnit implements ReqParamInterface, AdvParamInterface, AdvTimeParamInterface, ChannelParamInterface, DeviceParamInterface, OrderParamInterface, RewardParamInterface {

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
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("adv_channel", getAdvChannel());
                jsonObject.put("advid", getAdvId());
                jsonObject.put("login_channel", getLoginChannel());
                jsonObject.put("app_channel", getAppChannel());
                // platform is always the literal "ad", not taken from a getter.
                jsonObject.put("platform", "ad");
                jsonObject.put("udid", getUdid());
                // With org.json, a null userIp removes the key, so userip is left out of the body
                // instead of being sent as null.
                jsonObject.put("userip", getUserIp());
                jsonObject.put("orderid", getOrderId());
                jsonObject.put("rw_goodsid", getGoodsId());
                jsonObject.put("rw_goodscount", getGoodsCount());
                jsonObject.put("clicktime", getClickTime());
                jsonObject.put("finishtime", getFinishTime());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObject;
        }
    }

    /**
     * Small getter interfaces that the param units combine; the concrete subclass provides all
     * values.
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

    protected interface OrderParamInterface {
        String getOrderId();
    }

    protected interface RewardParamInterface {
        String getGoodsId();

        int getGoodsCount();
    }

    protected interface UserParamInterface {
        String getUserName();

        String getRoleId();

        int getAid();

        int getHostId();
    }
}
