/*
 * Exposes the Mintegral ad SDK as a payment-free SdkBase channel. Initialisation and every
 * extendFunc call are delegated to one MintegralAdImpl created in the constructor, while the
 * login, payment and account hooks do nothing.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.mintegralad.MintegralAdImpl;

/**
 * mintegral广告平台
 */
public class SdkMintegralAd extends SdkBase {
    private final static String TAG = "SdkMintegralAd";
    private final static String CHANNEL = "mintegral_ad";
    private final static String VER = "16.5.51";

    private final MintegralAdImpl mintegralAd;

    public SdkMintegralAd(Context context) {
        super(context);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        mintegralAd = new MintegralAdImpl(this);
    }

    /**
     * finishInit(0) is reported after MintegralAdImpl.init returns; myCtx must be an Activity.
     */
    public void init(OnFinishInitListener listener) {
        mintegralAd.init((Activity) myCtx);
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    public void login() {

    }

    public void logout() {

    }

    public void upLoadUserInfo() {

    }

    /**
     * No login exists for this channel, so the user id and session are always null.
     */
    public String getLoginUid() {
        return null;
    }

    public String getLoginSession() {
        return null;
    }

    public void openManager() {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    public String getSDKVersion() {
        return VER;
    }

    /**
     * Both overloads pass the request unchanged to MintegralAdImpl, so this class does no parsing
     * or channel filtering of its own.
     */
    @Override
    public void extendFunc(String jsonParam) {
        mintegralAd.extendFunc(jsonParam);
    }

    @Override
    public void extendFunc(String jsonParam, Object ...obj) {
        mintegralAd.extendFunc(jsonParam, obj);
    }
}
