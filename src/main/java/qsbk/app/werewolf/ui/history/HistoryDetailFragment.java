/*
 * Replays a finished game from a server record, reusing the room screen but without any live
 * streams. Arguments give the room id and the experience gained. Once set up, it clicks the review
 * button and the network status view; that view's listener fetches the record. The record is then
 * turned into the room's own messages: a recovery state for the seats, the multi-step review and
 * the game-over result. An experience animation follows when the rules allow it. If the fetch
 * fails, the network-problem view is shown, and tapping it fetches again.
 */
package qsbk.app.werewolf.ui.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Comparator;

import qsbk.app.core.a.b.BaseResponse;
import qsbk.app.core.a.HttpClient;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.GameOverMessage;
import qsbk.app.werewolf.model.ImageRecoveryMessage;
import qsbk.app.werewolf.model.ReviewMultiMessage;
import qsbk.app.werewolf.model.User;
import qsbk.app.werewolf.model.HistoryDetail;
import qsbk.app.werewolf.ui.room.RoomFragment;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;

public class HistoryDetailFragment extends RoomFragment {
    /**
     * Room to fetch, read from the "roomId" argument in initData.
     */
    private long mRoomId;

    /**
     * Experience gained in this game. Zero leads to either a zero animation or none at all,
     * depending on game type.
     */
    private int exp;

    /**
     * Bundles the room id, experience and area as arguments, so they are available again in
     * initData.
     */
    public static Fragment newInstance(long roomId, int exp, String area) {
        Bundle args = new Bundle();
        args.putLong("roomId", roomId);
        args.putInt("exp", exp);
        args.putString("area", area);
        HistoryDetailFragment fragment = new HistoryDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initStreamViews() {
        // 历史回放没有流
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRoomId = bundle.getLong("roomId");
            exp = bundle.getInt("exp");
        }
        setRoomBackground(R.drawable.room_background_day);
        // The posted task clicks the network status view, whose listener is set just below and
        // calls loadData. This depends on the task running after initData has finished setting
        // that listener.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                btnReview.performClick();
                mNetworkStatusView.performClick();
            }
        });

        mNetworkStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        // Adds a "back_to_home" action labelled 关闭, which forwards to the container's control
        // listener when one is set.
        btnMoreContainer.getShowMoreButton().addEvent("back_to_home", "关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnMoreContainer.getOnControlItemClickListener() != null) {
                    btnMoreContainer.getOnControlItemClickListener().onBackHomeClick(v);
                }
            }
        });
        btnMoreContainer.getShowMoreButton().showAndBindEventType("back_to_home", R.drawable.room_close);
    }

    private void loadData() {
        // Puts the room id into the history-detail URL template.
        final String url = String.format(UrlConfig.HISTORY_DETAIL, mRoomId);
        HttpClient.getInstance().get(url, new WerewolfHttpCallback() {

            @Override
            public void onSuccess(final BaseResponse result) {
                final HistoryDetail historyDetail = result.getResponse(new TypeToken<HistoryDetail>() {
                });
                // Rebuilds a final room state from the record: the last day, the last sheriff and
                // the seated users. Scene "d" and status "over" mark the state as a finished game.
                ImageRecoveryMessage recoveryMessage = new ImageRecoveryMessage();
                recoveryMessage.day = historyDetail.last_day;
                recoveryMessage.sheriff = historyDetail.last_police;
                recoveryMessage.users = historyDetail.users;
                // Puts users in ascending seat-number order before the seats are restored, so
                // seats 3, 1, 2 come out as 1, 2, 3.
                Collections.sort(recoveryMessage.users, new Comparator<User>() {
                    @Override
                    public int compare(User o1, User o2) {
                        return o1.number > o2.number ? 1 : -1;
                    }
                });
                recoveryMessage.scene = "d";
                recoveryMessage.status = "over";
                doImageRecovery(recoveryMessage);

                tvRoom.setText(qsbk.app.werewolf.utils.GameUtils.getAreaName(mArea) + " " + historyDetail.room_id);

                ReviewMultiMessage reviewMultiMessage = new ReviewMultiMessage();
                reviewMultiMessage.list = historyDetail.detail;
                doReviewMulti(reviewMultiMessage);
                //显示游戏结束状态
                GameOverMessage gameOverMessage = new GameOverMessage();
                gameOverMessage.win = historyDetail.win;
                showGameOverStatus(gameOverMessage, null);

                // Nonzero experience always animates, flagged as ranked when the game type is a
                // ranking area. Zero experience animates as 0 only outside private areas, so a
                // private game with zero experience shows no animation.
                if (exp != 0) {
                    // 获得经验
                    if (qsbk.app.werewolf.utils.GameUtils.isRankingArea(historyDetail.game_type)) {
                        showIncreaseExpAnim(exp, true);
                    } else {
                        showIncreaseExpAnim(exp, false);
                    }
                } else if (!qsbk.app.werewolf.utils.GameUtils.isPrivateArea(historyDetail.game_type)) {
                    //非私人场经验为0时也显示经验动画
                    showIncreaseExpAnim(0, false);
                }
                //隐藏延时按钮
                hideMoreTimeBtn();
                // 显示退出按钮
                btnMoreContainer.getShowMoreButton().showAndBindEventType("back_to_home", R.drawable.room_close);
            }

            @Override
            public void onFailed(int code, String message) {
                // Shows the network-problem state; tapping mNetworkStatusView then calls loadData
                // again.
                showNetworkNotWell();
            }
        }, "history_detail");
    }
}
