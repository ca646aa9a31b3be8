/*
 * Wraps an ad integration as a non-paying secondary channel, delegating both extendFunc forms to a
 * VungleAdImpl created in the constructor with this instance. init does no setup of its own and
 * only reports 0 to a non-null callback. The login, account and order methods are empty or return
 * null.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.vungle.VungleAdImpl;

public class SdkVungleAd extends SdkBase {

    private static final String CHANNEL = "vungle";
    private static final String VER = "6.12.1";
    private static final String TAG = "SdkVungleAd";
    private VungleAdImpl vungleAd;

    public SdkVungleAd(Context ctx) {
        super(ctx);
        this.setFeature("INNER_MODE_NO_PAY", true);
        this.setFeature("INNER_MODE_SECOND_CHANNEL", true);
        vungleAd = new VungleAdImpl(this);
    }

    @Override
    public String getSDKVersion() { return VER;}

    protected String getUniSDKVersion(){return this.getSDKVersion();}

    @Override
    public void checkOrder(OrderInfo info) {
    }

    @Override
    public void init(OnFinishInitListener callback) {
        // A null callback is skipped; with nothing to set up, VungleAdImpl receives no Activity
        // from this method.
        if(callback!=null){
            callback.finishInit(0);
        }
    }

    @Override
    public void extendFunc(String args) {
        // The JSON is forwarded unparsed, so methodId handling and any callbacks happen inside
        // VungleAdImpl.
        vungleAd.extendFunc(args);
    }

    @Override
    public void extendFunc(String methodId, Object... args) {
        vungleAd.extendFunc(methodId,args);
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
