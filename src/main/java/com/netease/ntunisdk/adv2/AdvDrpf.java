/*
 * Sends ad event reports as JSON POST requests to a fixed analytics host, away from the calling
 * thread. init must run first to bind a Handler to the shared worker thread's looper. adDrpf then
 * posts a task that fills in the common game and device fields, adds the caller's key/value pairs,
 * picks the host and queues the request on the UniSDK HTTP queue. Calls made before init are
 * logged and dropped.
 */
package com.netease.ntunisdk.adv2;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class AdvDrpf {

    private static final String TAG = "AdvDrpf";

    private static Handler handler;

    public static void init() {
        if (handler == null) {
            // The handler is created only once, so calling init again has no effect.
            handler = new Handler(HandlerThreadUtil.getWorkerThread().getLooper());
        }
    }

    /**
     *
     * @param type 事件类型 必填
     * @param otherParams default区字段 按顺序传入 选填，奇数位key 偶数位value
     */
    public static void adDrpf(String type, Object... otherParams) {
        // Nothing is queued or retried later; the event is simply lost.
        if (handler == null) {
            UniSdkUtils.e(TAG, "call AdvDrpf.init() first");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The type check runs on the worker thread, so an empty type is only logged there
                // and nothing is sent.
                if (TextUtils.isEmpty(type)) {
                    UniSdkUtils.e(TAG, "adDrpf: invalid type");
                    return;
                }
                try {
                    JSONObject jO = new JSONObject();

                    jO.put("type", type);
                    jO.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date()));
                    jO.put("project", SdkMgr.getInst().getPropStr("JF_GAMEID"));
                    jO.put("jf_gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"));
                    jO.put("yy_gameid", SdkMgr.getInst().getPropStr("YY_GAMEID"));
                    jO.put("udid", SdkMgr.getInst().getUdid());
                    // putOpt skips the key when the property is null, so a missing device id is
                    // left out instead of being sent as null.
                    jO.putOpt("gaid", SdkMgr.getInst().getPropStr("UNISDK_DEVICE_ID"));
                    jO.putOpt("oaid", SdkMgr.getInst().getPropStr("MSA_OAID"));
                    jO.put("os_name", "ad");

                    UniSdkUtils.i(TAG, "otherParams:" + (otherParams != null ? Arrays.toString(otherParams) : "null"));
                    // Pairs are applied only when their count is even; an odd count, such as three
                    // items, drops all of them and not just the last one. Example: ("error_code",
                    // 3, "ad", "x") adds error_code=3 and ad=x. A pair whose key matches one of
                    // the common fields above overwrites that field.
                    if (otherParams != null && otherParams.length > 0 && (otherParams.length & 1) == 0) {
                        for (int i = 0; i < otherParams.length; i = i + 2) {
                            // A key that is not a String throws ClassCastException, which the
                            // catch below handles, so the whole event is not sent.
                            jO.put((String) otherParams[i], otherParams[i + 1]);
                        }
                    }

                    // optInt returns 0 when the key is missing, so only an explicit -999 passed by
                    // the caller is removed.
                    if (-999 == jO.optInt("error_code")) {
                        jO.remove("error_code");
                    }

                    String host = "https://ad-report.analytics.vendor.example";

                    // With the EB feature, the host label is rewritten before sending; otherwise
                    // the fixed host is used as written.
                    if (SdkMgr.getInst().hasFeature("EB")) { // 如果是EB包就替换host
                        host = host.replace(".vendor.", ".vendor-eb.");
                    }

                    String jsonToSend = jO.toString();
                    UniSdkUtils.i(TAG, "url=" + host);
                    UniSdkUtils.i(TAG, "jsonToSend=" + jsonToSend);

                    HTTPQueue.QueueItem it = HTTPQueue.NewQueueItem();
                    it.method = "POST";
                    it.url = host;
                    it.bSync = true;
                    it.setBody(jsonToSend);
                    it.transParam = "adDrpf";
                    HTTPQueue.getInstance("UniSDK").addItem(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
