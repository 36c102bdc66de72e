/*
 * Sends GET and POST requests whose parameters are merged with common ones (user, token, channel,
 * app, version, device id), time-stamped and signed with an MD5 over the sorted key=value pairs
 * plus a salt. Each request runs on a four-thread pool, where the callback's params and headers
 * are read, the connection is made and the body is read. The result is then posted to the main
 * looper, where either onFailed or the pair of onSuccess calls runs, followed by onFinished. The
 * two salts are static and stay empty until setSalt or setLiveSalt is called. convertParams builds
 * a signed URL without sending anything.
 */
package qsbk.app.core.a;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import qsbk.app.core.b.UserInfoProvider;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.LogUtils;

/**
 * HTTP client. Requests run on a worker pool; the callback is called on the main thread.
 * A reply is a JSON object with the payload at top level and "err" (0 = success) and "err_msg".
 */
public class HttpClient {

    private static final String TAG = "http";
    private static final String NETWORK_ERROR = "网络异常，请稍后再试";
    private static HttpClient mInstance;
    /**
     * Salt used by request and by convertParams with saltType 0.
     */
    private static String mSalt = "";
    /**
     * Salt used by convertParams for any other saltType.
     */
    private static String mLiveSalt = "";

    /**
     * At most four requests are in flight at once; further ones wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    /**
     * Bound to the main looper, so every result reaches the callback on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily; synchronized so concurrent first calls share one instance.
     */
    public static synchronized HttpClient getInstance() {
        if (mInstance == null) {
            mInstance = new HttpClient();
        }
        return mInstance;
    }

    public static void setSalt(String salt) {
        mSalt = salt;
    }

    public static void setLiveSalt(String salt) {
        mLiveSalt = salt;
    }

    public void get(String url, HttpCallback callback) {
        get(url, callback, null, true);
    }

    public void get(String url, HttpCallback callback, String tag) {
        get(url, callback, tag, true);
    }

    public void get(String url, HttpCallback callback, String tag, boolean flag) {
        request(false, url, callback, tag);
    }

    public void post(String url, HttpCallback callback) {
        post(url, callback, null, true);
    }

    public void post(String url, HttpCallback callback, String tag) {
        post(url, callback, tag, true);
    }

    public void post(String url, HttpCallback callback, String tag, boolean flag) {
        request(true, url, callback, tag);
    }

    public static String getDomain(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * Returns url with the params, the app name, a time stamp and their signature as its query.
     * saltType 0 signs with the salt, any other value with the live salt.
     */
    public static String convertParams(String url, Map<String, String> params, int saltType, String app) {
        // Copying into a TreeMap leaves the caller's map untouched and keeps the query in key
        // order. Unlike request, no user, channel or version fields are added here.
        Map<String, String> all = new TreeMap<String, String>(params);
        all.put("app", app);
        return appendQuery(url, encode(sign(all, saltType == 0 ? mSalt : mLiveSalt)));
    }

    /**
     * Adds ts (Unix seconds) to params, hashes every pair in key order as "k=v&" followed by the
     * salt, and stores the hex digest under sign. For {a=1, app=x} at ts 100, the hashed text is
     * "a=1&app=x&ts=100&" plus the salt. The sign entry is added after hashing, so it is never
     * part of its own input. The same map is returned, changed.
     */
    private static Map<String, String> sign(Map<String, String> params, String salt) {
        params.put("ts", Long.toString(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append(salt);
        params.put("sign", md5(sb.toString()));
        return params;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte d : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so each byte gives exactly
                // two lowercase hex digits.
                sb.append(String.format("%02x", d & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A failed digest yields an empty signature instead of an exception.
            return "";
        }
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            // UTF-8 is always there
        }
        return sb.toString();
    }

    private static String appendQuery(String url, String query) {
        // Joins with & when url already carries a query; otherwise it starts one with ?.
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * The caller's params over the common ones: user, channel and version; then the signature.
     */
    private Map<String, String> buildParams(Map<String, String> params) {
        // A TreeMap keeps keys sorted, so the encoded query lists pairs in the same order as the
        // signed text.
        Map<String, String> all = new TreeMap<String, String>();
        UserInfoProvider provider = qsbk.app.core.utils.AppUtils.getInstance().getUserInfoProvider();
        // user_id and token are sent only while logged in. A logged-in provider with no user sends
        // user_id 0.
        if (provider != null && provider.isLogin()) {
            User user = provider.getUser();
            all.put("user_id", Long.toString(user != null ? user.getOriginId() : 0));
            all.put("token", provider.getToken());
        }
        all.put("channel", qsbk.app.core.utils.AppUtils.getInstance().getChannel());
        all.put("app", qsbk.app.core.utils.AppUtils.getInstance().getApp());
        all.put("version", Integer.toString(DeviceUtils.getAPPVersionCode()));
        all.put("device_id", DeviceUtils.getDeviceId());
        // Caller params are put last, so a caller key such as version overrides the common value.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                all.put(entry.getKey(), entry.getValue());
            }
        }
        // Null values become empty text, because URLEncoder.encode throws on null and the signed
        // text would otherwise hold the word null.
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }
        return sign(all, mSalt);
    }

    private void request(final boolean post, final String url, final HttpCallback callback, final String tag) {
        // Runs synchronously on the calling thread, before the request is queued.
        callback.onPreExecute();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                try {
                    // getParams runs on the worker thread. The same signed query serves both
                    // methods: it goes in the URL for GET and in the form body for POST.
                    String query = encode(buildParams(callback.getParams()));
                    HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : appendQuery(url, query)).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    Map<String, String> headers = callback.getHeaders();
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    if (post) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(query.getBytes("UTF-8"));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    message = conn.getResponseMessage();
                    // HttpURLConnection.getInputStream throws for error statuses, so 400 and above
                    // are read from the error stream, which may be null.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String body = in != null ? read(in) : "";
                    conn.disconnect();
                    LogUtils.d(TAG, tag + " " + url + " " + code + " " + body);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(body);
                    } catch (JSONException e) {
                        // not JSON: the HTTP status is the error
                    }
                    // Success needs a JSON object whose err is 0, and a missing err counts as 0
                    // only for HTTP 200. So status 200 with {"x":1} succeeds, status 500 with the
                    // same body fails with code 500, and any non-JSON body fails with the HTTP
                    // status.
                    if (json != null && json.optInt("err", code == 200 ? 0 : code) == 0) {
                        deliver(callback, json, body, 0, null);
                        // Returning here keeps the failure delivery below from also running.
                        return;
                    }
                    if (json != null) {
                        // The server's err and err_msg replace the HTTP status and message when
                        // present.
                        code = json.optInt("err", code);
                        message = json.optString("err_msg", message);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, tag + " " + url + " " + e);
                    // Any exception, from connecting through reading, is reported as code -1 with
                    // the network-error text.
                    code = -1;
                    message = NETWORK_ERROR;
                }
                deliver(callback, null, null, code, message);
            }
        });
    }

    /**
     * Posts to the main thread. On success both onSuccess overloads run, the JSONObject one first.
     * On failure onFailed gets the network-error text when message is empty. onFinished runs last
     * in both cases.
     */
    private void deliver(final HttpCallback callback, final JSONObject json, final String body, final int code, final String message) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (json != null) {
                    callback.onSuccess(json);
                    callback.onSuccess(new qsbk.app.core.a.b.BaseResponse(body));
                } else {
                    callback.onFailed(code, TextUtils.isEmpty(message) ? NETWORK_ERROR : message);
                }
                callback.onFinished();
            }
        });
    }

    /**
     * Reads the stream to its end, closes it, and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
