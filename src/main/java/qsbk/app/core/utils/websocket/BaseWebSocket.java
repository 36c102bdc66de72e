/*
 * Subclasses supply a log tag, a parser from raw frame bytes to a message object and a heartbeat
 * object, and they call connect and sendMessage. The inner Client receives socket events on the
 * library's own thread and posts each one to a main-looper Handler, where all state changes and
 * listener calls happen. Each posted event first checks that its Client is still mClient. Because
 * close clears mClient first, everything a dropped connection reports afterwards is silenced.
 */
package qsbk.app.core.utils.websocket;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qsbk.app.core.utils.LogUtils;

/**
 * Game socket base: one connection at a time, JSON messages through mObjectMapper, a heartbeat
 * while open, messages queued until the connection opens, and listener calls on the main thread.
 * disconnect() closes quietly; a handshake refused with an HTTP status reports that status as the
 * close code.
 */
public abstract class BaseWebSocket {

    public interface OnMessageListener {
        void onConnect();

        void onReceiveMessage(Object message);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private static final int HEARTBEAT_INTERVAL = 10000;
    /**
     * Matches text of this form: "Invalid status code received: 403 Status line: HTTP/1.1 403
     * Forbidden" gives code 403 and reason "Forbidden".
     */
    private static final Pattern REFUSED = Pattern.compile("Invalid status code received: (\\d+) Status line: \\S+ \\d+ ?(.*)");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Fields in incoming JSON with no matching property are ignored instead of failing the parse.
     */
    protected final ObjectMapper mObjectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Messages sent while not connected; they are drained in order when the connection opens.
     */
    protected final LinkedList<Object> mSendQueue = new LinkedList<Object>();
    /**
     * Every message written by sendMessage is appended here; heartbeats are not.
     */
    protected final LinkedList<Object> mSentQueue = new LinkedList<Object>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Client mClient;
    private boolean mConnecting;
    private boolean mConnected;
    private boolean mDisconnected;
    private OnMessageListener mListener;
    private WeakReference<Activity> mActivity;

    protected abstract String getTag();

    protected abstract Object parseMessage(byte[] data) throws IOException;

    protected abstract Object createHeartBeatMessage();

    /**
     * Opens a connection to url, closing the one there was without telling the listener.
     */
    protected void connect(String url) {
        // close clears mClient first, so late events from the old client are dropped and the
        // listener hears no disconnect for it.
        close();
        mDisconnected = false;
        mConnecting = true;
        LogUtils.d(getTag(), "connect " + url);
        try {
            mClient = new Client(new URI(url));
            // Returns at once; the handshake runs on the client's own thread and ends in onOpen,
            // onError or onClose.
            mClient.connect();
        } catch (Exception e) {
            // A malformed URL or a failed start is reported to onError synchronously, on the
            // calling thread.
            mClient = null;
            mConnecting = false;
            dispatchError(e);
        }
    }

    public void disconnect() {
        // Set before close so that isDisconnected holds while the old client's onClose is being
        // dropped.
        mDisconnected = true;
        close();
    }

    private void close() {
        // Cancels a pending heartbeat, so a later connect starts one fresh 10 s cycle instead of
        // running two.
        mHandler.removeCallbacks(mHeartBeat);
        mConnected = false;
        mConnecting = false;
        if (mClient != null) {
            Client client = mClient;
            // Nulled before client.close so that the onClose this triggers fails the identity
            // check in post.
            mClient = null;
            client.close();
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * True after disconnect() until the next connect.
     */
    public boolean isDisconnected() {
        return mDisconnected;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        mListener = listener;
    }

    /**
     * Listener calls are dropped while the attached activity is finishing.
     */
    public void attach(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    public void detach() {
        mActivity = null;
    }

    /**
     * Sends message now when connected, or when the connection opens.
     */
    public void sendMessage(Object message) {
        if (mConnected) {
            write(message);
            mSentQueue.add(message);
        } else {
            mSendQueue.add(message);
        }
    }

    private void write(Object message) {
        try {
            // Serialization and send failures are only logged; the message is not requeued.
            mClient.send(mObjectMapper.writeValueAsString(message));
        } catch (Exception e) {
            LogUtils.e(getTag(), "send " + message + " " + e);
        }
    }

    private final Runnable mHeartBeat = new Runnable() {
        @Override
        public void run() {
            // Each beat reschedules itself every 10 s while connected; the first one is posted by
            // onOpen, 10 s after the connection opens.
            if (mConnected) {
                write(createHeartBeatMessage());
                mHandler.postDelayed(this, HEARTBEAT_INTERVAL);
            }
        }
    };

    private OnMessageListener listener() {
        Activity activity = mActivity != null ? mActivity.get() : null;
        // With no activity attached, or one that has already been collected, the listener is used;
        // only a finishing activity suppresses calls.
        return activity != null && activity.isFinishing() ? null : mListener;
    }

    private void dispatchError(Exception e) {
        LogUtils.e(getTag(), "error " + e);
        OnMessageListener listener = listener();
        if (listener != null) {
            listener.onError(e);
        }
    }

    private class Client extends WebSocketClient {

        Client(URI uri) {
            super(uri);
        }

        private void post(final Runnable runnable) {
            // Captured so that, when the task runs, it can check that this connection is still the
            // current one.
            final Client client = this;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // events of a replaced or failed connection are dropped
                    if (mClient == client) {
                        runnable.run();
                    }
                }
            });
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            post(new Runnable() {
                @Override
                public void run() {
                    mConnecting = false;
                    mConnected = true;
                    // mConnected is already true, so each queued message goes through sendMessage
                    // to write and to mSentQueue, in first-in order.
                    while (!mSendQueue.isEmpty()) {
                        sendMessage(mSendQueue.removeFirst());
                    }
                    mHandler.postDelayed(mHeartBeat, HEARTBEAT_INTERVAL);
                    OnMessageListener listener = listener();
                    if (listener != null) {
                        listener.onConnect();
                    }
                }
            });
        }

        @Override
        public void onMessage(String message) {
            // Text frames become UTF-8 bytes so that parseMessage handles text and binary frames
            // alike.
            onMessage(ByteBuffer.wrap(message.getBytes(UTF8)));
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            final Object message;
            try {
                // Parsing runs on the socket thread; a parse error is logged with the frame and
                // the message is dropped.
                message = parseMessage(data);
            } catch (IOException e) {
                LogUtils.e(getTag(), "bad message " + new String(data, UTF8) + " " + e);
                return;
            }
            if (message == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    OnMessageListener listener = listener();
                    if (listener != null) {
                        listener.onReceiveMessage(message);
                    }
                }
            });
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Matcher matcher = REFUSED.matcher(reason != null ? reason : "");
            final int closeCode = matcher.matches() ? Integer.parseInt(matcher.group(1)) : code;
            // When the reason does not match, code and reason pass through unchanged; a null
            // reason is matched as empty.
            final String closeReason = matcher.matches() ? matcher.group(2) : reason;
            post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(getTag(), "close " + closeCode + " " + closeReason);
                    // Tears down the flags, the heartbeat and mClient before the listener hears of
                    // it, so the listener may call connect from onDisconnect.
                    BaseWebSocket.this.close();
                    OnMessageListener listener = listener();
                    if (listener != null) {
                        listener.onDisconnect(closeCode, closeReason);
                    }
                }
            });
        }

        @Override
        public void onError(final Exception ex) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Once close has cleared mClient, any onClose this client reports next is
                    // dropped, so the listener gets onError alone.
                    BaseWebSocket.this.close();
                    dispatchError(ex);
                }
            });
        }
    }
}
