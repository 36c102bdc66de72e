/*
 * Builds a vertical user list in code, fetches its rows from the subclass's getListUrl() once the
 * view exists, and replaces mUsers with the reply's "users" array. A row tap has two outcomes. If
 * setFriendSelectListener supplied a listener, the user goes to that listener and the list
 * redraws. Otherwise a UserInfoDialog opens for that user. Highlighting reads the selection kept
 * by a hosting SelectFriendActivity, and setUserVisibleHint redraws a page as it comes into view.
 * mAdapter exists only after onCreateView, so loading and redraws depend on the view having been
 * built first.
 */
package qsbk.app.werewolf.ui.friend;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.a.HttpClient;
import qsbk.app.werewolf.b.UserInfoDialog;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.friend.select.SelectFriendActivity;
import qsbk.app.werewolf.ui.friend.select.OnFriendSelectListener;
import qsbk.app.werewolf.utils.ImageLoader;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;

/**
 * A user list loaded from getListUrl() (reply key "users"). With a select listener a tap picks the
 * user (picked rows are highlighted); without one it opens the user's profile.
 */
public abstract class BaseFriendFragment extends Fragment {
    /**
     * Backing list for the adapter and for tap lookups by position; each change is followed by
     * notifyDataSetChanged so the ListView's count stays in step.
     */
    protected final List<WUser> mUsers = new ArrayList<>();
    /**
     * Vertical root whose list area has height 0 and weight 1, so any other child added to it
     * keeps its own height while the list takes the rest.
     */
    protected LinearLayout mRootView;
    private BaseAdapter mAdapter;
    /**
     * Null means profile mode: taps open the user dialog instead of reporting a selection.
     */
    private OnFriendSelectListener mFriendSelectListener;

    /**
     * URL fetched by loadData; the reply must carry the user array under the key "users".
     */
    protected abstract String getListUrl();

    public void setFriendSelectListener(OnFriendSelectListener listener) {
        mFriendSelectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        mRootView = new LinearLayout(context);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(context);
        ListView listView = new ListView(context);
        TextView emptyView = new TextView(context);
        emptyView.setText("暂无数据");
        emptyView.setTextColor(Color.WHITE);
        emptyView.setGravity(Gravity.CENTER);
        content.addView(listView);
        content.addView(emptyView);
        // The ListView shows this text whenever the adapter has zero rows, including before the
        // first reply and after a failed load.
        listView.setEmptyView(emptyView);
        mRootView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mUsers.size();
            }

            @Override
            public Object getItem(int position) {
                return mUsers.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The id is just the position, so ids are not stable across reloads.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are built once and then recycled; their children are found by index (0
                // avatar, 1 name), so this addView order must match the getChildAt calls below.
                if (convertView == null) {
                    LinearLayout row = new LinearLayout(parent.getContext());
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    int pad = WerewolfUtils.dp2Int(10);
                    row.setPadding(pad, pad, pad, pad);
                    row.addView(new SimpleDraweeView(parent.getContext()), new LinearLayout.LayoutParams(WerewolfUtils.dp2Int(60), WerewolfUtils.dp2Int(60)));
                    TextView name = new TextView(parent.getContext());
                    name.setTextColor(Color.WHITE);
                    name.setPadding(pad, 0, 0, 0);
                    row.addView(name);
                    convertView = row;
                }
                WUser user = mUsers.get(position);
                ViewGroup row = (ViewGroup) convertView;
                ImageLoader.getInstance().loadAvatar((SimpleDraweeView) row.getChildAt(0), user.avatar, ImageLoader.getInstance().getFriendOverlayDrawable());
                ((TextView) row.getChildAt(1)).setText(user.name + "  LV" + user.level);
                // Both branches set a colour because a recycled row may still carry the tint of
                // the user it showed before.
                row.setBackgroundColor(isSelected(user) ? 0x33FFFFFF : Color.TRANSPARENT);
                return row;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into mUsers because the list has no header views.
                WUser user = mUsers.get(position);
                if (mFriendSelectListener != null) {
                    mFriendSelectListener.onFriendSelect(user);
                    // The listener changes the selection; the redraw lets isSelected show it on
                    // every visible row.
                    mAdapter.notifyDataSetChanged();
                } else {
                    new UserInfoDialog(BaseFriendFragment.this, user).show();
                }
            }
        });
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs every time a view is created, so a fragment whose view was destroyed and rebuilt
        // fetches the list again.
        loadData();
    }

    /**
     * The picker's pages share one selection, so a page redraws when it comes into view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, when mAdapter is still null.
        if (isVisibleToUser && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private boolean isSelected(WUser user) {
        // Outside a SelectFriendActivity nothing is ever highlighted.
        return getActivity() instanceof SelectFriendActivity && ((SelectFriendActivity) getActivity()).isSelected(user);
    }

    protected void loadData() {
        HttpClient.getInstance().get(getListUrl(), new WerewolfHttpCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {
                List<WUser> users = response.getResponse("users", new TypeToken<List<WUser>>() {
                });
                // The list is cleared even when "users" is missing, so a reply without users
                // empties the list instead of keeping stale rows.
                mUsers.clear();
                if (users != null) {
                    mUsers.addAll(users);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code, String message) {
                // On failure the previous rows stay and only the message is toasted.
                ToastQueue.show(message);
            }
        }, "friend_list");
    }
}
