package qsbk.app.core.a;

import org.json.JSONObject;

import java.util.Map;

/**
 * HTTP request callback. Every method has an empty default; callbacks arrive on the main thread.
 */
public class HttpCallback {

    public void onPreExecute() {
    }

    public Map<String, String> getParams() {
        return null;
    }

    public Map<String, String> getHeaders() {
        return null;
    }

    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {
    }

    public void onFailed(int code, String message) {
    }

    public void onFinished() {
    }
}
