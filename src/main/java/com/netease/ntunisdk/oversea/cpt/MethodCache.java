package com.netease.ntunisdk.oversea.cpt;

import java.util.concurrent.ConcurrentLinkedQueue;

/** The web pages waiting to be opened, one at a time, in the order they were asked for. */
public class MethodCache {
    private static final MethodCache INSTANCE = new MethodCache();
    private final ConcurrentLinkedQueue<WebCacheData> queue = new ConcurrentLinkedQueue<>();

    public static MethodCache getInstance() {
        return INSTANCE;
    }

    public void offer(WebCacheData data) {
        queue.offer(data);
    }

    /** The next page to open, or null when none waits. */
    public WebCacheData poll() {
        return queue.poll();
    }
}
