/*
 * Single entry point for the child protection features, kept as a lazily created singleton. init
 * stores the game id and channels in the shared SDKContext, and AbstractRequest.createDatas copies
 * them from there into every request. The query, PIN, revoke and age methods each build a fresh
 * task from the caller's Activity, user id, sign and Callback and start it at once, so their
 * results come back only through the Callback. The two URL getters instead return a URL on the
 * calling thread, and the static helpers classify a minor_status value without touching any state.
 */
package com.netease.ntunisdk.oversea.cpt;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.Logger;
import com.netease.ntunisdk.oversea.cpt.tasks.AgeVerifyResponse;
import com.netease.ntunisdk.oversea.cpt.tasks.AgeVerifyTask;
import com.netease.ntunisdk.oversea.cpt.tasks.ParentVerifyWebRequest;
import com.netease.ntunisdk.oversea.cpt.tasks.PinTask;
import com.netease.ntunisdk.oversea.cpt.tasks.PinWebRequest;
import com.netease.ntunisdk.oversea.cpt.tasks.QueryResponse;
import com.netease.ntunisdk.oversea.cpt.tasks.QueryTask;
import com.netease.ntunisdk.oversea.cpt.tasks.RevokeAuthTask;

/**
 * 海外乐玩儿童保护sdk的类
 */
public class ChildProtection {
    /**
     * Holds the one instance; null until the first getInstance call.
     */
    private static ChildProtection sInstance;

    /**
     * The unlocked check skips synchronization once the instance exists; the second check inside
     * the lock stops two racing threads from each creating one.
     */
    public static ChildProtection getInstance() {
        if (sInstance == null) {
            synchronized (ChildProtection.class) {
                if (sInstance == null) {
                    sInstance = new ChildProtection();
                }
            }
        }
        return sInstance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private ChildProtection() {
    }

    /**
     * 初始化设置game_id和渠道号
     *
     * @param jfGameId 乐玩注册game_id
     * @param channel 渠道号
     */
    public void init(final String jfGameId, final String channel, final String loginChannel) {
        // Call before any request, because createDatas reads these three values from SDKContext
        // every time it builds parameters.
        SDKContext.getInstance().setAppChannel(channel);
        SDKContext.getInstance().setJfGameId(jfGameId);
        SDKContext.getInstance().setLoginChannel(loginChannel);
    }

    /**
     * 查询并处理是否需要弹防沉迷界面
     *
     * @param activity
     * @param sdkUid   海外游戏用户id
     * @param sign     游戏用户授权信息
     * @param callback
     */
    public void query(Activity activity,
                      String sdkUid, String sign, boolean quietMode,
                      Callback<QueryResponse> callback) {
        // A new QueryTask is built per call, so nothing is kept between queries.
        new QueryTask(activity, sdkUid, sign, quietMode, callback).execute();
    }


    /**
     * 重置防沉迷密码
     *
     * @param activity
     * @param sdkUid   海外游戏用户id
     * @param sign     游戏用户授权信息
     */
    public void resetPin(Activity activity, String sdkUid, String sign,
                         Callback<BaseResponse> callback) {
        // reset() selects the operation before execute, so one PinTask type serves both reset and
        // verify.
        new PinTask(activity, sdkUid, sign, callback)
                .reset()
                .execute();
    }

    /**
     * 校验防沉迷密码
     *
     * @param activity
     * @param sdkUid   海外游戏用户id
     * @param sign     游戏用户授权信息
     * @param pin      原始防沉迷密码
     * @param rePin    原始防沉迷密码确认
     */
    public void verifyPin(Activity activity, String sdkUid, String sign,
                          String pin, String rePin,
                          Callback<BaseResponse> callback) {
        // pin and rePin are passed on as given; this method does not compare them.
        new PinTask(activity, sdkUid, sign, callback)
                .verify(pin, rePin)
                .execute();
    }

    /**
     * 撤回法定监护人授权未成年人游戏
     *
     * @param activity
     * @param sdkUid   海外游戏用户id
     * @param sign     游戏用户授权信息
     */
    public void revokeAuth(
            Activity activity,
            String sdkUid,
            String sign,
            Callback<BaseResponse> callback) {
        new RevokeAuthTask(activity, sdkUid, sign, callback).execute();
    }

    /**
     * 设置密码时跳转的界面地址
     */
    public String getPinViewUrl(Activity activity, String sdkUid, String sign) {
        // Returns a URL string to the caller instead of answering through a Callback.
        return new PinWebRequest(sdkUid, sign)
                .toUrl(activity);
    }

    /**
     * 验证家长对未成年人授权游戏
     */
    public String getParentVerifyViewUrl(Activity activity, String sdkUid, String sign) {
        return new ParentVerifyWebRequest(sdkUid, sign)
                .toUrl(activity);
    }


    /**
     * 通过生日信息取得用户年龄信息
     *
     * @param activity
     * @param sdkUid   海外游戏用户id
     * @param sign     游戏用户sign
     * @param ignorePrev 为1时忽略之前的校验结果
     */
    public void adultVerify(Activity activity, String sdkUid, String sign,
                            int ignorePrev,
                            Callback<AgeVerifyResponse> callback) {
        // ignorePrev is forwarded as is; no range check happens here.
        new AgeVerifyTask(activity, sdkUid, sign, ignorePrev, callback).execute();
    }

    /**
     * 更换host使用
     *
     * @param url 更换的URL
     */
    public void setHost(String url) {
        // A null or empty url keeps the current host.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // DEFAULT_HOST is a static field, so the new value is process-wide for anything that reads
        // it afterwards.
        Const.DEFAULT_HOST = url;
        Logger.d("current Url:" + url);
    }


    /**
     * 是否可以强制登录游戏
     *
     * @param minorStatus
     * @return
     */
    public static boolean canLogin(int minorStatus) {
        // Only 101 and 300 block login; any other value, including 0 or an unknown code, returns
        // true, e.g. canLogin(102) is true.
        if (minorStatus == 101
                || minorStatus == 300) {
            return false;
        }
        return true;
    }

    /**
     * 是否完成家长验证
     *
     * @param minorStatus
     * @return
     */
    public static boolean hasFinishParentVerify(int minorStatus) {
        // Only 102, 104 and 105 count as finished; 101 gives false here and also fails canLogin,
        // while 102 passes both checks.
        if (minorStatus == 102
                || minorStatus == 104
                || minorStatus == 105) {
            return true;
        }
        return false;
    }
}
