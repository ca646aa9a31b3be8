// Stand-in for the host framework (not in this tree): the signature headers of the game
// server's protected interfaces.
package com.netease.ntunisdk.base.utils;

import java.util.Map;

public class ApiRequestUtil {
    /** Puts X-Client-Sign, HMAC-SHA256 of METHOD + path + body under key, into headers. */
    public static void addSecureHeader(Map<String, String> headers, String key, String method, String url,
                                       String body, boolean json) throws Exception {
        System.out.println("[stub] ApiRequestUtil.addSecureHeader " + method + " " + url);
        String path = url.replace("://", "");
        path = path.contains("/") ? path.substring(path.indexOf('/')) : "";
        headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(key, method.toUpperCase() + path + body));
    }
}
