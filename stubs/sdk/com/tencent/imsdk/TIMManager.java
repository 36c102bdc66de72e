// Stand-in for the Tencent IM SDK manager: keeps the config, the logged-in user and the conversations, no server.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig;
    private String loginUser = "";
    private int loginErrorCode;
    private String loginErrorDesc;
    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        sdkConfig = config;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public String getLoginUser() {
        return loginUser;
    }

    /** Test hook: the next login answers this error instead of succeeding. */
    public void setLoginError(int code, String desc) {
        loginErrorCode = code;
        loginErrorDesc = desc;
    }

    /**
     * Ignores userSig, so login succeeds for any id unless setLoginError has armed a one-shot
     * code, whereas the real SDK checks the signature with its server.
     */
    public void login(final String id, String userSig, final TIMCallBack callback) {
        final int code = loginErrorCode;
        final String desc = loginErrorDesc;
        loginErrorCode = 0;
        post(new Runnable() {
            @Override
            public void run() {
                if (code != 0) {
                    callback.onError(code, desc);
                } else {
                    loginUser = id;
                    callback.onSuccess();
                }
            }
        });
    }

    public void logout(final TIMCallBack callback) {
        loginUser = "";
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public List<TIMConversation> getConversationList() {
        return new ArrayList<>(conversations.values());
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
