/*
 * Adds a row of three tab labels above the list that BaseFriendFragment builds, and getListUrl
 * picks the list URL from the selected tab. A tab tap or a "to_followed_list" local broadcast
 * changes mTab and reloads the list. The receiver is registered from onCreate to onDestroy, so it
 * can fire before the view exists. In that case toFollowedTab only records the tab, and the next
 * onCreateView applies it.
 */
package qsbk.app.werewolf.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.werewolf.ui.friend.BaseFriendFragment;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfUtils;

/**
 * Friend tab: friends, following and followers of the logged-in user on three tabs; a row opens
 * the user's profile.
 */
public class HomeFriendFragment extends BaseFriendFragment {
    /**
     * The tab index is 0 for friends, 1 for following and 2 for followers, and both getListUrl and
     * TAB_FOLLOWED depend on this order.
     */
    private static final String[] TABS = {"好友", "关注", "粉丝"};
    private static final int TAB_FOLLOWED = 2;

    /**
     * Filled in onCreateView. selectTab indexes into it, so selectTab may only run once the view
     * has been built.
     */
    private final TextView[] mTabViews = new TextView[TABS.length];
    /**
     * Kept in the fragment rather than in the views, so the selection survives onCreateView
     * running again.
     */
    private int mTab;

    private final BroadcastReceiver mToFollowedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are not read, and the count passed on is 0.
            toFollowedTab(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mToFollowedReceiver, new IntentFilter("to_followed_list"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mToFollowedReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout tabs = new LinearLayout(inflater.getContext());
        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            TextView tab = new TextView(inflater.getContext());
            tab.setText(TABS[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, WerewolfUtils.dp2Int(10), 0, WerewolfUtils.dp2Int(10));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mTab is set before loadData so that getListUrl already returns the new tab's
                    // URL.
                    selectTab(index);
                    loadData();
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            mTabViews[i] = tab;
        }
        // Index 0 puts the tab row above whatever the base class has already placed in mRootView.
        mRootView.addView(tabs, 0);
        selectTab(mTab);
        return view;
    }

    private void selectTab(int index) {
        mTab = index;
        for (int i = 0; i < mTabViews.length; i++) {
            // The selected tab is drawn in opaque orange and the others in white.
            mTabViews[i].setTextColor(i == index ? 0xFFF8902F : Color.WHITE);
        }
    }

    /**
     * Shows the followers, where the new ones counted by unreadCount are.
     */
    public void toFollowedTab(int unreadCount) {
        mTab = TAB_FOLLOWED;
        // getView is null before onCreateView and after the view is destroyed. Then only mTab
        // changes, and the next onCreateView selects it.
        if (getView() != null) {
            selectTab(TAB_FOLLOWED);
            loadData();
        }
    }

    @Override
    protected String getListUrl() {
        switch (mTab) {
            case 1:
                return UrlConfig.USER_FOLLOW_LIST_NEW;
            case TAB_FOLLOWED:
                // Only the followers URL is formatted with the logged-in user's id; the other two
                // take no argument.
                return String.format(UrlConfig.USER_FOLLOWED_LIST, AccountManager.getInstance().getUserId());
            default:
                return UrlConfig.USER_FRIEND_LIST_NEW;
        }
    }
}
