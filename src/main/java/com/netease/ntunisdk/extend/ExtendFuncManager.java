package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the extendFunc handlers of this package under their method ids. The host hands it the
 * game's extendFunc requests and the Activity's onActivityResult and onResume; a request goes to the
 * handler that holds its methodId, the lifecycle calls to every handler.
 */
public class ExtendFuncManager {
    public interface ExtendFuncInterface {
        String[] getMethodIds();

        void extendFunc(String methodId, JSONObject json, SdkBase sdk, Context ctx);

        void extendFunc(String methodId, JSONObject json, SdkBase sdk, Context ctx, Object... values);

        void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdk, Context ctx);

        void onResume(SdkBase sdk, Context ctx);
    }

    private static final ExtendFuncManager INSTANCE = new ExtendFuncManager();
    private final List<ExtendFuncInterface> all = new ArrayList<>();
    private final Map<String, ExtendFuncInterface> byMethodId = new HashMap<>();

    public static ExtendFuncManager getInstance() {
        return INSTANCE;
    }

    private void register(ExtendFuncInterface handler) {
        all.add(handler);
        for (String methodId : handler.getMethodIds()) {
            byMethodId.put(methodId, handler);
        }
    }

    /** The handlers, made on first use: they read the main channel when built. */
    private synchronized List<ExtendFuncInterface> handlers() {
        if (all.isEmpty()) {
            register(new ChannelAppStoreDetail());
        }
        return new ArrayList<>(all);
    }

    /** Drops the handlers, so that the next game builds them anew. */
    public synchronized void reset() {
        all.clear();
        byMethodId.clear();
    }

    /** Hands json to the handler that holds its methodId; false when none holds it. */
    public boolean extendFunc(String json, SdkBase sdk, Context ctx) {
        JSONObject request;
        try {
            request = new JSONObject(json);
        } catch (Exception e) {
            return false;
        }
        String methodId = request.optString("methodId");
        ExtendFuncInterface handler;
        synchronized (this) {
            handlers();
            handler = byMethodId.get(methodId);
        }
        if (handler == null) {
            return false;
        }
        handler.extendFunc(methodId, request, sdk, ctx);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdk, Context ctx) {
        for (ExtendFuncInterface h : handlers()) {
            h.onActivityResult(requestCode, resultCode, data, sdk, ctx);
        }
    }

    public void onResume(SdkBase sdk, Context ctx) {
        for (ExtendFuncInterface h : handlers()) {
            h.onResume(sdk, ctx);
        }
    }
}
