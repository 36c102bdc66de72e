/*
 * Runs three checks in order on a background thread and prints each line as it completes. It first
 * resolves every address of the host, then opens a TCP socket to the port, then makes an HTTP
 * request to the full URL. A failed lookup ends the run at once. A failed connect or request is
 * reported and the next step still runs. append posts each line to the UI thread, because the text
 * view may only be changed there.
 */
package qsbk.app.werewolf.ui.common;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Probes the host of the "url" extra: DNS lookup, TCP connect and an HTTP request, each timed,
 * and lists the results.
 */
public class NetworkDiagnosisActivity extends Activity {
    /**
     * In milliseconds. Used for the TCP connect and for both the HTTP connect and read timeouts.
     */
    private static final int TIMEOUT = 5000;
    private TextView mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResult = new TextView(this);
        ScrollView root = new ScrollView(this);
        root.addView(mResult);
        setContentView(root);

        final String url = getIntent().getStringExtra("url");
        append("诊断地址: " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                diagnose(url);
            }
        }).start();
    }

    private void diagnose(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        int port = uri.getPort() > 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        // elapsedRealtime is monotonic, so the timings are not thrown off by wall-clock changes.
        long start = SystemClock.elapsedRealtime();
        try {
            StringBuilder ips = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.append(address.getHostAddress()).append(' ');
            }
            append("DNS解析: " + ips + "(" + (SystemClock.elapsedRealtime() - start) + "ms)");
        } catch (Exception e) {
            append("DNS解析失败: " + e);
            return;
        }
        start = SystemClock.elapsedRealtime();
        // The socket only tests whether the port can be reached: it sends no data and is closed in
        // finally whether or not the connect succeeded.
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            append("TCP连接" + port + ": 成功(" + (SystemClock.elapsedRealtime() - start) + "ms)");
        } catch (Exception e) {
            append("TCP连接" + port + "失败: " + e);
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
        start = SystemClock.elapsedRealtime();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request and waits for the status line, so the time shown
            // covers connecting, sending and the first response.
            append("HTTP请求: " + connection.getResponseCode() + "(" + (SystemClock.elapsedRealtime() - start) + "ms)");
        } catch (Exception e) {
            append("HTTP请求失败: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        append("诊断完成");
    }

    private void append(final String line) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mResult.append(line + "\n");
            }
        });
    }
}
