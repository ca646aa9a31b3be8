// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): its trace listener.
package com.netease.mpay.oversea.trackers;

import org.json.JSONObject;

public class Monitor {
    public interface Callback {
        void onTrace(String monitorToken, int code, JSONObject content);

        void onTraceUserAction(String actionToken, JSONObject content);
    }
}
