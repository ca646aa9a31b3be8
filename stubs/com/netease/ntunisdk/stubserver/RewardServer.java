// Stand-in for the game's ad reward order server (UNISDK_JF_GAS3_URL): /create_adv_rw gives each
// order a new id, /confirm_adv_rw confirms, once, only an order it created. When the game has a
// JF_LOG_KEY, a request must carry X-Client-Sign = HMAC-SHA256(key, METHOD + path + body).
package com.netease.ntunisdk.stubserver;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class RewardServer {
    private static String url;
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);
    /** order id to confirmed */
    private static final Map<String, Boolean> ORDERS = new ConcurrentHashMap<>();

    /** Starts the server once, on 127.0.0.1 and a free port; returns its base URL. */
    public static synchronized String start() throws Exception {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", RewardServer::handle);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        return url;
    }

    private static void handle(HttpExchange ex) {
        JSONObject resp = new JSONObject();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getRawPath();
            JSONObject req = new JSONObject(body.isEmpty() ? "{}" : body);
            String key = SdkMgr.getInst() == null ? null : SdkMgr.getInst().getPropStr("JF_LOG_KEY");
            String sign = ex.getRequestHeaders().getFirst("X-Client-Sign");
            if (key != null && !key.isEmpty()
                    && !Crypto.hmacSHA256Signature(key, ex.getRequestMethod().toUpperCase() + path + body).equals(sign)) {
                System.out.println("[stub] RewardServer " + path + " bad sign");
                resp.put("code", 403).put("msg", "sign error");
            } else if ("/create_adv_rw".equals(path)) {
                String orderId = String.valueOf(NEXT_ID.incrementAndGet());
                ORDERS.put(orderId, false);
                System.out.println("[stub] RewardServer create " + orderId + " " + req.optString("adv_channel")
                        + " " + req.optString("advid") + " " + req.optString("rw_goodsid") + "x" + req.optInt("rw_goodscount"));
                resp.put("code", 200).put("orderid", orderId);
            } else if ("/confirm_adv_rw".equals(path)) {
                String orderId = req.optString("orderid");
                Boolean confirmed = ORDERS.get(orderId);
                if (confirmed == null || confirmed) {
                    System.out.println("[stub] RewardServer confirm " + orderId + " refused: " + (confirmed == null ? "unknown" : "already confirmed"));
                    resp.put("code", 400).put("msg", confirmed == null ? "unknown order" : "already confirmed");
                } else {
                    ORDERS.put(orderId, true);
                    System.out.println("[stub] RewardServer confirm " + orderId + " " + req.optString("adv_channel")
                            + " " + req.optString("advid") + " " + req.optString("rw_goodsid") + "x" + req.optInt("rw_goodscount"));
                    resp.put("code", 200).put("orderid", orderId);
                }
            } else {
                resp.put("code", 404);
            }
            byte[] out = resp.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            ex.close();
        }
    }
}
