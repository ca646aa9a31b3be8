/*
 * Base for API requests. It fixes the method, path suffix, sign and user id at construction,
 * builds the common parameter map and the form header, and turns a raw Response into a typed
 * result. Subclasses add their own parameters through getDatas and build the result in parseResp.
 * The URL is the SDKContext host followed by the suffix.
 */
package com.netease.ntunisdk.oversea.cpt.base;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.netease.ntunisdk.oversea.cpt.Const;
import com.netease.ntunisdk.oversea.cpt.SDKContext;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequest<T> implements Request<T> {

    protected String method;
    protected String apiSuffix;
    protected String sign;
    protected String sdkUid;

    public AbstractRequest(String method, String apiSuffix, String sign, String sdkUid) {
        this.method = method;
        this.apiSuffix = apiSuffix;
        this.sign = sign;
        this.sdkUid = sdkUid;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public HashMap<String, String> createDatas(Context context) {
        // Common keys go in first and subclass extras are added afterwards with putAll, so an
        // extra with the same key replaces the common value.
        HashMap<String, String> datas = new HashMap<String, String>();
        datas.put(Const.LANG, SDKContext.getInstance().getLanguage());
        datas.put(Const.LOGIN_CHANNEL, SDKContext.getInstance().getLoginChannel());
        datas.put(Const.JF_GAME_ID, SDKContext.getInstance().getJfGameId());
        datas.put(Const.APP_CHANNEL, SDKContext.getInstance().getAppChannel());
        datas.put(Const.SDK_UID, sdkUid);
        // sign must be non-null; its bytes use the platform default charset and are sent as
        // URL-safe Base64 with no padding or line breaks.
        datas.put(Const.SIGN, Base64.encodeToString(sign.getBytes(), Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP));
        datas.put(Const.CP, "a");
        datas.put(Const.CV, Const.SDK_VERSION);
        HashMap<String, String> extras = getDatas(context);
        if (extras != null) {
            datas.putAll(extras);
        }
        return datas;
    }

    @Override
    public T dispatchResp(Activity activity, Response response) throws ApiException {
        String result = new String(response.content);
        try {
            JSONObject respObj = new JSONObject(result);
            // A body without a code field is treated as success (0).
            int code = respObj.optInt(Const.CODE, 0);
            String msg = respObj.optString(Const.MSG, "");
            if (code != 0) {
                throw new ApiException(code, msg);
            }
            // parseResp runs inside the try, so a JSONException it throws also ends as
            // ApiException code 4.
            return parseResp(activity, response);
        } catch (JSONException e) {
            throw new ApiException(4, "result is error");
        }
    }

    @Override
    public String getURL() {
        // Plain concatenation, so apiSuffix needs its own leading slash if the host has no
        // trailing one.
        return SDKContext.getInstance().getHost() + apiSuffix;
    }

    @Override
    public HashMap<String, String> createHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<String, String>();
        // This form encoding matches the body that UrlConnectImpl.encodeQs builds for POST.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    /**
     * 创建请求所需要的datas
     *
     * @param context
     * @return
     */
    protected abstract HashMap<String, String> getDatas(Context context);

}
