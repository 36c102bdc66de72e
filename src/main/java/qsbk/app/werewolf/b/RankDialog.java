/*
 * Shows the player's ranked-match status: whether a ranked game can start now, a countdown, the
 * day's cup results and a short weekly top list. Rank info cached in preferences is shown first,
 * and each time the window gains focus the current rank info and weekly list are fetched over HTTP
 * and the screen is rebuilt. The shared state is userRankInfo, which decides the start button's
 * toast; the simpleUsers list, which the adapter reads; and animatorSet, a looping pointer
 * animation that is cancelled on refresh, focus loss and dismiss. initData relies on views looked
 * up in initView, so initView must run first.
 */
package qsbk.app.werewolf.b;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.a.HttpClient;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.model.RankInfo;
import qsbk.app.werewolf.model.UserRankInfo;
import qsbk.app.werewolf.ui.fragment.HomeFragment;
import qsbk.app.werewolf.widget.EmptyView;
import qsbk.app.werewolf.widget.WaitingProgressView;

/**
 * 排行dialog
 */

public class RankDialog extends ClosableInfoDialog {
    /**
     * The item whose code and name are passed to enterRoom. It stays null with the theme
     * constructor, so the start button then does nothing.
     */
    private HomeGameItem mRankGameItem;
    //当前排位赛倒计时
    private TextView mRankTimeTip, mRankTimeDesc;
    private Button mStartRankBtn;
    private TextView mStartRankBtnDesc;
    private TextView mRankResult1, mRankResult2, mRankResult3;
    private ImageView mRankCup1, mRankCup2, mRankCup3;
    private ImageView mRankTimePointer;
    /**
     * Replaced on every refresh. Cancelling it sets its listener's flag, which ends the loop.
     */
    private AnimatorSet animatorSet;
    /**
     * The adapter is given this same list instance, so it is cleared and refilled in place.
     * Assigning a new list would leave the adapter showing the old one.
     */
    private List<RankInfo> simpleUsers;
    private Button mRankBtn;
    /**
     * The last info passed to refreshUI. The start button's click handler reads it to choose a
     * toast.
     */
    private UserRankInfo userRankInfo;
    private TextView mRankTitle;
    private TextView mRankDesc;
    private WaitingProgressView mProgressView;
    private EmptyView mEmptyTip;

    private qsbk.app.werewolf.a.RankSimpleUserAdapter rankSimpleUserAdapter;
    private RecyclerView mRankSimpleUserRv;

    /**
     * startRankGame casts mFragment to HomeFragment, so only a HomeFragment passed here can enter
     * a room.
     */
    public RankDialog(Fragment fragment, HomeGameItem rankGameItem) {
        super(fragment);
        this.mFragment = fragment;
        this.mRankGameItem = rankGameItem;
    }

    /**
     * Leaves mRankGameItem null.
     */
    public RankDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_compete;
    }

    @Override
    protected void initView() {
        super.initView();

        mRankResult1 = (TextView) findViewById(R.id.rank_result1);
        mRankResult2 = (TextView) findViewById(R.id.rank_result2);
        mRankResult3 = (TextView) findViewById(R.id.rank_result3);
        mRankResult1.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        mRankResult2.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        mRankResult3.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        ((TextView) findViewById(R.id.this_week_rank)).setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        mRankCup1 = (ImageView) findViewById(R.id.rank_cup1);
        mRankCup2 = (ImageView) findViewById(R.id.rank_cup2);
        mRankCup3 = (ImageView) findViewById(R.id.rank_cup3);

        mStartRankBtn = (Button) findViewById(R.id.start_rank_btn);
        mStartRankBtnDesc = (TextView) findViewById(R.id.start_rank_btn_desc);
        mStartRankBtnDesc.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());

        mRankTimePointer = (ImageView) findViewById(R.id.rank_time_pointer);
        mRankTimeTip = (TextView) findViewById(R.id.rank_time_tip);
        mRankTimeDesc = (TextView) findViewById(R.id.rank_time_desc);

        mRankTitle = (TextView) findViewById(R.id.rank_title);
        mRankDesc = (TextView) findViewById(R.id.rank_desc);

        mRankBtn = (Button) findViewById(R.id.rank_btn);
        mRankBtn.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());

        mProgressView = (WaitingProgressView) findViewById(R.id.loading);
        mEmptyTip = (EmptyView) findViewById(R.id.empty);
        mEmptyTip.setContent("\uFF08" + "暂无排名" + "\uFF09", null, null);

        mRankSimpleUserRv = (RecyclerView) findViewById(R.id.rank_simple_user_rv);
        initListener();
    }

    private void initListener() {
        mStartRankBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshUI selects the button to mark ranked play as unavailable. Unselected
                // means a game can start, and selected shows one of two toasts instead.
                if (!mStartRankBtn.isSelected()) {
                    startRankGame();
                } else {
                    // Three or more cups recorded today gives the daily-limit toast. Any other
                    // selected state is read as ranked play not being open yet.
                    if (userRankInfo != null && userRankInfo.cups != null && userRankInfo.cups.size() >= 3) {
                        qsbk.app.werewolf.utils.ToastQueue.show("排位赛每日上限3局，明日再战");
                    } else {
                        qsbk.app.werewolf.utils.ToastQueue.show("排位赛还未开始，请耐心等待");
                    }
                }
            }
        });

        mRankBtn.setOnClickListener(v -> showRank());
    }

    @Override
    protected void initData() {
        simpleUsers = new ArrayList<>();
        // The position check guards against clicks that arrive after the list has been cleared or
        // shortened by a refresh.
        rankSimpleUserAdapter = new qsbk.app.werewolf.a.RankSimpleUserAdapter(mFragment.getContext(), simpleUsers, new qsbk.app.werewolf.a.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //查看用户
                if (position >= 0 && position < simpleUsers.size()) {
                    RankInfo rankInfo = simpleUsers.get(position);
                    new UserInfoDialog(mFragment, rankInfo).show();
                }
            }
        });
        mRankSimpleUserRv.setLayoutManager(new LinearLayoutManager(mFragment.getContext(), LinearLayoutManager.VERTICAL, false));
        mRankSimpleUserRv.setAdapter(rankSimpleUserAdapter);
        // The list is still empty here. The weekly request fills it later.
        rankSimpleUserAdapter.notifyDataSetChanged();

        // This is the raw JSON that fetchRankData stores after a good response. It lets the last
        // known state appear before the network replies. With nothing cached, the screen waits for
        // the fetch.
        String json = qsbk.app.core.utils.PreferenceUtils.instance().getString("rank_info", "");
        if (!TextUtils.isEmpty(json)) {
            userRankInfo = qsbk.app.core.utils.AppUtils.fromJson(json, UserRankInfo.class);
            refreshUI(userRankInfo);
        }
        // If no config entry exists for area "R", the title and description keep their layout
        // defaults and tapping the description does nothing.
        final qsbk.app.werewolf.model.GameVersion notice = qsbk.app.werewolf.utils.GameConfig.getInstance().findByArea("R");
        if (notice != null) {
            mRankTitle.setText(notice.title);
            mRankDesc.setText(notice.getText());
            mRankDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notice is final and non-null inside this branch, so its url is always the
                    // value passed.
                    new NewbieTutorialDialog(getContext(), notice != null ? notice.url : "", true).show();
                }
            });
        }
    }

    @Override
    public String getMessage() {
        return "排位赛";
    }

    @Override
    protected boolean showEnterAnim() {
        return true;
    }

    @Override
    protected boolean showDialogContentBg() {
        return false;
    }

    /**
     * Does nothing unless both the fragment and the game item are present.
     */
    private void startRankGame() {
        if (mFragment != null && mRankGameItem != null) {
            ((HomeFragment) mFragment).enterRoom(mRankGameItem.code, mRankGameItem.name, 0, 0);
        }
    }

    /**
     * When the rank dialog reports close through its listener, this dialog is dismissed as well,
     * so both leave together.
     */
    private void showRank() {
        if (mFragment != null) {
            CompeteRankDialog rankDialog = new CompeteRankDialog(mFragment);
            rankDialog.setOnCloseListener(new CompeteRankDialog.OnCloseListener() {
                @Override
                public void close() {
                    RankDialog.this.dismiss();
                }
            });
            rankDialog.show();
        }
    }

    /**
     * Sets the button state and labels, restarts the countdown from info.ts and the pointer loop,
     * then redraws the three cup slots. It is called with cached info from initData and with fresh
     * info from fetchRankData.
     */
    private void refreshUI(UserRankInfo info) {
        this.userRankInfo = info;
        //排位赛还没开始||今日已打满3局
        if (info.open == 0 || (info.cups != null && info.cups.size() == 3)) {
            mStartRankBtn.setSelected(true);
            mRankTimeTip.setText("离开始还有");
            mStartRankBtnDesc.setText("休息一下");
        } else {
            mRankTimeTip.setText("离结束还有");
            mStartRankBtn.setSelected(false);
            mStartRankBtnDesc.setText("开始排位");
        }

        // The previous loop must be stopped before a new set is built, or both would keep rotating
        // the same pointer.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        startCountDown(info.ts);
        startTimeAnim();

        // Only the first three results are shown; any later entries are skipped. Positive values
        // get a plus sign and others are shown as is: 5 gives "+5", while 0 and -3 give "0" and
        // "-3". Slots past the results are cleared first, so a new day shows none of the old ones.
        mRankResult1.setText("");
        mRankResult2.setText("");
        mRankResult3.setText("");
        mRankCup1.setSelected(false);
        mRankCup2.setSelected(false);
        mRankCup3.setSelected(false);
        if (info.cups != null) {
            for (int i = 0; i < info.cups.size(); i++) {
                String result = info.cups.get(i) > 0 ? "+" + info.cups.get(i) : String.valueOf(info.cups.get(i));
                if (i == 0) {
                    mRankResult1.setText(result);
                    mRankCup1.setSelected(true);
                } else if (i == 1) {
                    mRankResult2.setText(result);
                    mRankCup2.setSelected(true);
                } else if (i == 2) {
                    mRankResult3.setText(result);
                    mRankCup3.setSelected(true);
                }
            }
        }
        // Re-enables the button after every refresh, whatever the selected state.
        mStartRankBtn.setEnabled(true);
    }

    /**
     * Sixteen steps play in sequence, in four groups of four. Each group swings the pointer 100
     * degrees past where it starts, back 20, then forward 10, so it settles 90 degrees on, and
     * then holds for 760 ms. One group takes 80*3+760 = 1000 ms, so the pointer ticks a quarter
     * turn each second and a full turn takes 4 s.
     */
    private void startTimeAnim() {
        animatorSet = new AnimatorSet();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 0, 100
        ).setDuration(80);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 100, 80
        ).setDuration(80);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 80, 90
        ).setDuration(80);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 90, 90
        ).setDuration(760);

        ObjectAnimator anim5 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 90, 190
        ).setDuration(80);
        ObjectAnimator anim6 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 190, 170
        ).setDuration(80);
        ObjectAnimator anim7 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 170, 180
        ).setDuration(80);
        ObjectAnimator anim8 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 180, 180
        ).setDuration(760);

        ObjectAnimator anim9 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 180, 280
        ).setDuration(80);
        ObjectAnimator anim10 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 280, 260
        ).setDuration(80);
        ObjectAnimator anim11 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 260, 270
        ).setDuration(80);
        ObjectAnimator anim12 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 270, 270
        ).setDuration(760);

        // The last group ends at 360 degrees, which looks the same as 0. The loop can therefore
        // restart from 0 without a visible jump.
        ObjectAnimator anim13 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 270, 370
        ).setDuration(80);
        ObjectAnimator anim14 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 370, 350
        ).setDuration(80);
        ObjectAnimator anim15 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 350, 360
        ).setDuration(80);
        ObjectAnimator anim16 = ObjectAnimator.ofFloat(mRankTimePointer, "rotation", 360, 360
        ).setDuration(760);

        animatorSet.playSequentially(
                anim1, anim2, anim3, anim4, anim5, anim6, anim7, anim8, anim9, anim10, anim11, anim12, anim13, anim14, anim15, anim16
        );
        animatorSet.addListener(new AnimatorListenerAdapter() {
            // Each call builds a new set with a new listener, so a fresh set starts with this flag
            // false.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 循环播放，被取消后不再重启
                if (!canceled) {
                    animatorSet.start();
                }
            }
        });
        animatorSet.start();
    }

    @Override
    protected void onCountDownTick(long millisUntilFinished) {
        // Truncates to whole seconds, so 59,999 ms shows as 59.
        long leftTime = millisUntilFinished / 1000;
        mRankTimeDesc.setText(getTimeDesc(leftTime));
    }

    @Override
    protected boolean onCountDownFinish() {
        // When the countdown runs out, the rank info is fetched again so the button can switch
        // between open and closed.
        fetchRankData();
        return true;
    }

    /**
     * Above an hour it shows hours and minutes, with minutes rounded up by one: 7,325 s gives 2 h
     * and 125/60+1 = 3, so "2小时 3分钟". Exactly 3600 s falls to the next branch: "60分钟 0秒". 125 s
     * gives "2分钟 5秒", and 60 s or less shows only seconds.
     */
    private String getTimeDesc(long leftTime) {
        if (leftTime > 3600) {
            return String.format("%d小时 %d分钟", leftTime / 3600, (leftTime % 3600) / 60 + 1);
        } else if (leftTime > 60) {
            return String.format("%d分钟 %d秒", (leftTime / 60), leftTime % 60);
        }

        return String.format("%d秒", leftTime);
    }

    /**
     * Gaining focus, for example on return from a game room, fetches fresh data, and refreshUI
     * restarts the loop. Losing focus only stops the animation.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            fetchRankData();
        } else {
            if (animatorSet != null) {
                animatorSet.cancel();
            }
        }
    }

    /**
     * Starts two independent requests that share one progress view. Only the weekly request's
     * onFinished hides the spinner, so its visibility does not depend on the rank-info request.
     */
    private void fetchRankData() {
        mProgressView.startLoading();
        HttpClient.getInstance().get(qsbk.app.werewolf.utils.UrlConfig.RANK_INFO, new qsbk.app.werewolf.utils.WerewolfHttpCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse result) {
                UserRankInfo userRankInfo = result.getResponse(new TypeToken<UserRankInfo>() {
                });
                if (userRankInfo != null) {
                    // The raw response string is stored, not the parsed object. initData reads it
                    // back into a UserRankInfo the next time the dialog opens.
                    qsbk.app.core.utils.PreferenceUtils.instance().putString("rank_info", result.response);
                    refreshUI(userRankInfo);
                }
            }
        });
        HttpClient.getInstance().get(qsbk.app.werewolf.utils.UrlConfig.RANK_WEEK, new qsbk.app.werewolf.utils.WerewolfHttpCallback() {

            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse result) {
                // Only the first three entries under "rank" are kept. A null or empty reply leaves
                // the previous entries in place.
                List<RankInfo> infos = result.getListResponse("rank", new TypeToken<List<RankInfo>>() {
                });
                if (infos != null && infos.size() > 0) {
                    simpleUsers.clear();
                    for (int i = 0; i < infos.size() && i < 3; i++) {
                        simpleUsers.add(infos.get(i));
                    }
                }
                rankSimpleUserAdapter.notifyDataSetChanged();
                // The empty tip shows only when no entries have been loaded so far.
                mEmptyTip.setVisibility(simpleUsers.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(int code, String message) {
                super.onFailed(code, message);
            }

            @Override
            public void onFinished() {
                // Runs after either success or failure, so the spinner is always hidden once the
                // weekly request ends.
                mProgressView.stopLoading();
                mProgressView.setVisibility(View.GONE);
            }
        }, "week_rank", true);
    }

    @Override
    public void dismiss() {
        // Cancelling sets the listener's flag, so the loop does not restart on a closed dialog.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        super.dismiss();
    }

    @Override
    protected boolean isSupportImmersiveNavigationBar() {
        return false;
    }
}
