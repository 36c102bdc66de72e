/*
 * Home-screen header that inflates main_header and shows the signed-in user's avatar, level,
 * diamond balance and cup count. refreshUserData paints from a given or stored user, and
 * refreshUserDataExceptAvatar repaints only the numbers from the store. refreshUserDataFromServer
 * requests the user, then the balance, and for users below level 5 asks once per stored key
 * whether the question guide should open. Tapping the avatar opens MyInfoDialog, and the user it
 * returns on close is fed back into refreshUserData; the diamond and coin areas only show a toast.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import qsbk.app.core.a.HttpCallback;
import qsbk.app.core.a.b.BaseResponse;
import qsbk.app.core.a.HttpClient;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.question.QuestionGuideActivity;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ImageLoader;
import qsbk.app.werewolf.utils.NumberFormatUtils;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;

/**
 * 更新用户信息模块的的View
 */

public class HomeHeaderView extends LinearLayout {

    private TextView mDiamondTv;
    private TextView mCoinTv;
    private TextView mCupTv;
    private SimpleDraweeView avatar;
    private TextView level; // 用户等级
    private String avatarUrl;

    private View mDiamondLayout;// 钻石
    private View mCoinLayout;// 金币
    private View mCupLayout;// 杯子

    public HomeHeaderView(Context context) {
        this(context, null);
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        // Clears any children first, so the inflated header ends up as the only child.
        removeAllViews();
        // Inflated without a parent, so the root takes the MATCH_PARENT width and WRAP_CONTENT
        // height passed to addView below.
        View view = LayoutInflater.from(context).inflate(R.layout.main_header, null);

        mDiamondLayout = view.findViewById(R.id.diamond_layout);
        mCoinLayout = view.findViewById(R.id.coin_layout);
        mCupLayout = view.findViewById(R.id.cup_layout);

        mDiamondTv = (TextView) view.findViewById(R.id.tv_diamond);
        mCoinTv = (TextView) view.findViewById(R.id.tv_coin);
        mCupTv = (TextView) view.findViewById(R.id.tv_cup);
        mDiamondTv.setTypeface(FontUtils.getMFTongXinFont());
        mCoinTv.setTypeface(FontUtils.getMFTongXinFont());
        mCupTv.setTypeface(FontUtils.getMFTongXinFont());

        avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
        level = (TextView) view.findViewById(R.id.level);

        addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDiamondLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultClick();
            }
        });

        mCoinLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultClick();
            }
        });

        // The cup tap opens the question guide with 60 only when LogUtils.LOGGABLE is true.
        // Otherwise it does nothing.
        mCupLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LogUtils.LOGGABLE) {
                    QuestionGuideActivity.launch(getContext(), 60);
                }
            }
        });

        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showMyInfo();
            }
        });
    }

    /**
     * Used by the diamond and coin areas; both only show the not-yet-available toast.
     */
    private void defaultClick(){
        ToastQueue.show("暂未开启");
    }
    /**
     * Opens the dialog with the stored user cast to WUser. On close, the returned user is
     * repainted, and a null there falls back to the stored user inside refreshUserData.
     */
    private void showMyInfo(){
        final qsbk.app.werewolf.ui.friend.MyInfoDialog friendDialog = new qsbk.app.werewolf.ui.friend.MyInfoDialog(getContext(), (WUser) AccountManager.getInstance().getUser());
        friendDialog.setOnUserInfoCloseListener(new qsbk.app.werewolf.ui.friend.MyInfoDialog.OnUserInfoCloseListener() {
            @Override
            public void onInfoDialogClose(int resultCode, WUser user) {
                refreshUserData(user);
            }
        });
        friendDialog.show();
    }

    /**
     * @param user 如果传递null进来，则重新从b中取user的值，更新界面
     */
    public void refreshUserData(WUser user) {
        if (user == null) {
            user = (WUser) AccountManager.getInstance().getUser();
        }

        if (user != null) {
            // The avatar reloads only when no URL is cached or the cached one differs. For
            // example, a cached "a.jpg" with user.avatar "a.jpg" skips the reload, while an empty
            // cache always reloads.
            if (TextUtils.isEmpty(avatarUrl) || !TextUtils.equals(avatarUrl, user.avatar)) {
                // 头像更新之后
                avatarUrl = user.avatar;
                ImageLoader.getInstance().loadAvatar(avatar, avatarUrl, ImageLoader.getInstance().getHomeAvatarOverlayDrawable());
            }

            // The balance comes from AccountManager, not from user, and is narrowed from long to
            // int before formatting, so values beyond int range keep only the low 32 bits.
            mDiamondTv.setText(NumberFormatUtils.formatRoundedDown((int) AccountManager.getInstance().getBalance()));
            level.setText(String.valueOf(user.level));
            mCupTv.setText(String.valueOf(user.cup));
        } else {
            avatarUrl = null;
            ImageLoader.getInstance().loadAvatar(avatar, "", ImageLoader.getInstance().getHomeAvatarOverlayDrawable());
            level.setText("0");
        }
    }

    /**
     * Stores the fetched coin value through the shared user info provider and shows it in the
     * diamond field; only onSuccess is overridden here.
     */
    private void updateBalance(){
        HttpClient.getInstance().get(UrlConfig.GET_BALANCE, new HttpCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                long balance = response.getSimpleDataLong("coin");
                qsbk.app.core.utils.AppUtils.getInstance().getUserInfoProvider().setBalance(balance);
                mDiamondTv.setText(NumberFormatUtils.formatRoundedDown((int) balance));
            }
        });
    }

    /**
     * 刷新用户的钻石，杯子数量，等级
     */
    public void refreshUserDataExceptAvatar() {
        // Reads only the stored user, with no request; when there is no stored user, nothing
        // changes.
        WUser user = (WUser) AccountManager.getInstance().getUser();
        if (user != null) {
            mDiamondTv.setText(NumberFormatUtils.formatRoundedDown((int) AccountManager.getInstance().getBalance()));
            mCupTv.setText(String.valueOf(user.cup));
            level.setText(String.valueOf(user.level));
        }
    }

    /**
     * 从服务器端取最新数据
     */
    public void refreshUserDataFromServer() {
        // A logged-out user gets no request at all. Otherwise the user info request, the balance
        // request and, when needed, the question check are issued in that order.
        if (AccountManager.getInstance().isLogin()) {
            HttpClient.getInstance().get(String.format( UrlConfig.GET_USER_INFO, AccountManager.getInstance().getUserId()), new WerewolfHttpCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    WUser user = response.getResponse("user", new TypeToken<WUser>() {});
                    // The view is refreshed before the store is updated. A null user in the
                    // response shows the stored user and leaves it stored.
                    refreshUserData(user);
                    if (user != null) {
                        AccountManager.getInstance().setUser(user);
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    // On failure the view repaints from the stored user.
                    refreshUserData(null);
                }
            }, "refresh_user", true);
            updateBalance();

            // The level checked here comes from the user already stored, not from the response to
            // the request above.
            if (AccountManager.getInstance().getUser().level < 5) {// 等级必须低于5级再去回答问题
                // The key is per user id and stores the app version at the time of the check. Any
                // non-empty value stops further checks for that user, whatever version it holds.
                final String key = "request_answer_question_" + AccountManager.getInstance().getUserId();// 记录已请求过答题的版本
                String isFinishTestThisVersion = PreferenceUtils.instance().getString(key, "");
                if (TextUtils.isEmpty(isFinishTestThisVersion)) {
                    HttpClient.getInstance().get(UrlConfig.USER_ANSWER_QUESTION, new WerewolfHttpCallback() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            int isFinish = response.getSimpleDataInt("finish");
                            int point = response.getSimpleDataInt("point");
                            // A point of 0 is replaced by 60; for example, point 0 opens the guide
                            // with 60, and point 80 opens it with 80.
                            if (point == 0) {// 默认60
                                point = 60;
                            }
                            // finish 0 opens the guide, and any other value does not. The key is
                            // written after either branch, so any successful response stops future
                            // checks, while a failed request writes nothing and the check runs
                            // again on the next refresh.
                            if (isFinish == 0) {
                                // 弹出问题引导页
                                QuestionGuideActivity.launch(getContext(), point);
                            }

                            // 标记完成
                            PreferenceUtils.instance().putString(key, DeviceUtils.getAppVersion());
                        }
                    }, "answer_question",true);
                }
            }
        }
    }
}
