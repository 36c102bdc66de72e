// Stand-in for the YouMe voice engine API: keeps init, conference, members and mic state, and reports events through the callback on the main thread; no audio, no server.
package com.youme.voiceengine;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the voice engine's state in static fields and reports each result by posting a callback
 * call to the main looper. Events therefore arrive after the call returns, and are dropped when no
 * callback is set. No audio is captured or played.
 */
public class api {
    public static final int EVENT_INIT_OK = 0;
    public static final int EVENT_JOIN_OK = 3;
    public static final int EVENT_LEAVE_OK = 5;
    public static final int EVENT_JOIN_FAILED = 6;

    private static YouMeCallBackInterface callback;
    private static boolean initialized;
    private static String userId;
    private static String roomId;
    private static boolean micMute = true;
    private static int volume;
    private static int micLevelCallback;
    private static int serverRegion;
    private static final List<String> members = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Any key and secret are accepted, and init always reports success.
     */
    public static void init(String appKey, String appSecret) {
        initialized = true;
        callInit(EVENT_INIT_OK, 0);
    }

    public static void SetCallback(YouMeCallBackInterface cb) {
        callback = cb;
    }

    public static void setMicLevelCallback(int maxLevel) {
        micLevelCallback = maxLevel;
    }

    public static void setVolume(int vol) {
        volume = vol;
    }

    public static void setServerRegion(int region) {
        serverRegion = region;
    }

    public static void setMicrophoneMute(boolean mute) {
        micMute = mute;
    }

    public static boolean getMicrophoneMute() {
        return micMute;
    }

    public static String getRoomId() {
        return roomId;
    }

    /**
     * The four boolean flags are ignored. Joining succeeds whenever init has run, and joining a
     * different room clears the member list first.
     */
    public static void joinConference2(String user, String room, boolean a, boolean b, boolean c, boolean d) {
        if (!initialized) {
            callCall(EVENT_JOIN_FAILED, -1);
            return;
        }
        if (!room.equals(roomId)) {
            members.clear();
        }
        userId = user;
        roomId = room;
        members.remove(user);
        members.add(user);
        callCall(EVENT_JOIN_OK, 0);
        callMembers();
    }

    public static void leaveConference(String room) {
        if (roomId != null && roomId.equals(room)) {
            roomId = null;
            members.clear();
            callCall(EVENT_LEAVE_OK, 0);
        }
    }

    /** Test hook: another user joins (true) or leaves (false) the current conference. */
    public static void remoteMember(String uid, boolean joined) {
        members.remove(uid);
        if (joined) {
            members.add(uid);
        }
        if (roomId != null) {
            callMembers();
        }
    }

    /** Test hook: the service reports a status event (0 = a user's mic on (param 0) or off, 6 = mic level). */
    public static void reportStatus(final int eventType, final String uid, final int param) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.OnCommonEventStatus(eventType, uid, param);
                }
            }
        });
    }

    private static void callInit(final int event, final int error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onInitEvent(event, error);
                }
            }
        });
    }

    private static void callCall(final int event, final int error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCallEvent(event, error);
                }
            }
        });
    }

    private static void callMembers() {
        final String[] now = members.toArray(new String[0]);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.OnMemberChangeMsg(now);
                }
            }
        });
    }
}
