/*
 * Shows a profile card for a room player, a followed friend or a leaderboard entry, with the
 * constructor choosing the source. initView binds the views and makes the avatar open a
 * full-screen viewer. initData fills the name, seat and avatar from local data, then
 * refreshUserData fetches stats and the follow state from the server. The follow button posts
 * follow or unfollow and then re-reads the state through getFollowInfoFromServer instead of
 * flipping it locally. On the viewer's own profile the corner button opens profile editing and the
 * follow button is hidden; on anyone else's it opens a report dialog.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import qsbk.app.core.a.HttpClient;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.GameUser;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.RankInfo;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.common.ImageViewerActivity;
import qsbk.app.werewolf.ui.login.EditAvatarAndNameActivity;
import qsbk.app.werewolf.widget.ProgressView;

public class UserInfoDialog extends ClosableInfoDialog {
    private Player mPlayer;
    private TextView tvNumber;
    private TextView tvName;
    private TextView tvMineLevel;
    private ImageView ivAvatar;
    private TextView tvUserId;
    private Button btnVote;
    private TextView tvWerewolfWin;
    private TextView tvHumanWin;
    private TextView tvWeekCup;
    private TextView tvLastWeekCup;
    private TextView tvMostWeekCup;
    private TextView tvTips;
    private TextView tvOtherLevel;
    private ProgressView pvExperience;

    /**
     * Stays UNKNOWN until a server reply arrives, and onFollowBtnClick ignores taps while it is
     * UNKNOWN, so the button does nothing before the state is known.
     */
    private FollowSign followSign = FollowSign.UNKNOWN;
    private enum FollowSign {UNKNOWN, FOLLOW, UNFOLLOW}
    /**
     * When false, the stats are still fetched but shown as "???" with the tip visible.
     */
    private boolean mShowWinData; //显示是否全场http数据显示胜率，经验值等
    protected WUser mFriend; //当用作关注列表显示时
    private RankInfo mRankInfo; //当用作排行榜显示时

    public UserInfoDialog(Fragment fragment, Player player, boolean showWinData) {
        super(fragment);
        mPlayer = player;
        mShowWinData = showWinData;
    }

    /**
     * mPlayer stays null here, which sends initData down the rank branch.
     */
    public UserInfoDialog(Fragment fragment, RankInfo rankInfo) {
        super(fragment);
        mShowWinData = true;
        mRankInfo = rankInfo;
    }

    public UserInfoDialog(Context context, Player player) {
        super(context);
        mPlayer = player;
        mShowWinData = true;
    }

    /**
     * Wraps the friend in a Player with seat 0 so the code for room players can be reused; seat
     * numbers of 0 or less hide the seat badge.
     */
    public UserInfoDialog(Fragment fragment, WUser friend) {
        super(fragment);
        mPlayer = new Player();
        GameUser user = new GameUser();
        user.avatar = friend.avatar;
        user.name = friend.name;
        user.uid = friend.id;
        mPlayer.user = user;
        mPlayer.number = 0;
        mFriend = friend;
        mShowWinData = true;
    }

    /**
     * Same as the fragment variant except the seat is -1, which also hides the badge.
     */
    public UserInfoDialog(Context context, WUser friend, int theme) {
        super(context, theme);
        mPlayer = new Player();
        GameUser user = new GameUser();
        user.avatar = friend.avatar;
        user.name = friend.name;
        user.uid = friend.id;
        mPlayer.user = user;
        mPlayer.number = -1;
        mFriend = friend;
        mShowWinData = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_user_info_base;
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_user_info;
    }

    @Override
    protected void initView() {
        super.initView();

        ivAvatar = (ImageView) findViewById(R.id.avatar);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvMineLevel = (TextView) findViewById(R.id.tv_level);
        tvOtherLevel = (TextView) findViewById(R.id.tv_other_level);
        pvExperience = (ProgressView) findViewById(R.id.experience_progress);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvUserId = (TextView) findViewById(R.id.tv_user_id);
        tvWerewolfWin = (TextView) findViewById(R.id.tv_werewolf_win);
        tvHumanWin = (TextView) findViewById(R.id.tv_human_win);
        tvWeekCup = (TextView) findViewById(R.id.tv_week_cup);
        tvLastWeekCup = (TextView) findViewById(R.id.tv_last_week_cup);
        tvMostWeekCup = (TextView) findViewById(R.id.tv_most_week_cup);
        tvWerewolfWin.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        tvHumanWin.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        tvWeekCup.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        tvLastWeekCup.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        tvMostWeekCup.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        tvTips =  (TextView)findViewById(R.id.tips);

        // The rank entry's avatar wins over the player's, and an empty URL makes the tap do
        // nothing.
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String avatarUrl = "";
                if (mRankInfo != null) {
                    avatarUrl = mRankInfo.avatar;
                } else if (mPlayer != null) {
                    avatarUrl = mPlayer.getUserAvatar();
                }
                if (!TextUtils.isEmpty(avatarUrl)) {
                    ImageViewerActivity.launch(getContext(), avatarUrl, qsbk.app.werewolf.utils.WerewolfUtils.getRectOnScreen(ivAvatar));
                }
            }
        });

        btnVote = (Button) findViewById(R.id.btn_vote);
        btnVote.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        // The first visibility comes from the constructor data; refreshUserData hides the button
        // again once it confirms the profile is the viewer's own.
        btnVote.setVisibility(isMe() ? View.GONE : View.VISIBLE);
        btnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowBtnClick();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        // The corner button edits the viewer's own profile or reports anyone else; reporting also
        // closes this dialog, leaving only the report dialog.
        if (isMe()) {
            setBack(R.drawable.ic_info_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toEditMineInfo();
                }
            });
        } else {
            setBack(R.drawable.dialog_report, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReport();
                    dismiss();
                }
            });

        }

        if (mRankInfo != null) {
            tvNumber.setVisibility(View.GONE);
            qsbk.app.werewolf.utils.ImageLoader.getInstance().loadAvatar((SimpleDraweeView) ivAvatar, mRankInfo.avatar, qsbk.app.werewolf.utils.ImageLoader.getInstance().getDialogAvatarOverlayDrawable());
            tvName.setText(mRankInfo.name);
            tvUserId.setText("玩家ID:" + getUserId());
            refreshUserData(mRankInfo.user_id);
        } else {
            // A seat of 0 or less hides the number badge, which covers both friend constructors.
            if (mPlayer.number <= 0) {
                tvNumber.setVisibility(View.GONE);
            } else {
                tvNumber.setText(String.valueOf(mPlayer.number));
            }

            qsbk.app.werewolf.utils.ImageLoader.getInstance().loadAvatar((SimpleDraweeView) ivAvatar, mPlayer.getUserAvatar(), qsbk.app.werewolf.utils.ImageLoader.getInstance().getDialogAvatarOverlayDrawable());
            tvName.setText(mPlayer.getUserName());
            tvUserId.setText("玩家ID:" + getUserId());

            // A non-positive id skips the request and fills every stat with placeholders, so
            // followSign stays UNKNOWN and the follow button stays inert.
            long userId = getUserId();
            if (userId > 0) {
                refreshUserData(userId);
            } else {
                tvWerewolfWin.setText("???");
                tvOtherLevel.setText("LV???");
                tvHumanWin.setText("???");
                tvWeekCup.setText("???");
                tvLastWeekCup.setText("???");
                tvMostWeekCup.setText("???");
                tvTips.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public String getMessage() {
        return "个人信息";
    }

    @Override
    protected boolean showEnterAnim() {
        return true;
    }

    /**
     * Loads the user by id and overwrites the shown name with the server's. It fills the stats
     * only when mShowWinData is set, and sets the follow state used by onFollowBtnClick.
     */
    private void refreshUserData(long userId) {
        HttpClient.getInstance().get(String.format(qsbk.app.werewolf.utils.UrlConfig.GET_USER_INFO, userId), new qsbk.app.werewolf.utils.WerewolfHttpCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse result) {
                final WUser user = result.getResponse("user", new TypeToken<WUser>() {
                });

                tvName.setText(user.name);
                if (mShowWinData) {
                    if (isMe()) {
                        tvMineLevel.setVisibility(View.VISIBLE);
                        pvExperience.setVisibility(View.VISIBLE);
                        tvOtherLevel.setVisibility(View.GONE);
                        tvMineLevel.setText(String.valueOf(user.level));
                        // The maximum is never below the current value, so the bar cannot
                        // overflow: exp 120 with up 100 gives setProgress(120, 120), a full bar.
                        pvExperience.setProgress(user.exp, user.up > user.exp ? user.up : user.exp);
                    } else {
                        tvMineLevel.setVisibility(View.GONE);
                        pvExperience.setVisibility(View.GONE);
                        tvOtherLevel.setVisibility(View.VISIBLE);
                        tvOtherLevel.setText("LV "+user.level);
                    }
                    tvWerewolfWin.setText(String.valueOf(user.w_win));
                    tvHumanWin.setText(String.valueOf(user.h_win));
                    tvWeekCup.setText(String.valueOf(user.cup));
                    tvLastWeekCup.setText(String.valueOf(user.last_cup));
                    tvMostWeekCup.setText(String.valueOf(user.high_cup));
                    tvTips.setVisibility(View.INVISIBLE);
                } else {
                    tvWerewolfWin.setText("???");
                    tvOtherLevel.setText("LV ???");
                    tvHumanWin.setText("???");
                    tvWeekCup.setText("???");
                    tvLastWeekCup.setText("???");
                    tvMostWeekCup.setText("???");
                    tvTips.setVisibility(View.VISIBLE);
                }

                // The follow button is hidden for the viewer's own profile; for others the
                // server's is_follow drives its text, selected state and followSign.
                if (isMe()) {
                    btnVote.setVisibility(View.GONE);
                } else {
                    if (user.is_follow) {
                        followSign = FollowSign.FOLLOW;
                        btnVote.setText("已关注");
                        btnVote.setSelected(true);
                    } else {
                        followSign = FollowSign.UNFOLLOW;
                        btnVote.setSelected(false);
                        btnVote.setText("关注");
                    }
                }
            }
        });
    }

    /**
     * On regaining focus for the viewer's own profile, the avatar and name are reloaded from
     * AccountManager, so edits made in the activity opened by toEditMineInfo show once focus comes
     * back.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isMe()) {
            //刷新头像及昵称
            qsbk.app.werewolf.utils.ImageLoader.getInstance().loadAvatar((SimpleDraweeView) ivAvatar, qsbk.app.werewolf.utils.AccountManager.getInstance().getUser().avatar, qsbk.app.werewolf.utils.ImageLoader.getInstance().getDialogAvatarOverlayDrawable());
            tvName.setText(qsbk.app.werewolf.utils.AccountManager.getInstance().getUser().name);
        }
    }

    /**
     * Unfollowing needs a confirmation first, while following posts straight away. After either
     * post succeeds, the state is fetched again from the server instead of being toggled here.
     */
    private void onFollowBtnClick() {
        if (followSign == FollowSign.UNKNOWN) {
            return;
        }
        if (followSign == FollowSign.FOLLOW) {
            new SimpleDialog(getContext()) {
                @Override
                public void onPositiveActionClicked(SimpleDialog dialog) {
                    super.onPositiveActionClicked(dialog);
                    HttpClient.getInstance().post(String.format(qsbk.app.werewolf.utils.UrlConfig.USER_UNFOLLOW, UserInfoDialog.this.getUserId()), new qsbk.app.werewolf.utils.WerewolfHttpCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            qsbk.app.werewolf.utils.ToastQueue.show("取消关注成功");
                            UserInfoDialog.this.getFollowInfoFromServer();
                        }
                    });
                }

                @Override
                public void onNegativeActionClicked(SimpleDialog dialog) {
                    super.onNegativeActionClicked(dialog);
                }
            }
                    .message("确定取消关注ta?")
                    .positiveAction("确定")
                    .negativeAction("取消")
                    .show();
        } else {
            HttpClient.getInstance().post(String.format(qsbk.app.werewolf.utils.UrlConfig.USER_FOLLOW, getUserId()), new qsbk.app.werewolf.utils.WerewolfHttpCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    qsbk.app.werewolf.utils.ToastQueue.show("关注成功");
                    getFollowInfoFromServer();
                }
            });

        }
    }

    private void toEditMineInfo() {
        EditAvatarAndNameActivity.launch(getContext(), EditAvatarAndNameActivity.StartType.EDIT,
                qsbk.app.werewolf.utils.AccountManager.getInstance().getUser().name, qsbk.app.werewolf.utils.AccountManager.getInstance().getUser().avatar, false, true);
    }

    private long getUserId() {
        // Checked in the order player, friend, rank entry, giving 0 when none is set. The friend
        // constructors also set mPlayer, so in practice only the rank constructor reaches
        // mRankInfo.
        return mPlayer != null ? mPlayer.getUserId() : mFriend != null ? mFriend.id : mRankInfo != null ? mRankInfo.user_id : 0;
    }

    private boolean isMe() {
        return qsbk.app.werewolf.utils.AccountManager.getInstance().isLogin() && qsbk.app.werewolf.utils.AccountManager.getInstance().getUserId() == getUserId();
    }

    /**
     * Uses the fragment-based constructor when a fragment is available. The last argument is true
     * only when the dialog was not opened for a friend.
     */
    private void showReport() {
        ReportDialog dialog = mFragment != null ? new ReportDialog(mFragment, getUserId(), mFriend == null) : new ReportDialog(getContext(), getUserId(), mFriend == null);
        // getWindow can return null, so it is checked; the resize mode lets the keyboard shrink
        // the report window instead of covering its input.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        dialog.show();
    }

    /**
     * 获取好友关注信息
     */
    protected void getFollowInfoFromServer() {
        // Re-reads the user after a follow change. It copies is_follow and avatar into mFriend, so
        // the caller's friend object matches, and it updates the button and followSign. When the
        // reply is the viewer's own account, it is stored in AccountManager.
        HttpClient.getInstance().get(String.format(qsbk.app.werewolf.utils.UrlConfig.GET_USER_INFO, getUserId()), new qsbk.app.werewolf.utils.WerewolfHttpCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse result) {
                WUser user = result.getResponse("user", new TypeToken<WUser>() {
                });
                if (mFriend != null) {
                    mFriend.is_follow = user.is_follow;
                    mFriend.avatar = user.avatar;
                }
                if (user.is_follow) {
                    followSign = FollowSign.FOLLOW;
                    btnVote.setSelected(true);
                    btnVote.setText("已关注");
                } else {
                    followSign = FollowSign.UNFOLLOW;
                    btnVote.setSelected(false);
                    btnVote.setText("关注");
                }
                // 如果是自己，更新本地资料
                if (user.isMe()) {
                    qsbk.app.werewolf.utils.AccountManager.getInstance().setUser(user);
                }
            }
        });
    }
}
