/*
 * Adds a share-only channel to the SdkBase framework that hands image and video posts to the
 * TikTok open API. init reads the TIKTOK_CLIENT_KEY prop, which doSepcialConfigVal copies in from
 * the config JSON. It then builds the static tiktokOpenApi that hasPlatform, extendFunc and share
 * all use, so init has to run before those three. Login is a local stub that stores fixed UIN and
 * SESSION values and reports success without contacting anything. share builds one Share.Request
 * per content type, and on newer Android releases turns video files into content URIs first.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.base.ImageObject;
import com.bytedance.sdk.open.tiktok.base.MediaContent;
import com.bytedance.sdk.open.tiktok.base.VideoObject;
import com.bytedance.sdk.open.tiktok.share.Share;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * tiktok分享渠道接入方法
 */

public class SdkTikTok extends SdkBase {

    /**
     * Static, so one API object is shared by every instance. It stays null until init runs:
     * hasPlatform returns false in that state, while share and extendFunc expect init to have set
     * it.
     */
    public static TikTokOpenApi tiktokOpenApi = null;

    private static final String TAG = "SdkTikTok";
    private static final String SDK_VERSION = "0.2.0.2";

    public SdkTikTok(Context context) {
        super(context);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getChannel() {
        return "tiktok";
    }

    @Override
    public void login() {
        //tiktok需要测试用户，不能正常登录，就先随便写一个，调用getLoginUid和getLoginSession用
        setPropStr("UIN", "TikTokSharesdkUid");
        setPropStr("SESSION", "TikTokSharesdkSession");
        // The placeholder UIN, SESSION and LOGIN_STAT are all stored before loginDone(0) reports
        // success, so they are already in place for any code that reads them from that callback.
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {

    }

    @Override
    public String getLoginUid() {
        // Gives the stored placeholder UIN when logged in and an empty string otherwise;
        // getLoginSession below returns "not_login" instead in the same case.
        if (hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }


    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    //sdk上传用户信息
    @Override
    public void upLoadUserInfo() {

    }

    @Override//初始化
    public void init(OnFinishInitListener callback) {
        // Share support is advertised whether or not a client key is configured.
        setFeature("FEATURE_HAS_SHARE", true);

        UniSdkUtils.d(TAG, "init...");
        // The key is filled from config by doSepcialConfigVal and is handed to TikTokOpenConfig
        // without any check.
        String key = getPropStr("TIKTOK_CLIENT_KEY");
        UniSdkUtils.d(TAG, "clientkey:" + key);

        TikTokOpenConfig config = new TikTokOpenConfig(key);
        TikTokOpenApiFactory.init(config);
        // The factory has to be initialised with the config before create is called. The cast
        // requires myCtx to be an Activity and throws ClassCastException otherwise.
        tiktokOpenApi = TikTokOpenApiFactory.create((Activity) myCtx);

        // Always reports 0, since nothing above checks for failure; a thrown exception is the only
        // other outcome.
        callback.finishInit(0);
    }

    @Override
    public boolean hasPlatform(String platform) {
        // Only the name "TikTok", in any letter case, is recognised. Any other platform name gives
        // false, and so does a null API before init.
        if ("TikTok".equalsIgnoreCase(platform)) {
            UniSdkUtils.d(TAG, "api不为空");
            if (tiktokOpenApi != null) {
                UniSdkUtils.d(TAG, "返回是否安装");
                return tiktokOpenApi.isAppInstalled();
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void extendFunc(String args) {
        UniSdkUtils.i(TAG, "extendFunc: " + args);
        try {
            JSONObject json = new JSONObject(args);
            String methodId = json.optString("methodId");
            // The results are not put into the callback JSON. The two flags go into
            // TIKTOK_IS_INSTALLED and TIKTOK_SHARE_IS_SUPPORTED as 1 or 0, and extendFuncCall then
            // echoes the unchanged request, so the caller reads those props after the callback.
            if ("isInstalledAndSupportedShare".equalsIgnoreCase(methodId)) {
                boolean isInstall = tiktokOpenApi.isAppInstalled();
                setPropInt("TIKTOK_IS_INSTALLED", isInstall ? 1 : 0);
                boolean isSupported = tiktokOpenApi.isAppSupportShare();
                setPropInt("TIKTOK_SHARE_IS_SUPPORTED", isSupported ? 1 : 0);
                UniSdkUtils.d(TAG, "isAppSupportAuthorization:" + (isInstall ? 1 : 0));
                UniSdkUtils.d(TAG, "isAppSupportShare:" + (isSupported ? 1 : 0));
                extendFuncCall(json.toString());
            } else {
                UniSdkUtils.w(TAG, "unknown function:" + methodId);
            }
        } catch (Exception e) {
            // Malformed JSON, or any error from the API calls, is only logged, and no callback is
            // sent in that case.
            UniSdkUtils.e(TAG, "extendFunc exception:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    //设置分享渠道
    protected String specialShareChannel(ShareInfo shareInfo) {
        // Share channel code 305 maps to this channel's name "tiktok"; any other code, for example
        // 0, gives an empty string.
        if (shareInfo.getShareChannel() == 305) {
            return getChannel();
        }
        return "";
    }

    @Override
    public void share(ShareInfo shareInfo) {
        UniSdkUtils.d(TAG, "share...");
        // A null shareInfo, or a type other than TYPE_IMAGE or TYPE_VIDEO, reports failure.
        if (shareInfo == null) {
            UniSdkUtils.d(TAG, "shareInfo is null");
            shareFinished(false);
            return;
        }
        UniSdkUtils.d(TAG, "shareInfo：" + shareInfo.toString());

        String text = shareInfo.getText();
        String title = shareInfo.getTitle();
        String filePath = shareInfo.getImage();
        String videoUrl = shareInfo.getVideoUrl();
        String thumImage = shareInfo.getShareThumb();

        Share.Request request = new Share.Request();
        // Type strings are compared case-sensitively, so "type_image" falls through to the failure
        // branch.
        if ("TYPE_IMAGE".equals(shareInfo.getType())) {
            UniSdkUtils.d(TAG, "Tiktok share Image!");
            ArrayList<String> localImages = new ArrayList<String>();
            // The image path is passed as given, with no content URI conversion or permission
            // grant, unlike the video branch.
            localImages.add(filePath);
            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = localImages;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = imageObject;
            request.mMediaContent = mediaContent;
            // Only the failure paths call shareFinished in this method; a dispatched request
            // reports no result from here.
            tiktokOpenApi.share(request);
        } else if ("TYPE_VIDEO".equals(shareInfo.getType())) {
            UniSdkUtils.d(TAG, "Tiktok share Video!");
            ArrayList<String> videoPaths = new ArrayList<String>();
            // From API 24 (N) on, the video path is turned into a content URI through the file
            // provider before it is given to another app. Older releases get the raw path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String contentUri = getFileUri(myCtx, videoUrl);
                videoPaths.add(contentUri);
                UniSdkUtils.d(TAG, "contentUri:" + contentUri);
            } else {
                videoPaths.add(videoUrl);
            }

            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = videoPaths;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;
            request.mState = "ss";
            tiktokOpenApi.share(request);
        } else {
            shareFinished(false);
        }
    }

    /**
     * Builds the URI with the provider authority made of the app package name plus
     * ".unidouyin.fileprovider", for example com.example.game.unidouyin.fileprovider. It then
     * grants read access on that URI to the two listed packages, so either one can open the file,
     * and returns the URI as a string.
     */
    public String getFileUri(Context mContext, String filePath) {
        File file = new File(filePath);
        Uri pathUri = UniDouYinFileProvider.getUriForFile(mContext, myCtx.getPackageName() + ".unidouyin.fileprovider", file);
        mContext.grantUriPermission("com.zhiliaoapp.musically", pathUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.grantUriPermission("com.ss.android.ugc.trill", pathUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return pathUri.toString();
    }

    @Override
    protected void doSepcialConfigVal(JSONObject js) {
        // Copies TIKTOK_CLIENT_KEY from the config JSON into the props that init reads.
        this.doConfigVal(js, "TIKTOK_CLIENT_KEY");
    }

}
