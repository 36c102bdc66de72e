/*
 * Account state and navigation the app supplies: user, token, user signature, certificate and
 * balance, login status, and moves to the login, user page, share and main screens. HttpClient
 * reads isLogin, getUser and getToken to add user_id and token to each request.
 */
package qsbk.app.core.b;

import android.app.Activity;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;

/**
 * Account and navigation, supplied by the app.
 */
public interface UserInfoProvider {

    User getUser();

    void setUser(User user);

    String getToken();

    void setToken(String token);

    void setUserSig(String userSig);

    String getUserSig();

    long getCertificate();

    void setCertificate(long certificate);

    long getBalance();

    void setBalance(long balance);

    boolean isLogin();

    void toLogin(Activity activity, int requestCode);

    void onLogout(String message);

    void toUserPage(Activity activity, User user);

    void toShare(Activity activity, CommonVideo commonVideo, String title, int style);

    void toMain(Activity activity);
}
