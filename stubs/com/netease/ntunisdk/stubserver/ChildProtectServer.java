// Stand-in for the oversea child-protection server (a game service not to be had here). It keeps each
// user's minor status, guardian consent and PIN, answers the SDK's form POSTs from that state, and
// serves the guardian's pages (verify_url addresses) on itself.
package com.netease.ntunisdk.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChildProtectServer {
    /** One user: minor is null while the age is unknown; consent is the guardian's. */
    static class User {
        Boolean minor;
        boolean consent;
        String pin;

        /** 300 age unknown, 102 adult, 101 minor awaiting the guardian, 104 minor with consent. */
        int minorStatus() {
            if (minor == null) {
                return 300;
            }
            return !minor ? 102 : consent ? 104 : 101;
        }
    }

    private HttpServer server;
    private int port;
    private final Map<String, User> users = new ConcurrentHashMap<>();

    public ChildProtectServer() throws IOException {
        start();
    }

    /** Serves on its port (a free one the first time), with the users it knows. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    /** The base address the SDK joins its paths to. */
    public String url() {
        return "http://127.0.0.1:" + port + "/api";
    }

    public void stop() {
        server.stop(0);
        System.out.println("[stub] ChildProtectServer.stop " + port);
    }

    /** Sets what the service knows of a user: {"minor":true|false|null,"consent":bool,"pin":".."}. */
    public void setUser(String sdkuid, JSONObject state) {
        User u = user(sdkuid);
        if (state.has("minor")) {
            u.minor = state.isNull("minor") ? null : state.optBoolean("minor");
        }
        u.consent = state.optBoolean("consent", u.consent);
        u.pin = state.has("pin") ? state.optString("pin", null) : u.pin;
        System.out.println("[stub] ChildProtectServer.setUser " + sdkuid + " " + u.minorStatus());
    }

    private User user(String sdkuid) {
        return users.computeIfAbsent(sdkuid, k -> new User());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api".length());
        Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
        form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        System.out.println("[stub] ChildProtectServer.handle " + ex.getRequestMethod() + " " + path + " " + form);
        String sdkuid = form.get("sdkuid");
        JSONObject out = new JSONObject();
        try {
            if (sdkuid == null || sdkuid.isEmpty()) {
                out.put("code", 2).put("msg", "sdkuid required");
            } else if (path.startsWith("/page/")) {
                reply(ex, "text/html", "<html><body><h1>" + path.substring(6) + "</h1></body></html>");
                return;
            } else {
                answer(path, user(sdkuid), form, out.put("code", 0).put("msg", ""));
            }
        } catch (Exception e) {
            out = null;
        }
        reply(ex, "application/json", out == null ? "{\"code\":500,\"msg\":\"server error\"}" : out.toString());
    }

    private void answer(String path, User u, Map<String, String> form, JSONObject out) throws Exception {
        switch (path) {
            case "/query": {
                // a minor plays only once the guardian has consented on the page
                boolean need = u.minorStatus() == 101;
                out.put("minor_status", u.minorStatus()).put("need_verify", need ? 1 : 0);
                if (need) {
                    out.put("verify_url", page("parent_verify", form));
                }
                break;
            }
            case "/age_verify": {
                boolean passed = Boolean.FALSE.equals(u.minor);
                out.put("minor_status", u.minorStatus()).put("has_passed", passed ? 1 : 0);
                if (!passed || "1".equals(form.get("ignore_prev"))) {
                    out.put("verify_url", page("age_verify", form));
                }
                break;
            }
            case "/pin/verify":
                if (u.pin == null) {
                    out.put("code", 5).put("msg", "no pin set");
                } else if (!u.pin.equals(form.get("pin"))) {
                    out.put("code", 6).put("msg", "wrong pin");
                }
                break;
            case "/pin/reset":
                if (u.pin == null) {
                    out.put("code", 5).put("msg", "no pin set");
                }
                u.pin = null;
                break;
            case "/revoke_auth":
                if (!u.consent) {
                    out.put("code", 7).put("msg", "no guardian consent");
                }
                u.consent = false;
                out.put("minor_status", u.minorStatus());
                break;
            default:
                out.put("code", 404).put("msg", "no such api " + path);
        }
    }

    /** A page on this server, for the same user and game. */
    private String page(String name, Map<String, String> form) throws Exception {
        StringBuilder sb = new StringBuilder(url()).append("/page/").append(name).append('?');
        for (String key : new String[]{"sdkuid", "sign", "jf_game_id", "lang"}) {
            if (form.get(key) != null) {
                sb.append(key).append('=').append(URLEncoder.encode(form.get(key), "UTF-8")).append('&');
            }
        }
        return sb.substring(0, sb.length() - 1);
    }

    private static Map<String, String> parse(String qs) {
        Map<String, String> map = new TreeMap<>();
        if (qs == null || qs.isEmpty()) {
            return map;
        }
        for (String pair : qs.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void reply(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
