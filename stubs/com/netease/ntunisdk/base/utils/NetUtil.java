// Stand-in for the host framework (not in this tree): one blocking HTTP GET.
package com.netease.ntunisdk.base.utils;

public class NetUtil {
    /** The body, or "" when the request fails. */
    public static String doGetOnce(String url) {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.url = url;
        try {
            return HTTPQueue.request(item);
        } catch (Exception e) {
            return "";
        }
    }
}
