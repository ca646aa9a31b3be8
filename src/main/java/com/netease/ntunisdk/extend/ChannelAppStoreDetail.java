/*
 * Extend-function handler that reports whether this channel's own app store is usable on the
 * device and opens the game's page there. hasAppStoreOfChannel caches request parameters (jump
 * key, lenovo options, store IDs) in fields that the later jump reuses, so it should be called
 * first. Store detection maps the channel either to a store package name, which is launched
 * directly, or to a URI scheme opened with ACTION_VIEW. For some channels this depends on whether
 * a market package is installed. Replies go back through sdk.extendFuncCall as the request JSON
 * plus result, respCode and respMsg; the OperateAction channel answers asynchronously from its
 * callback.
 */
package com.netease.ntunisdk.extend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OperateAction;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelAppStoreDetail implements ExtendFuncManager.ExtendFuncInterface {
	private static final String TAG = "ChannelAppStoreDetail";
	/**
	 * extendFunc branches on exactly these two method IDs.
	 */
	private static final String[] METHOD_IDS =
		new String[]{"hasAppStoreOfChannel", "jumpToAppStoreDetailOfChannel"};

	/**
	 * Overwritten with the app's own package on each store lookup.
	 */
	String packageName;
	String channel;
	String appChannel;
	String appStorePackageNameOfChannel;//渠道包内带的渠道商店的包名
	String appStoreSchemeOfChannel;//渠道包内带的渠道商店的scheme
	private String jumpKeyOf4399com;//跳转至 4399 游戏盒的预留地址
	/**
	 * Defaults used when the request omits the lenovo options; optString falls back to the same
	 * values.
	 */
	private String lenovoOpenVersionCode = "-1";
	private String lenovoOpenSource = " ";
	private boolean lenovoIsAutoDownLoad = false;
	/**
	 * Set only in the OperateAction support callback. For that channel the jump passes its
	 * empty-store check only after a successful check.
	 */
	private boolean isSupportOf4399com = false;

	private String tapTapAppID;
	private boolean isGlobal;
	private String hykbGameID;
	private String bilibiliGameID;

	/**
	 * Channel values are read once at construction; later lookups use these cached values.
	 */
	public ChannelAppStoreDetail() {
		channel = SdkMgr.getInst().getChannel();
		appChannel = SdkMgr.getInst().getAppChannel();
	}

	@Override
	public String[] getMethodIds() {
		return METHOD_IDS;
	}

	@Override
	public void extendFunc(String methodId, JSONObject jsonObject, SdkBase sdk, Context activity, Object... values) {

	}

	@Override
	public void extendFunc(String methodId, JSONObject jsonObject, SdkBase sdk, Context activity) {
		try {
			if ("hasAppStoreOfChannel".equals(methodId)) {
				jumpKeyOf4399com = jsonObject.optString("jumpKeyOf4399com");
				lenovoOpenVersionCode = jsonObject.optString("lenovoOpenVersionCode","-1");
				lenovoOpenSource = jsonObject.optString("lenovoOpenSource"," ");
				lenovoIsAutoDownLoad = jsonObject.optBoolean("lenovoIsAutoDownLoad", false);
				tapTapAppID = jsonObject.optString("tapTapAppID");
				isGlobal = jsonObject.optBoolean("isGlobal");
				hykbGameID = jsonObject.optString("hykbGameID");
				bilibiliGameID = jsonObject.optString("bilibiliGameID");

				// This channel's support check is asynchronous. The method returns at once, and
				// the reply is sent from onResult.
				if ("4399com".equals(channel)) {
					try {
						OperateAction.support(jumpKeyOf4399com, new OpeResultListener() {
							@Override
							public void onResult(int code, String msg) {
								// Code 0 means the store supports the jump key; the reply always
								// carries the success respCode, with the answer in result.
								boolean result = code == 0;
								UniSdkUtils.d(TAG, "hasAppStoreOfChannel: " +result);
								UniSdkUtils.d(TAG,"code: "+code);
								UniSdkUtils.d(TAG,"msg: "+msg);

								try {
									if (result) {
										isSupportOf4399com = true;
										jsonObject.put("result", true);
									} else {
										isSupportOf4399com = false;
										jsonObject.put("result", false);
									}
									jsonObject.put("respCode", ExtendCode.SUCCESS.getCode());
									jsonObject.put("respMsg", ExtendCode.SUCCESS.getDescribe());
									sdk.extendFuncCall(jsonObject.toString());
								} catch (JSONException e) {
									throw new RuntimeException(e);
								}
							}
						});
					} catch (Exception e) {
						UniSdkUtils.d(TAG, "4399 OperateAction.support execute failed ! ! !");
						jsonObject.put("result", false);
						jsonObject.put("respCode", ExtendCode.SUCCESS.getCode());
						jsonObject.put("respMsg", ExtendCode.SUCCESS.getDescribe());
						sdk.extendFuncCall(jsonObject.toString());
						e.printStackTrace();
					}
					return;
				}
				// The check runs again for the reply, and each run refreshes the cached package
				// and scheme fields.
				UniSdkUtils.d(TAG,"hasAppStoreOfChannel: " +hasAppStoreOfChannel(activity));
				jsonObject.put("result", hasAppStoreOfChannel(activity));
				jsonObject.put("respCode", ExtendCode.SUCCESS.getCode());
				jsonObject.put("respMsg", ExtendCode.SUCCESS.getDescribe());
				sdk.extendFuncCall(jsonObject.toString());
			} else if ("jumpToAppStoreDetailOfChannel".equals(methodId)) {
				// respCode is success on every reply from this branch; failures are signalled only
				// by an added errorMsg. A successful start sends no reply.
				jsonObject.put("respCode", ExtendCode.SUCCESS.getCode());
				jsonObject.put("respMsg", ExtendCode.SUCCESS.getDescribe());

				appStorePackageNameOfChannel = getAppStorePackageNameOfChannel(activity);
				appStoreSchemeOfChannel = getAppStoreSchemeOfChannel(activity);

				UniSdkUtils.i(TAG, "appStorePackageNameOfChannel = " + appStorePackageNameOfChannel);
				UniSdkUtils.i(TAG, "appStoreSchemeOfChannel = " + appStoreSchemeOfChannel);

				// No package, no scheme and no confirmed OperateAction support means there is
				// nothing to open.
				if (TextUtils.isEmpty(appStoreSchemeOfChannel)
					&& TextUtils.isEmpty(appStorePackageNameOfChannel)
					&& !isSupportOf4399com ) {
					jsonObject.put("errorMsg", "Currently, the interface does not support the forwarding of the channel packet or the channel store does not exist");
					sdk.extendFuncCall(jsonObject.toString());
					return;
				}

				// Uses the jump key cached by the last hasAppStoreOfChannel call; no reply is
				// sent.
				if ("4399com".equals(channel)) {
					OperateAction.perform(jumpKeyOf4399com);
					return;
				}

				Intent intent;
				// Reads the channel fresh from SdkMgr and launches the market app itself rather
				// than the details scheme built for this channel.
				if ("xiaomi_app".equals(SdkMgr.getInst().getChannel())) {
					PackageManager manager = activity.getPackageManager();
					intent = manager.getLaunchIntentForPackage("com.xiaomi.market");
				} else if (!TextUtils.isEmpty(appStorePackageNameOfChannel)) {
					PackageManager manager = activity.getPackageManager();
					intent = manager.getLaunchIntentForPackage(appStorePackageNameOfChannel);
				} else {
					// Reached only when the scheme is non-empty, because the empty-store check
					// above has already returned otherwise.
					Uri uri = Uri.parse(appStoreSchemeOfChannel);
					intent = new Intent(Intent.ACTION_VIEW, uri);
				}

				// The AutoDownload extra is added only when the earlier check request set
				// lenovoIsAutoDownLoad.
				if ("lenovo_open".equals(channel)) {
					if (lenovoIsAutoDownLoad) {
						intent.putExtra("AutoDownload", "true");
					}
				}
				// The context passed in may not be an Activity, and starting an activity from a
				// non-Activity context requires NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					UniSdkUtils.d(TAG, e.toString());
					jsonObject.put("errorMsg", e.toString());
					sdk.extendFuncCall(jsonObject.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * A matched package name wins outright. A scheme counts only if some activity resolves it with
	 * MATCH_DEFAULT_ONLY, so channels whose scheme is built unconditionally still answer false
	 * when no store app handles it.
	 */
	private boolean hasAppStoreOfChannel(Context activity) {
		appStorePackageNameOfChannel = getAppStorePackageNameOfChannel(activity);
		appStoreSchemeOfChannel = getAppStoreSchemeOfChannel(activity);

		UniSdkUtils.i(TAG, "appStorePackageNameOfChannel = " + appStorePackageNameOfChannel);
		UniSdkUtils.i(TAG, "appStoreSchemeOfChannel = " + appStoreSchemeOfChannel);

		if (!TextUtils.isEmpty(appStorePackageNameOfChannel)) {
			return true;
		} else if (!TextUtils.isEmpty(appStoreSchemeOfChannel)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreSchemeOfChannel));
			List<ResolveInfo>  resolveInfos = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveInfos.size() > 0) {
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	//用于判断渠道包内的渠道商店的包名
	private String getAppStorePackageNameOfChannel (Context activity) {
		// Returns "" when the channel is unmatched or its store package is not installed; channels
		// compare case-insensitively.
		String appStorePackageName = "";

		packageName = activity.getPackageName();
		UniSdkUtils.i(TAG, "channel = " + channel);
		UniSdkUtils.i(TAG, "packageName = " + packageName);

		if ("baidu".equalsIgnoreCase(channel)) {
			if (hasPackageInstalled(activity, "com.baidu.appsearch", 1)) {
				appStorePackageName = "com.baidu.appsearch";
			}
		} else if ("uc_platform".equalsIgnoreCase(channel)) {
			if (hasPackageInstalled(activity, "cn.ninegame.gamemanager", 1)) {
				appStorePackageName = "cn.ninegame.gamemanager";
			}
		} else if ("360_assistant".equalsIgnoreCase(channel)) {
			if (hasPackageInstalled(activity, "com.qihoo.appstore", 1)) {
				appStorePackageName = "com.qihoo.appstore";
			}
		} else if ("myapp".equalsIgnoreCase(channel)) {
			if (hasPackageInstalled(activity, "com.tencent.android.qqdownloader", 1)) {
				appStorePackageName = "com.tencent.android.qqdownloader";
			}
		}

		return appStorePackageName;
	}

	//仅用于判断渠道包内渠道商店的scheme
	private String getAppStoreSchemeOfChannel (Context activity) {
		// Returns "" for unmatched channels; the netease branches also depend on appChannel
		// containing the store marker.
		String appStoreScheme = "";

		packageName = activity.getPackageName();
		UniSdkUtils.i(TAG, "channel = " + channel);
		UniSdkUtils.i(TAG, "appChannel = " + appChannel);
		UniSdkUtils.i(TAG, "packageName = " + packageName);

		// The market scheme is produced only when a matching market package is installed; the
		// schemes further down are built unconditionally and checked later by resolution.
		if ("xiaomi_app".equalsIgnoreCase(channel)) {
			// 判断小米 APPStore 是否存在
			if (hasPackageInstalled(activity, "com.xiaomi.market", 1)) {
				appStoreScheme = "market://details?id=" + packageName;
			}
		} else if ("oppo".equalsIgnoreCase(channel)) {
			if (hasPackageInstalled(activity, "com.oppo.market", 1)
					|| hasPackageInstalled(activity, "com.heytap.market", 1)) {
				appStoreScheme = "market://details?id=" + packageName;
			}
		} else if ("nearme_vivo".equalsIgnoreCase(channel)||("nearme_vivo2".equals(channel))) {
			appStoreScheme = "vivomarket://details?id=" + packageName;
		} else if ("huawei".equalsIgnoreCase(channel)){
			appStoreScheme = "appmarket://details?id=" + packageName;
		} else if ("honor_sdk".equalsIgnoreCase(channel)){
			appStoreScheme = "honormarket://details?id=" + packageName;
		}else if ("bilibili_sdk".equalsIgnoreCase(channel)) {
			// The game ID comes from the last hasAppStoreOfChannel request.
			appStoreScheme = String.format(Locale.US, "bilibili://game_center/detail?id=%s&sourceFrom=2500470014",bilibiliGameID);
		} else if ("lenovo_open".equalsIgnoreCase(channel)){
			appStoreScheme = String.format(Locale.US, "leapp://ptn/appinfo.do?packagename=%s&versioncode=%s&source=%s"
					,packageName,
					!"-1".equals(lenovoOpenVersionCode) ? lenovoOpenVersionCode : "-1",
					!" ".equals(lenovoOpenSource) ? lenovoOpenSource : " ");
		} else if ("netease".equalsIgnoreCase(channel) && appChannel.contains("taptap")){
			appStoreScheme = String.format(Locale.US, "%s/app?app_id=%s&source=outer|update",isGlobal? CLIENT_URI_TAPTAP_GLOBAL : CLIENT_URI_TAPTAP,tapTapAppID);
		} else if ("netease".equalsIgnoreCase(channel) && appChannel.contains("hykb")) {
			appStoreScheme = String.format(Locale.US, "hykb://openTopic?type=gamedetail&gameId=%s", hykbGameID);
		}

		return appStoreScheme;
	}

	/**
	 * Base URIs for the two TapTap clients, chosen by isGlobal.
	 */
	private static final String CLIENT_URI_TAPTAP = "taptap://taptap.cn";
	private static final String CLIENT_URI_TAPTAP_GLOBAL = "tapglobal://taptap.tw";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdkBase, Context activity) {

	}

    @Override
    public void onResume(SdkBase sdkBase, Context activity) {

    }

	/**
	 * 检查是否安装了指定的包名
	 * @param packageName 指定的包名
	 */
	private static boolean hasPackageInstalled(Context activity, String packageName, int retryCount) {
		// getPackageInfo throws when the package is absent. Callers pass 1, so an absent package
		// costs three attempts (1, 2, 3) before returning false.
		boolean bInstall;
		PackageInfo packageInfo;

		try {
			packageInfo = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			UniSdkUtils.i(TAG, "hasPackageInstalled, info=" + packageInfo);

			if (packageInfo != null) {
				bInstall = true;
			} else {
				bInstall = false;
			}
		} catch (Exception e) {
			// 失败时重试
			UniSdkUtils.w(TAG, "" + e.getMessage());

			// Any exception is retried until retryCount reaches 3, then the method answers false.
			if (retryCount < 3) {
				return hasPackageInstalled(activity, packageName, retryCount + 1);
			} else {
				bInstall = false;
			}
		}

		return bInstall;
	}
}
