// Stand-in for the host framework (not in this tree): a named queue that sends each request
// over real HTTP on its own worker thread, retrying a failed one leftRetry times.
package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.SdkMgr;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HTTPQueue {
    private static final Map<String, HTTPQueue> QUEUES = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<QueueItem> failed = new CopyOnWriteArrayList<>();

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public boolean bSync;
        public int leftRetry;
        public String transParam;
        public HTTPCallback callback;
        private String body;
        private Map<String, String> headers = new HashMap<>();

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public static HTTPQueue getInstance(String name) {
        return QUEUES.computeIfAbsent(name, n -> new HTTPQueue());
    }

    public void addItem(QueueItem item) {
        SdkMgr.PENDING.incrementAndGet();
        worker.execute(() -> {
            try {
                send(item);
            } finally {
                SdkMgr.PENDING.decrementAndGet();
            }
        });
    }

    /** Sends again the requests that ran out of retries. */
    public void checkResend() {
        for (QueueItem item : failed) {
            failed.remove(item);
            addItem(item);
        }
    }

    private void send(QueueItem item) {
        String result = "";
        for (int tries = 0; tries <= item.leftRetry; tries++) {
            try {
                result = request(item);
                break;
            } catch (Exception e) {
                result = "";
            }
        }
        if (result.isEmpty() && item.leftRetry > 0) {
            failed.add(item);
        }
        if (item.callback != null) {
            item.callback.processResult(result, item.transParam);
        }
    }

    static String request(QueueItem item) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(item.url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod(item.method);
        for (Map.Entry<String, String> h : item.headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        if (item.body != null && !"GET".equalsIgnoreCase(item.method)) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(item.body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (conn.getResponseCode() / 100 != 2) {
            throw new Exception("HTTP " + conn.getResponseCode());
        }
        try (InputStream is = conn.getInputStream()) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
