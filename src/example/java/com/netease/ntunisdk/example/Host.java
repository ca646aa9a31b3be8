package com.netease.ntunisdk.example;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.ads.mediation.StubMediation;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.stubserver.RewardServer;
import com.netease.ntunisdk.stubserver.ChildProtectServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as the framework does it: makes the game's Activity, creates each plug-in by
 * class name with it, registers it (the first is the main channel), calls init, and runs the game's
 * calls, one a line: {@code <channel> <call> [argument]}. Every result the game receives goes to out.
 */
public class Host {
    public final Activity activity;
    private final Consumer<String> out;
    private static ChildProtectServer cptServer;

    public Host(Consumer<String> out) {
        this.out = out;
        SdkMgr.reset();
        MpayOverseaApi.birthdayInput = null;
        MpayOverseaApi.qrScanInput = null;
        SdkMgr.setGameListener((kind, channel, value) -> out.accept(kind + " " + channel + " " + value));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // background tasks count as pending work, so that settle waits for their answers
        AsyncTask.setDefaultExecutor(r -> {
            SdkMgr.PENDING.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    r.run();
                } finally {
                    SdkMgr.PENDING.decrementAndGet();
                }
            });
        });
    }

    /** Creates the plug-ins by class name and registers them, sets the game's config, then inits each. */
    public void load(JSONObject config, String... classNames) throws Exception {
        for (String name : classNames) {
            SdkMgr.register((SdkBase) Class.forName(name).getConstructor(Context.class).newInstance(activity));
        }
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            SdkMgr.getInst().setPropStr(key, config.getString(key));
        }
        // the stand-in servers, on this machine; the props point the code at them
        SdkMgr.getInst().setPropStr("UNISDK_JF_GAS3_URL", RewardServer.start());
        if (cptServer != null) {
            cptServer.stop();
        }
        cptServer = new ChildProtectServer();
        SdkMgr.getInst().setPropStr("OVERSEA_CHILD_PROTECT_SERVER_URL", cptServer.url());
        for (SdkBase sdk : SdkMgr.getSdks()) {
            init(sdk);
        }
        settle();
    }

    private void init(SdkBase sdk) {
        sdk.init(code -> out.accept("finishInit " + sdk.getChannel() + " " + code));
    }

    /** Runs one line of a calls file and waits until what it started has settled. */
    public void call(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] p = line.split("\\s+", 3);
        String arg = p.length > 2 ? p[2] : null;
        if ("host".equals(p[0])) {
            hostCall(p[1], arg);
        } else if ("extendFunc".equals(p[1])) {
            SdkMgr.extendFunc(arg);
        } else {
            SdkBase sdk = SdkMgr.getSdk(p[0]);
            if (sdk == null) {
                throw new IllegalArgumentException("no plug-in for channel " + p[0]);
            }
            sdkCall(sdk, p[0], p[1], arg);
        }
        settle();
    }

    private void sdkCall(SdkBase sdk, String channel, String call, String arg) throws Exception {
        if ("init".equals(call)) {
            init(sdk);
        } else if ("checkOrder".equals(call)) {
            sdk.checkOrder(OrderInfo.jsonStr2Obj(arg));
        } else if ("share".equals(call)) {
            sdk.share("null".equals(arg) ? null : ShareInfo.jsonStr2Obj(arg));
        } else {
            Method m = arg == null ? sdk.getClass().getMethod(call) : sdk.getClass().getMethod(call, String.class);
            Object ret = arg == null ? m.invoke(sdk) : m.invoke(sdk, arg);
            if (m.getReturnType() != void.class) {
                out.accept("return " + channel + " " + call + " " + ret);
            }
        }
    }

    private void hostCall(String call, String arg) throws Exception {
        String[] kv = arg.split("\\s+", 2);
        String value = kv.length > 1 ? kv[1] : "";
        switch (call) {
            case "setProp":
                SdkMgr.getInst().setPropStr(kv[0], value);
                break;
            case "setFeature":
                ((SdkBase) SdkMgr.getInst()).setFeature(kv[0], Boolean.parseBoolean(value));
                break;
            case "cptUser": // what the child-protection service knows of the signed-in user
                cptServer.setUser(SdkMgr.getInst().getPropStr("UIN"), new JSONObject(arg));
                break;
            case "rewardServer": // "refuse": the code is pointed where the order server serves nothing; "serve": back
                SdkMgr.getInst().setPropStr("UNISDK_JF_GAS3_URL", RewardServer.start() + ("refuse".equals(arg) ? "refused/" : ""));
                break;
            case "cptServer": // "stop": the child-protection server goes down; "start": it comes back
                if ("stop".equals(arg)) {
                    cptServer.stop();
                } else {
                    cptServer.start();
                }
                break;
            // what the player or the device decides
            case "birthday": // what the player types on the sign-in SDK's birthday page
                MpayOverseaApi.birthdayInput = arg;
                break;
            case "qrScan": // what the camera reads from a login QR code on the sign-in page
                MpayOverseaApi.qrScanInput = arg;
                break;
            case "installApp":
                PackageInfo app = new PackageInfo();
                app.packageName = arg;
                shadowOf(activity.getPackageManager()).installPackage(app);
                break;
            case "grantPermission":
                shadowOf(activity).grantPermissions(arg.split(","));
                break;
            // library calls the game makes
            case "gmaAdapterInit": // Google Mobile Ads starts a mediation adapter by class name
            case "gmaAdapterInitNoActivity":
                StubMediation.initialize(kv[0], call.endsWith("NoActivity") ? activity.getApplication() : activity, value);
                break;
            case "gmaRewardedAdapter":
                StubMediation.loadAndShowRewarded(kv[0], activity, value);
                break;
            case "gmaInterstitialAdapter":
            case "gmaInterstitialAdapterNoActivity":
                StubMediation.loadAndShowInterstitial(kv[0], call.endsWith("NoActivity") ? activity.getApplication() : activity, value);
                break;
            case "alert":
            case "requestPermission":
            case "requestAudioPermission":
            case "audioPermission":
                LibraryCalls.call(call, arg, activity, out);
                break;
            default:
                throw new IllegalArgumentException("unknown host call " + call);
        }
    }

    /** Runs the main looper until no background request is pending and nothing new has come. */
    public void settle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 4 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = SdkMgr.PENDING.get() > 0;
            Thread.sleep(25);
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }
}
