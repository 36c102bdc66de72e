/*
 * Keeps one reachability result for a pre-stream URL and hands it to a one-shot PingCallback. ping
 * asks the server for the URL when none is known, retrying up to three times, and otherwise goes
 * straight to tryPing. A result younger than two minutes that holds at least one non-negative
 * value is reused instead of pinging again. Results from PingUtils arrive in onValue, which stores
 * them, restarts the age stopwatch and delivers them.
 */
package qsbk.app.werewolf.utils;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import qsbk.app.core.a.HttpClient;

public class PrePingManager implements PingUtils.OnPingListener {
    /**
     * Last ping values; any entry of zero or more counts as a success.
     */
    private int[] mPingValue;
    private String mPrePingUrl;
    private PingCallback mPingback;
    private static PrePingManager mInstance;
    /**
     * Started when a result arrives; its delta is the age of that result.
     */
    private qsbk.app.core.utils.Stopwatch mTimeDelta;
    /**
     * Counts failed prestream requests since the last ping call.
     */
    private AtomicInteger retry = new AtomicInteger();

    private PrePingManager() {

    }

    public static synchronized PrePingManager getInstance() {
        if (mInstance == null) {
            mInstance = new PrePingManager();
        }
        return mInstance;
    }

    public String getPrePingUrl() {
        return mPrePingUrl;
    }

    public void setPrePingUrl(String prePingUrl) {
        // Only a non-empty URL that differs from the current one replaces it and starts a ping;
        // the same URL again does nothing.
        if (!TextUtils.isEmpty(prePingUrl) &&
                (TextUtils.isEmpty(mPrePingUrl) || !prePingUrl.equals(mPrePingUrl))) {
            this.mPrePingUrl = prePingUrl;
            tryPing();
        }
    }

    public void ping() {
        ping(mPingback);
    }

    public void ping(PingCallback callback) {
        mPingback = callback;
        // Reset so each ping call gets its own three retries.
        retry.set(0);
        if (TextUtils.isEmpty(mPrePingUrl)) {
            getPrestream();
        } else {
            tryPing();
        }
    }

    public void getPrestream() {
        qsbk.app.core.a.HttpClient.getInstance().get(UrlConfig.USER_PRESTREAM, new WerewolfHttpCallback() {
            @Override
            public void onSuccess(JSONObject stream) {
                String streamUrl = stream.optString("stream");
                setPrePingUrl(streamUrl);
                // With no stream to ping, the caller is told at once.
                if (TextUtils.isEmpty(streamUrl)) {
                    invokeCallback();
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // The first failure makes retries 1, so the request goes out four times in all;
                // the fourth failure delivers whatever result is held.
                int retries = retry.incrementAndGet();
                if (retries <= 3) {
                    getPrestream();
                } else {
                    invokeCallback();
                }
            }
        }, "prestream", true);
    }

    public void tryPing() {
        boolean success = isSuccess(mPingValue);
        // pings again when there is no result from the last two minutes or it has failed
        if (mTimeDelta == null || mTimeDelta.getDelta() >= 2 * 60 * 1000 || !success) {
            String url = mPrePingUrl;
            if (!TextUtils.isEmpty(url)) {
                String domain = HttpClient.getDomain(url);
                // When getHttpDnsIp gives an address for the host, that address replaces the host
                // in the URL before pinging.
                String dnsIp = com.qiushibaike.a.a.h.instance().getHttpDnsIp(domain);
                if (!TextUtils.isEmpty(dnsIp)) {
                    url = url.replace(domain, dnsIp);
                }
            }
            PingUtils.getInstance().getValue(url, this);
        } else {
            invokeCallback();
        }
    }

    private void invokeCallback() {
        if (mPingback != null) {
            boolean success = isSuccess(mPingValue);
            mPingback.onValue(success, mPingValue);
            // Cleared after delivery, so a callback hears at most once until ping sets a new one.
            mPingback = null;
        }
    }

    @Override
    public void onValue(int[] value) {
        mPingValue = value;
        mTimeDelta = new qsbk.app.core.utils.Stopwatch();
        invokeCallback();
    }

    /**
     * Null or empty gives false; {-1, 35} gives true because 35 is non-negative.
     */
    public boolean isSuccess(int[] value) {
        boolean success = false;
        int count = value != null ? value.length : 0;
        for (int i = 0; i < count; i++) {
            if (value[i] >= 0) {
                success = true;
                break;
            }
        }
        return success;
    }

    public void clearPing() {
        // With no stopwatch, the next tryPing must ping again.
        mPingValue = null;
        mTimeDelta = null;
    }

    public void clearCallback() {
        mPingback = null;
    }

    public int[] getPingValue() {
        return mPingValue;
    }

    public static interface PingCallback {
        public void onValue(boolean success, int[] value);
    }
}
