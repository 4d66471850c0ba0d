/*
 * Posts form-encoded parameters to a server endpoint and returns the JSON reply, through one
 * shared instance. requestWithRetry builds the URL from the static baseUrl, the given path and the
 * current product code, then calls post, which applies a 15 second limit through postWithTimeout.
 * That method builds the body with buildQueryString and reads the reply with parseResponse, or
 * with readErrorStream on a non-200 status. A null attempt result, from an exception, an empty
 * body or unparseable JSON, is retried once. Any other outcome, a non-200 status included, comes
 * back as a JSONObject with a result flag.
 */
package com.pelverel.http;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.torrora.android.sdk.utils.log.QGLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectManager {
    /**
     * Joined directly to the path with no separator, so it must carry scheme and host. With the
     * empty default the URL is malformed, every attempt returns null, and the caller gets the
     * failure object.
     */
    public static String baseUrl = "";
    public static ConnectManager getInstance(){
        return InstanceHolder.instance;
    }

    private ConnectManager() {
    }

    /**
     * Makes at most two attempts, sleeping one second before the second. Example: the first post
     * throws and the second returns {"result":true}, so the loop breaks and returns that object.
     * If both attempts yield null, a new object with result false and a network message is
     * returned, so this method never returns null.
     */
    public JSONObject requestWithRetry(String sub, Map<String, String> paramsMap) {
        int retryTime = 2;
        JSONObject result = null;
        for (int i = 1; i <= retryTime; i++) {
            if (i > 1) {
                try { Thread.sleep(1000); } catch (InterruptedException ignored) {}
            }
            // The product code is read again on each attempt, so the retry picks up a change.
            String code = ProductProvider.instance.getProductCode();
            String url = String.format("%s%s?productCode=%s", baseUrl, sub, code);
            // Outside debug mode the URL is logged Base64-encoded instead of in plain text.
            Log.d("PelveRelManager", QGLog.getDebugMod() ? url : Base64.encodeToString(url.getBytes(), Base64.DEFAULT));
            result = post(url, paramsMap);
            if (result != null) {
                break;
            }
        }

        if (result == null) {
            try {
                result = new JSONObject();
                result.put("result", false);
                // 添加额外信息
                result.put("error", "connection failed, please check network.");
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
        }

        QGLog.d("PelveRelManager", "result = " + result.toString());
        // A warning is logged only when result is present and false. A missing key, or a
        // non-boolean value whose getBoolean exception is swallowed, leaves only the debug log.
        boolean isLogResult = false;
        try {
            if (result.has("result")) {
                if (!result.getBoolean("result")) {
                    isLogResult = true;
                }
            }
        } catch (Exception e) {
        }
        if (isLogResult) {
            Log.w("PelveRelManager", "result = " + result.toString());
        }

        return result;
    }

    private static JSONObject post(String url, Map<String, String> paramsMap) {
        return postWithTimeout(url, paramsMap, 15000);
    }

    private static JSONObject postWithTimeout(String url, Map<String, String> paramsMap, int time) {
        JSONObject resultJson = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            if (RuntimeSettings.getInstance().ignoreSslErrors) {
                PlatformTrust.installPlatformVerification();
            }

            URL urlAsUrl = new URL(url);
            // The body is built before connecting, and its byte length sets Content-Length, so
            // both must come from the same bytes.
            StringBuffer params = buildQueryString(paramsMap);
            byte[] postData = params.toString().getBytes();

            conn = (HttpURLConnection) urlAsUrl.openConnection();
            conn.setConnectTimeout(time);
            conn.setReadTimeout(time);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", String.valueOf(postData.length));

            os = conn.getOutputStream();
            os.write(postData);
            os.flush();
            // The output is closed before getResponseCode, which sends the request and waits up to
            // the read timeout.
            os.close();

            int httpCode = conn.getResponseCode();
            // Any status other than 200 becomes a result=false object holding the code and the
            // error body. Because that object is not null, requestWithRetry does not retry it.
            if (httpCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                resultJson = parseResponse(is);
            } else {
                Log.e("PelveRelManager", "http code " + httpCode);
                // 记录错误
                String error = ConnectManager.readErrorStream(conn);
                resultJson = new JSONObject();
                resultJson.put("result", false);
                resultJson.put("error", "http " + httpCode + " " + error);
            }
        } catch (Exception e) {
            // Any exception, such as a timeout or a malformed URL, returns null, which
            // requestWithRetry treats as a retryable attempt.
            Log.e("PelveRelManager", "post Exception " + e.getMessage());
            resultJson = null;
        }

        return resultJson;
    }

    /**
     * Joins entries as key=value pairs separated by '&', URL-encoding only the values as UTF-8.
     * Example: {a="1 2"} gives "a=1+2". For an empty map, removing the trailing '&' throws; the
     * error is logged and an empty body is sent.
     */
    private static StringBuffer buildQueryString(Map<String, String> paramsMap) {
        StringBuffer params = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                params.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8")).append("&");
            }

            params.deleteCharAt(params.length() - 1);
        } catch (Exception ex) {
            Log.e("PelveRelManager", "Exception " + ex.getMessage());
        }

        return params;
    }

    private static JSONObject parseResponse(InputStream is) {
        JSONObject resultJson = null;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int length;
        try {
            // Reads in 1 KB chunks. A read error is logged, and whatever was read so far is still
            // parsed.
            while ((length = is.read(data)) != -1) {
                bo.write(data, 0, length);
            }
        } catch (IOException e) {
            Log.e("PelveRelManager", "IOException " + e.getMessage());
        }

        String result = new String(bo.toByteArray());
        try {
            is.close();
        } catch (IOException e) {
            Log.e("PelveRelManager", "IOException " + e.getMessage());
        }

        try {
            bo.close();
        } catch (IOException e) {
            Log.e("PelveRelManager", "IOException " + e.getMessage());
        }

        // Both branches parse the same way; the only difference is a warning with the raw body
        // when the text lacks "result". An empty body or invalid JSON leaves the return value
        // null.
        if (!TextUtils.isEmpty(result) && result.contains("result")) {
            try {
                resultJson = new JSONObject(result.trim());
            } catch (JSONException e) {
                Log.e("PelveRelManager", "JSONException " + e.getMessage());
            }
        } else if (!TextUtils.isEmpty(result) && !result.contains("result")) {
            Log.w("PelveRelManager", "result=" + result);
            try {
                resultJson = new JSONObject(result.trim());
            } catch (JSONException e) {
                Log.e("PelveRelManager", "JSONException " + e.getMessage());
            }
        }
        return resultJson;
    }

    /**
     * Joins the error body line by line, dropping line breaks, and returns null if reading throws
     * an IOException.
     */
    public static String readErrorStream(HttpURLConnection connection) {
        String str = null;
        try {
            // read the error stream
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            str = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * The JVM initialises this holder on the first getInstance call, creating the single instance
     * lazily and once.
     */
    private abstract static class InstanceHolder {
        private static ConnectManager instance = new ConnectManager();
    }
}
