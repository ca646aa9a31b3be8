/*
 * Starts the Mobile Ads SDK at most once per checker and defers config handling until it finishes,
 * with the pending-config list doubling as the lock for all state. checkSDK hands a config
 * straight to onAfterChecking once initialized, otherwise queues it, and starts initialization if
 * nothing has. One shared completion listener marks the SDK ready, calls onInitializationComplete,
 * logs adapter states, then replays queued configs in arrival order.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdMobSDKChecker {

    private static final String TAG = "AdMobSDKChecker";

    /**
     * Both callbacks run while the queue lock is held, so one that waits on another thread calling
     * into this checker would deadlock.
     */
    public interface IAfterAdMobSDKChecking{
        void onInitializationComplete();
        void onAfterChecking(JSONObject confObj);
    }
    private final IAfterAdMobSDKChecking iAfterAdMobSDKChecking;

    private final List<JSONObject> jsonList = new LinkedList<>();
    /**
     * Three states: null means never started, false means started and awaiting the listener, true
     * means complete.
     */
    private volatile Boolean initialized;
    private volatile OnInitializationCompleteListener initializationCompleteListener;

    public AdMobSDKChecker(IAfterAdMobSDKChecking iAfterAdMobSDKChecking){
        this.iAfterAdMobSDKChecking = iAfterAdMobSDKChecking;
    }

    public void initSDK(final Context ctx){
        // AdMob SDK setting
        synchronized (jsonList) {
            // Returns early only when complete; setting false makes a later checkSDK queue and
            // wait rather than start again.
            if (initialized != null && initialized)
                return;
            initialized = false;
            MobileAds.initialize(ctx, getInitializationCompleteListener());
            InitAdUtils.initAsync(ctx);
        }
    }

    /**
     * Runs the callback at once if the AdMob SDK is initialized, otherwise queues the
     * config until initialization completes.
     */
    public void checkSDK(final Context ctx, final JSONObject confObj){

        UniSdkUtils.d(TAG, "checkSDK");

        // AdMob SDK setting
        synchronized (jsonList) {
            if (initialized != null && initialized) {

                iAfterAdMobSDKChecking.onAfterChecking(confObj);

            }
            else {

                jsonList.add(confObj);

                // only call MobileAds.initialize(ctx,...) once
                if(initialized == null){
                    initialized = false;
                    UniSdkUtils.i(TAG, "checkSDK -> initialize AdMob SDK...");
                    MobileAds.initialize(ctx, getInitializationCompleteListener());
                    InitAdUtils.initAsync(ctx);

                }
                else {

                    UniSdkUtils.i(TAG, "checkSDK -> wait");

                }
            }
        }

    }

    /**
     * Takes the lock its callers already hold, which works because Java monitors are reentrant.
     */
    private OnInitializationCompleteListener getInitializationCompleteListener(){
        synchronized (jsonList) {
            if(initializationCompleteListener == null){
                initializationCompleteListener = new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        synchronized (jsonList) {

                            UniSdkUtils.i(TAG, "onInitializationComplete");

                            initialized = true;
                            iAfterAdMobSDKChecking.onInitializationComplete();

                            // Failures while logging adapter states are swallowed so they cannot
                            // skip the replay below.
                            try {

                                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                                for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {

                                    AdapterStatus status = entry.getValue();
                                    UniSdkUtils.i(TAG, entry.getKey() + ": " + status.getInitializationState() + ", " + status.getDescription() + ", " + status.getLatency());

                                }

                            }
                            catch (Exception ignore){}


                            // A checkSDK call made from onAfterChecking on this thread sees
                            // initialized true and does not add to the list, so the loop is not
                            // disturbed.
                            for(JSONObject confObj: jsonList)
                                iAfterAdMobSDKChecking.onAfterChecking(confObj);

                            jsonList.clear();
                        }
                    }
                };
            }
            return initializationCompleteListener;
        }
    }

}
