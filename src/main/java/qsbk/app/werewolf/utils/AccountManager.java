/*
 * Keeps the signed-in account in one lazily created instance. The constructor loads the user,
 * token, balance, level, certificate, user signature and time-card count from PreferenceUtils, and
 * each setter writes its value back. Getters return the cached fields, and preferences are read
 * again only while the cached user is null. isLogin combines token and user id, and clearAccount
 * and logout reset both the cached and the stored values. The in-game flag is kept only in memory.
 */
package qsbk.app.werewolf.utils;

import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.model.WUser;

public class AccountManager {

    private static AccountManager mInstance;

    private User mUser;
    private String token;
    private String userSig;
    private long balance;
    private long certificate;
    private boolean isInGame;//是否在游戏中

    private int level;

    private int moreTimeCardCount;//还有多少个加时卡

    private AccountManager() {
        mUser = parseDataToUser();
        PreferenceUtils pref = PreferenceUtils.instance();
        token = pref.getString("token", "");
        // Missing values load as -1 for balance and certificate and 1 for level. The getters clamp
        // these, so a fresh install reports balance 0 and level 1.
        balance = pref.getLong("balance", -1L);
        level = pref.getInt("level", 1);
        certificate = pref.getLong("certificate",-1L);
        userSig=pref.getString("userSig","");
        moreTimeCardCount=pref.getInt("moreTimeCardCount",0);
    }

    /**
     * Rebuilds the user as a WUser from the JSON stored under "user"; a missing or empty string
     * gives null.
     */
    private User parseDataToUser() {
        String user = PreferenceUtils.instance().getString("user", null);
        if (!TextUtils.isEmpty(user)) {
            return AppUtils.fromJson(user, WUser.class);
        }
        return null;
    }

    public static AccountManager getInstance() {
        if (mInstance == null) {
            mInstance = new AccountManager();
        }
        return mInstance;
    }

    public User getUser() {
        // The preference read is retried on each call for as long as no user is cached.
        if (mUser == null) {
            mUser = parseDataToUser();
        }
        return mUser;
    }

    public int getLevel() {
        // A stored level of 0 or below reads as 1. clearAccount stores 0, so the level reads as 1
        // after logout.
        return level > 0 ? level : 1;
    }

    public void setLevel(int level) {
        this.level = level;
        PreferenceUtils.instance().putInt("level", level);
    }

    public void setInGame(boolean inGame) {
        this.isInGame = inGame;
    }

    public boolean isInGame() {
        return this.isInGame;
    }

    public long getBalance() {
        return balance > 0 ? balance : 0;
    }

    public void setBalance(long balance) {
        this.balance = balance;
        PreferenceUtils.instance().putLong("balance", balance);
    }

    public long getCertificate() {
        return certificate > 0 ? certificate : 0;
    }

    public void setCertificate(long certificate) {
        this.certificate = certificate;
        PreferenceUtils.instance().putLong("certificate", certificate);
    }

    public long getUserId() {
        // Reads the cached field without the reload that getUser does, so it returns 0 while no
        // user is cached.
        return mUser != null ? mUser.getOriginId() : 0;
    }

    public void setUser(User user) {
        // The previous user object gets the new id fields in place before it is replaced, so
        // anything still holding it sees the new ids. Passing null stores a null "user" value.
        User oldUser = getUser();
        if (oldUser != null && user != null) {
            oldUser.id = user.id;
            oldUser.platform_id = user.platform_id;
            oldUser.origin = user.origin;
            oldUser.origin_id = user.origin_id;
        }
        mUser = user;
        String value = null;
        if (user != null) {
            value = AppUtils.toJson(user);
        }
        PreferenceUtils.instance().putString("user", value);
    }

    public boolean isLogin() {
        // Being logged in needs both a non-empty token and a positive user id; neither one is
        // enough alone.
        return !TextUtils.isEmpty(token) && getUserId() > 0;
    }

    public void setToken(String token) {
        this.token = token;
        PreferenceUtils.instance().putString("token", token);
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Resets the cached values and then removes the user and token keys outright. The time-card
     * count and the in-game flag are left unchanged.
     */
    public void clearAccount() {
        LogUtils.d("push", "clear account and push data");
        setUser(null);
        setToken(null);
        setBalance(0);
        setLevel(0);
        setUserSig(null);
        setCertificate(0);
        PreferenceUtils.instance().removeKey("user");
        PreferenceUtils.instance().removeKey("token");
        PreferenceUtils.instance().putString("pushUserBind", "");
    }

    public void logout() {
        // Local data is cleared first. The IM logout is asynchronous and its callbacks only log,
        // and the match socket is disconnected without waiting for them.
        clearAccount();
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.d("timsdk", "logout error. code:" + code + ", msg:" + msg);
            }

            @Override
            public void onSuccess() {
                LogUtils.d("timsdk", "logout succ");
            }
        });
        MatchWebSocket.getInstance().disconnect();
    }

    public void setUserSig(String userSig){
        this.userSig=userSig;
        PreferenceUtils.instance().putString("userSig",userSig);
    }

    public String getUserSig(){
        return userSig;
    }

    public void setMoreTimeCardCount(int moreTimeCardCount){
        this.moreTimeCardCount = moreTimeCardCount;
        PreferenceUtils.instance().putInt("moreTimeCardCount",moreTimeCardCount);
    }

    public int getMoreTimeCardCount(){
        return moreTimeCardCount;
    }
}
