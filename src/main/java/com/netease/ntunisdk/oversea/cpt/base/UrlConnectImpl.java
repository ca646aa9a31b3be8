/*
 * Performs one blocking HTTP request with HttpURLConnection and returns the status and body bytes
 * as a Response. connect encodes the parameter map either as a form body for POST or as a query
 * string appended to the URL for GET. It then applies fixed timeouts and the caller's headers and
 * reads the body, unzipping it when the server declares gzip. Any failure during the exchange
 * becomes ApiException code 1, and the connection and stream are released in finally. The encode
 * helpers also work on their own and drop entries with empty values.
 */
package com.netease.ntunisdk.oversea.cpt.base;

import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.oversea.cpt.Const;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * 封装HttpConnect
 */
public class UrlConnectImpl {
    private static final String TAG = "OverseaCPT";
    /**
     * Timeouts are in milliseconds: 5 s to connect and 10 s per read.
     */
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    public static Response connect(String path, String method, HashMap<String, String> headers,
                                   HashMap<String, String> datas) throws ApiException {
        byte[] data = null;
        // For POST the parameters become a URL-encoded form body, e.g. {a=1, b=x y} gives
        // a=1&b=x+y.
        if (Const.METHOD_POST.equals(method)) {
            try {
                //POST注册请求数据编码
                String body = encodeQs(datas);
                data = body.getBytes(Const.CHARSET_UTF_8);
            } catch (Exception e) {
            }
        } else if (Const.METHOD_GET.equals(method)) {
            //GET方式注册数据编码
            path = encodeQs(path, datas);
        } else {
            // Only POST and GET are handled, and this check runs before any connection is opened.
            throw new ApiException(2, "not support method:" + method);
        }

        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL urlObj = new URL(path);
            // openConnection does not connect yet; the request properties below must be set before
            // the output stream or the response is touched.
            conn = (HttpURLConnection) urlObj.openConnection();

            //Accept-Encoding接收启用GZIP压缩
            conn.setRequestProperty(Const.HEADER_ACCEPT_ENCODING,
                    Const.ACCEPT_ENCODING_GZIP);
            //设置超时
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);

            // 设置HTTP头请求参数
            if (headers != null && headers.size() > 0) {
                // Caller headers are added after Accept-Encoding; addRequestProperty adds a value
                // rather than replacing an existing one.
                Set<String> keys = headers.keySet();
                for (String key : keys) {
                    String val = headers.get(key);
                    conn.addRequestProperty(key, val);
                }
            }

            //write
            if (data != null) {
                // Set only when a POST body exists, since setDoOutput must come before
                // getOutputStream; GET sends no body.
                conn.setDoOutput(true);
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(data);
                // Closing the stream completes the body before the response is requested.
                dos.close();
            }

            //read
            Response resp = new Response();
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            resp.code = conn.getResponseCode();

            //检查是否采用的GZIP压缩
            String encoding = conn.getContentEncoding();
            // The body is decoded as gzip only when Content-Encoding says so, compared without
            // regard to case.
            if (encoding != null && encoding.equalsIgnoreCase(Const.ACCEPT_ENCODING_GZIP)) {
                // getInputStream throws for error statuses such as 404, so the error stream is
                // read instead; it may be null, which leaves content unset.
                try {
                    is = new GZIPInputStream(conn.getInputStream());
                } catch (IOException e) {
                    //No input stream,fetch it from error stream.
                    is = conn.getErrorStream();
                }
                if (is != null) {
                    resp.content = inputStreamToByteArray(is);
                }
            } else {
                // Same error-stream fallback as above, without decompression.
                try {
                    is = conn.getInputStream();
                } catch (IOException e) {
                    //No input stream,fetch it from error stream.
                    is = conn.getErrorStream();
                }
                if (is != null) {
                    resp.content = inputStreamToByteArray(is);
                }
            }
            // Logs the method, URL, request body and response text for each completed exchange.
            Logger.d(method + ":" + path);
            Logger.d("data:" + (data != null ? new String(data) : ""));
            Logger.d("response:" + new String(resp.content));
            return resp;
        } catch (Exception e) {
            Logger.d(method + ":" + path);
            Logger.e(TAG, e.getMessage());
            // Every exception here, including I/O and timeout errors, is reported as code 1 with
            // the exception message.
            throw new ApiException(1, e.getMessage());
        } finally {
            // disconnect and close run on success and failure alike; a failed close is only
            // logged.
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
    }

    static byte[] inputStreamToByteArray(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Uses a 16 KiB buffer (1024 << 4 = 16384) and reads until end of stream, so an empty
        // stream gives an empty array.
        byte[] buffer = new byte[1024 << 4];
        int len;
        while ((len = is.read(buffer, 0, buffer.length)) != -1) {
            baos.write(buffer, 0, len);
        }
        baos.flush();
        return baos.toByteArray();
    }

    /**
     * json 格式编码
     *
     * @return
     */
    public static String encodeJson(Map<String, String> params) {
        // Entries with null or empty values are skipped, and put failures are ignored, so such
        // keys are simply absent.
        JSONObject obj = new JSONObject();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            try {
                obj.put(key, value);
            } catch (Exception e) {
            }
        }

        return obj.toString();
    }

    /**
     * 查询问号后的结果
     *
     * @return
     */
    public static String encodeQs(Map<String, String> params) {
        // Pairs follow the map's iteration order, so a HashMap gives no fixed order.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                // An ampersand goes before every pair except the first one written, so skipped
                // entries leave no gaps, e.g. {a=1, b=, c=2} gives a=1&c=2.
                if (!TextUtils.isEmpty(sb.toString())) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (Exception e) {
            }
        }

        return sb.toString();
    }

    /**
     * URL格式拼接方式
     *
     * @param path   URL
     * @param params key,value list
     * @return
     */
    public static String encodeQs(String path, Map<String, String> params) {
        // Null or empty params return path unchanged.
        if (params == null || params.isEmpty()) {
            return path;
        }

        StringBuilder sb = new StringBuilder(path);

        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Logs every key and value before any filtering.
            Logger.d(TAG, "key:" + key + ",value:" + value);
            // Unlike the body encoder, this one skips empty keys as well as empty values.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }

            try {
                //表中已含参，用 & 连接
                if (sb.toString().contains("?")) {
                    sb.append("&");
                } else {
                    //第一个参数，前面用 ? 连接
                    sb.append("?");
                }
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }
}
