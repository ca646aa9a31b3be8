/*
 * Wraps an ad integration as a non-paying secondary channel in the SdkBase framework, delegating
 * all real work to a UnityAdImpl built in the constructor around this instance. init passes the
 * Activity to it and then reports 0. Both extendFunc forms forward straight to it, while the
 * login, account and order methods do nothing or return null.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.unityad.UnityAdImpl;

public class SdkUnityAd extends SdkBase {

    private static final String CHANNEL = "unity_ad";
    private static final String VER = "4.8.0";
    private static final String TAG = "SdkUnityAd";
    private final UnityAdImpl unityAd;

    public SdkUnityAd(Context ctx) {
        super(ctx);
        this.setFeature("INNER_MODE_NO_PAY", true);
        this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
        // Built in the constructor rather than in init, so both extendFunc forms have a target
        // from the moment this object exists.
        unityAd = new UnityAdImpl(this);
    }

    @Override
    public String getSDKVersion() { return VER;}

    protected String getUniSDKVersion(){return this.getSDKVersion();}

    @Override
    public void checkOrder(OrderInfo info) {
    }

    @Override
    public void init(OnFinishInitListener callback) {
        // myCtx has to be an Activity here, or the cast throws before the callback runs; a null
        // callback is skipped.
        unityAd.init((Activity) myCtx);
        if(callback!=null){
            callback.finishInit(0);
        }
    }

    @Override
    public void extendFunc(String args) {
        unityAd.extendFunc(args);
    }

    @Override
    public void extendFunc(String methodId, Object... args) {
        unityAd.extendFunc(methodId,args);
    }

    //1,多渠道登录接口
    @Override
    public void login() {
    }

    //2,获得登录后的UID
    public String getLoginUid() { return null; }

    public String getLoginSession() { return null; }

    //3 注销
    @Override
    public void logout() {
    }

    //4.上传用户信息接口
    @Override
    public void upLoadUserInfo() {
    }

    //5.进入用户中心接口
    @Override
    public void openManager() {

    }

    @Override
    public String getChannel() { return CHANNEL; }

}
