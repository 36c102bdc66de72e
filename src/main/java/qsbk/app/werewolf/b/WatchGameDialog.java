/*
 * Lists games being played and lets the user join one, either by tapping a row or by typing a room
 * number. Pull-down calls refresh, which resets the lastId cursor to "0" so that refreshGame
 * replaces the list. Pull-up calls loadMore, which requests the next page from the stored cursor.
 * Both stay idle while isRefreshing is set between a request's onPreExecute and onFinished. Both
 * room paths go through getAndEnterRoom, which looks the room up on the server and passes it to
 * HomeFragment.enterRoom. onWindowFocusChanged reloads the list when the window regains focus and
 * the list is empty or stale.
 */
package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.ui.fragment.HomeFragment;
import qsbk.app.werewolf.widget.AnimateButton;
import qsbk.app.werewolf.widget.EmptyView;

public class WatchGameDialog extends FullScreenInfoDialog {
    //联网
    private String lastId = "0";
    /**
     * True from the list request's onPreExecute until its onFinished; refresh and loadMore start
     * nothing while it is set.
     */
    private boolean isRefreshing = false;
    private qsbk.app.werewolf.model.PlayingGames mPlayingGames;
    /**
     * Restarted when a first page or a room lookup succeeds; while it is still null,
     * onWindowFocusChanged treats the list as stale.
     */
    private qsbk.app.core.utils.Stopwatch mLastRefreshTime;

    //UI
    private EditText mEnterRoomIdEt;
    private AnimateButton mEnterActionBt;
    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    private RecyclerView mGameRecyclerView;
    private qsbk.app.werewolf.a.GameAdapter mGameAdapter;
    private EmptyView mGameEmpty;

    public WatchGameDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_full_screen;
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_watch_game;
    }

    @Override
    protected void initView() {
        super.initView();
        mEnterRoomIdEt = (EditText) findViewById(R.id.enter_room_id);
        mEnterActionBt = (AnimateButton) findViewById(R.id.enter_action);
        mEnterActionBt.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        mEnterActionBt.setText("进入");


        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) findViewById(R.id.refresher);
        mGameRecyclerView = (RecyclerView) findViewById(R.id.game_container);
        mGameEmpty = (EmptyView) findViewById(R.id.game_empty);
        mGameEmpty.setContent("等你来战", null, null);

        mEnterRoomIdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on the IME search action or on an Enter key event; event can be null,
                // hence the null check before reading its key code.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchRoom();
                    // Returning true consumes the action, so the editor does not handle it
                    // further.
                    return true;
                }
                return false;
            }
        });
        mEnterActionBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchRoom();
            }
        });
    }

    @Override
    public String getMessage() {
        return "巅峰观战";
    }

    private void searchRoom() {
        String roomId = mEnterRoomIdEt.getText().toString().trim();
        // Empty input gets its own prompt, separate from the malformed-number prompt below.
        if (TextUtils.isEmpty(roomId)) {
            qsbk.app.werewolf.utils.ToastQueue.show("请输入房间号");
        } else {
            // Allows digits only, at most 9 of them; the largest such value, 999999999, fits in an
            // int, so Integer.valueOf in onFailed cannot overflow, while "1234567890" is rejected
            // here.
            if (TextUtils.isDigitsOnly(roomId) && roomId.length() <= 9) {
                getAndEnterRoom(roomId);
            } else {
                qsbk.app.werewolf.utils.ToastQueue.show("请检查输入的房间号是否正确");
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        mPlayingGames = new qsbk.app.werewolf.model.PlayingGames();
        mPlayingGames.playingGames = new ArrayList<>();
        mGameAdapter = new qsbk.app.werewolf.a.GameAdapter(this.getContext(),
                mPlayingGames.playingGames, new qsbk.app.werewolf.a.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // A refresh may have cleared or shortened the list since this row was bound, so
                // the position is checked before get.
                if (mPlayingGames.playingGames.size() > position) {
                    final qsbk.app.werewolf.model.Game room = mPlayingGames.playingGames.get(position);
                    getAndEnterRoom(String.valueOf(room.roomId));
                }
            }
        });
        mGameRecyclerView.setAdapter(mGameAdapter);
        mGameRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnSwipeRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                // A pull from the top reloads from the first page, and a pull from the bottom
                // fetches the next page.
                if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
                    refresh();
                } else if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        if (!isRefreshing) {
            refreshGame();
        }
    }


    private void refresh() {
        if (!isRefreshing) {
            // Resetting the cursor makes the next successful reply clear the list and restart
            // mLastRefreshTime.
            lastId = "0";
            refreshGame();
        }
    }

    private void refreshGame() {
        HttpClient.getInstance().get(qsbk.app.werewolf.utils.UrlConfig.GAME_LIST_NEW,
                new qsbk.app.werewolf.utils.WerewolfHttpCallback() {
                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                        isRefreshing = true;
                        mSwipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("last_id", String.valueOf(lastId));
                        return params;
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // A reply without feed or datas leaves the list, the cursor and the empty
                        // view unchanged.
                        if (!response.isNull("feed")) {
                            JSONObject datas = response.optJSONObject("feed");
                            if (!datas.isNull("datas")) {
                                JSONArray array = datas.optJSONArray("datas");
                                // On a first page the old rows are dropped before the new ones are
                                // added, and the refresh stopwatch restarts.
                                if (TextUtils.equals("0", lastId)) {
                                    mPlayingGames.playingGames.clear();
                                    mLastRefreshTime = new qsbk.app.core.utils.Stopwatch();
                                }
                                // The count before adding lets the code tell whether this page
                                // contributed any new row.
                                final int oldCount = mPlayingGames.playingGames.size();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    qsbk.app.werewolf.model.Game room = new qsbk.app.werewolf.model.Game();
                                    room.roomId = obj.optInt("rid");
                                    room.number = obj.optInt("num");
                                    room.area = obj.optString("game_type");
                                    room.avatars = new ArrayList<>();
                                    if (!obj.isNull("avatars")) {
                                        JSONArray avatarsArray = obj.optJSONArray("avatars");
                                        for (int j = 0; j < avatarsArray.length(); j++) {
                                            room.avatars.add(avatarsArray.optString(j));
                                        }
                                    }
                                    // Skips rooms already listed, as judged by Game's equality, so
                                    // overlapping pages do not duplicate a row.
                                    if (!mPlayingGames.playingGames.contains(room)) {
                                        mPlayingGames.playingGames.add(room);
                                    }
                                }
                                // Without last_id in the reply the cursor stays as it was, so the
                                // next pull-up asks for the same page again.
                                if (!datas.isNull("last_id")) {
                                    lastId = datas.optString("last_id");
                                }
                                mGameEmpty.setVisibility(mPlayingGames.playingGames.isEmpty() ? View.VISIBLE : View.GONE);
                                // Shows the no-more-data toast only when the page added nothing
                                // and the list is not empty; for example, with 20 rows listed and
                                // no new ones it toasts, while an empty result shows the empty
                                // view instead.
                                if (oldCount == mPlayingGames.playingGames.size() && mGameEmpty.getVisibility() == View.GONE) {
                                    qsbk.app.werewolf.utils.ToastQueue.show("没有更多数据了");
                                }
                                mGameAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFinished() {
                        isRefreshing = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Posts the room number as rid and uses only the first returned game; an empty datas array
     * produces the room-does-not-exist toast.
     */
    private void getAndEnterRoom(final String roomId) {
        HttpClient.getInstance().post(qsbk.app.werewolf.utils.UrlConfig.GAME_SEARCH,
                new qsbk.app.werewolf.utils.WerewolfHttpCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("rid", roomId);
                        return params;
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (!response.isNull("feed")) {
                            JSONObject datas = response.optJSONObject("feed");
                            if (!datas.isNull("datas")) {
                                JSONArray array = datas.optJSONArray("datas");
                                if (array.length() > 0) {
                                    JSONObject obj = array.optJSONObject(0);
                                    qsbk.app.werewolf.model.Game room = new qsbk.app.werewolf.model.Game();
                                    room.roomId = obj.optInt("rid");
                                    room.number = obj.optInt("num");
                                    room.area = obj.optString("game_type", "");
                                    // Entering is handed to HomeFragment; under any other host
                                    // fragment, a found room is not entered.
                                    if (mFragment instanceof HomeFragment) {
                                        ((HomeFragment) (mFragment)).enterRoom(room.area, "", room.roomId, room.number);
                                    }
                                } else {
                                    qsbk.app.werewolf.utils.ToastQueue.show("房间不存在");
                                }
                                // Set also after a first page of the list.
                                // onWindowFocusChanged reads it to decide whether to reload.
                                mLastRefreshTime = new qsbk.app.core.utils.Stopwatch();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        super.onFailed(code, message);
                        qsbk.app.werewolf.model.Game room = new qsbk.app.werewolf.model.Game();
                        // Builds a Game carrying only roomId so that remove drops a listed entry
                        // equal to it under Game's equality, and then redraws the list. roomId
                        // comes either from searchRoom's digit check or from an int through
                        // String.valueOf, so it parses.
                        room.roomId = Integer.valueOf(roomId);
                        mPlayingGames.playingGames.remove(room);
                        mGameAdapter.notifyDataSetChanged();
                    }
                }, "game_search");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus with an empty list reloads after 320 ms; mPlayingGames stays null until
        // initData runs, so nothing happens before that.
        if (hasFocus && mPlayingGames != null && mPlayingGames.playingGames.isEmpty()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 320);
        } else if (hasFocus && (mLastRefreshTime == null || mLastRefreshTime.getDelta() > 60 * 1000)) {
            mGameRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mGameRecyclerView.smoothScrollToPosition(0);
                    refresh();
                }
            });
        }
    }

    @Override
    protected boolean isSupportImmersiveNavigationBar() {
        return false;
    }
}
