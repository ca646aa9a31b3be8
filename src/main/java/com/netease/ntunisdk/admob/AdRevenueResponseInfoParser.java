/*
 * Converts AdMob ad revenue values and ad load response details into JSON objects. parseRevenue
 * turns an AdValue into its currency, precision, raw micros and a decimal unit value.
 * parseResponseInfo walks a ResponseInfo and nests one object per adapter response, plus one for
 * the loaded adapter, each carrying its error and credential bundle. The nested helpers return
 * null for absent input. The public methods return null whenever anything throws, logging the
 * message and printing the stack trace only in debug builds.
 */
package com.netease.ntunisdk.admob;

import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRevenueResponseInfoParser {

    private static final String TAG = "AdRevenueResponseInfoParser";

    /**
     * A null value fails at the first getter, and that exception is caught below, so the method
     * returns null instead of throwing.
     */
    public static JSONObject parseRevenue(AdValue value) {
        try {
            JSONObject jO = new JSONObject();
            String currencyCode = value.getCurrencyCode();
            jO.put("currencyCode", currencyCode);
            jO.put("precision", value.getPrecisionType());
            long vlMicros = value.getValueMicros();
            jO.put("valueMicros", Long.toString(vlMicros));
            BigDecimal valBd = new BigDecimal(vlMicros);
            BigDecimal microsPerUnit = new BigDecimal(1000000);
            // One unit is one million micros, so the quotient has at most six decimal places and
            // fits scale 8 exactly, which means UNNECESSARY never throws here. Example: 1234567
            // micros gives 1.23456700, which stripTrailingZeros turns into 1.234567.
            BigDecimal unitValue = valBd.divide(microsPerUnit, 8, RoundingMode.UNNECESSARY).stripTrailingZeros();
            jO.put("value", unitValue.toString());
            return jO;
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "parseRevenue -> e: " + e.getMessage());
        }
        return null;
    }

    /**
     * Nested values that come back null leave their key out of the result, because org.json's put
     * removes a key when its value is null.
     */
    public static JSONObject parseResponseInfo(ResponseInfo info) {
        if (info == null) {
            return null;
        }
        try {
            JSONObject jO = new JSONObject();
            jO.put("responseID", info.getResponseId());
            jO.put("mediationAdapterClassName", info.getMediationAdapterClassName());
            JSONArray array = new JSONArray();
            for (AdapterResponseInfo adapterResponse : info.getAdapterResponses()) {
                // A null entry from the helper is still appended, so the array keeps one slot for
                // each adapter response.
                array.put(parseAdapterResponseInfo(adapterResponse));
            }
            jO.put("adResponses", array);
            // A null loaded response or a null extras result removes that key rather than writing
            // an empty object.
            jO.put("loadedAdResponse", parseAdapterResponseInfo(info.getLoadedAdapterResponseInfo()));
            jO.put("responseExtras", parseBundle(info.getResponseExtras()));
            return jO;
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "parseResponseInfo -> e: " + e.getMessage());
        }
        return null;
    }

    /**
     * Any JSONException propagates to parseResponseInfo, which then returns null for the whole
     * response and not just for this entry.
     */
    private static JSONObject parseAdapterResponseInfo(AdapterResponseInfo info) throws JSONException {
        if (info == null) {
            return null;
        }
        JSONObject jO = new JSONObject();
        jO.put("adSourceID", info.getAdSourceId());
        jO.put("adSourceName", info.getAdSourceName());
        jO.put("adSourceInstanceID", info.getAdSourceInstanceId());
        jO.put("adSourceInstanceName", info.getAdSourceInstanceName());
        jO.put("latency", info.getLatencyMillis());
        jO.put("adapter", info.getAdapterClassName());
        jO.put("error", parseAdError(info.getAdError()));
        jO.put("credentials", parseBundle(info.getCredentials()));
        return jO;
    }

    /**
     * 可能默认不要崩溃
     */
    private static JSONObject parseAdError(AdError adError) {
        if (adError == null) {
            return null;
        }
        try {
            JSONObject jO = new JSONObject();
            jO.put("code", adError.getCode());
            jO.put("message", adError.getMessage());
            // The full error text goes only to the debug log; the JSON keeps just the code and the
            // message.
            UniSdkUtils.d(TAG, "parseAdError -> adError: " + adError.toString());
            return jO;
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "parseAdError -> e: " + e.getMessage());
        }
        return null;
    }

    /**
     * 可能默认不要崩溃
     */
    private static JSONObject parseBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        try {
            Set<String> keySet = bundle.keySet();
            // A null bundle, an empty bundle and a failure all give null, so callers drop the key
            // instead of writing an empty object.
            if (keySet.size() > 0) {
                JSONObject jO = new JSONObject();
                for (String key : keySet) {
                    // Values are stored exactly as the Bundle holds them, with no conversion to
                    // JSON types first.
                    jO.put(key, bundle.get(key));
                }
                return jO;
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "parseBundle -> e: " + e.getMessage());
        }
        return null;
    }

}
