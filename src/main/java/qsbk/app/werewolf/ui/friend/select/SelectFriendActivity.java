/*
 * Lets the user pick up to a limit of other users from two pages and hands the picks back to the
 * caller as an activity result. A friends page and a followed page sit in a ViewPager, and both
 * report taps to the same toggle, so one shared list of picks spans both pages. Each toggle
 * updates the count label, the decoration view and the confirm button. Confirm puts the list in
 * the result intent under "users"; cancel returns RESULT_CANCELED. The tab views and the pager are
 * kept in step: the tab of the page on show is disabled and the others are enabled.
 */
package qsbk.app.werewolf.ui.friend.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.SelectUsers;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.friend.BaseFriendFragment;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.widget.StrokeTextView;

public class SelectFriendActivity extends BaseActivity implements View.OnClickListener {
    private static final int TAB_FRIEND_POSITION = 0;
    private static final int TAB_FOLLOW_POSITION = 1;
    /**
     * Used when the caller gives no limit, either by calling the two-argument launcher or by
     * leaving out the "count" extra.
     */
    private static final int DEFAULT_SELECT_LIMIT_COUNT = 20;

    private StrokeTextView mFriendTab;
    private StrokeTextView mFollowTab;

    private ViewPager mFriendViewPager;

    private StrokeTextView mSelectNumber;
    private StrokeTextView mSelectTitle;

    /**
     * The one list of picks for both pages; it is created in initData, so anything that reads it
     * must run after that.
     */
    private SelectUsers mSelectUsers;
    /**
     * Index in this list matches the pager position, so onPageSelected can disable the tab for a
     * position directly.
     */
    private List<StrokeTextView> mTabs = new ArrayList<>();

    private FragmentPagerAdapter mFriendFragmentAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    private Button mCancel;
    private Button mConfirm;

    private int mMaxSelectCount;
    private View mWolfRightFoot;

    public static void launchForResult(Context context, int requestCode) {
        launchForResult(context, DEFAULT_SELECT_LIMIT_COUNT, requestCode);
    }

    /**
     * A result can come back only when the context is a BaseActivity. Any other context gets a
     * plain startActivity, so nothing is returned and no transition is set.
     */
    public static void launchForResult(Context context, int count, int requestCode) {
        Intent intent = new Intent(context, SelectFriendActivity.class);
        intent.putExtra("count", count);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityForResult(intent, requestCode);
            ((BaseActivity) context).overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_friend;
    }

    @Override
    protected void initView() {
        mSelectTitle = (StrokeTextView) findViewById(R.id.tv_title);
        mSelectNumber = (StrokeTextView) findViewById(R.id.tv_select_number);
        mFriendTab = (StrokeTextView) findViewById(R.id.tab_friend);
        mFollowTab = (StrokeTextView) findViewById(R.id.tab_follow);

        mCancel = (Button) findViewById(R.id.cancel_btn);
        mConfirm = (Button) findViewById(R.id.confirm_btn);
        mWolfRightFoot = findViewById(R.id.iv_wolf_foot);
        mCancel.setTypeface(FontUtils.getMFTongXinFont());
        mConfirm.setTypeface(FontUtils.getMFTongXinFont());

        mCancel.setOnClickListener(this);
        // Here the "selected" state on the confirm button stands for "nothing picked yet".
        // doSelectFriend flips it, and doConfirmSelect refuses to go on while it is set.
        mConfirm.setSelected(true);
        mConfirm.setOnClickListener(this);
        mSelectTitle.setTypeface(FontUtils.getMFTongXinFont());
        mSelectNumber.setTypeface(FontUtils.getMFTongXinFont());

        mFriendTab.setTypeface(FontUtils.getMFTongXinFont());
        mFollowTab.setTypeface(FontUtils.getMFTongXinFont());

        mTabs.add(mFriendTab);
        mTabs.add(mFollowTab);
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }

        mFriendViewPager = (ViewPager) findViewById(R.id.friend_container);
    }

    @Override
    protected void initData() {
        // Falls back to the default of 20 when the extra is absent.
        mMaxSelectCount = getIntent().getIntExtra("count", DEFAULT_SELECT_LIMIT_COUNT);
        mSelectUsers = new SelectUsers();
        mSelectUsers.users = new ArrayList<>();
        mFragments.add(new FriendSelectFragment());
        mFragments.add(new FollowedSelectFragment());
        for (Fragment fragment : mFragments) {
            ((BaseFriendFragment) fragment).setFriendSelectListener(new OnFriendSelectListener() {
                @Override
                public void onFriendSelect(WUser friend) {
                    doSelectFriend(friend);
                }
            });
        }

        mFriendFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        mFriendViewPager.setAdapter(mFriendFragmentAdapter);
        mFriendViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All tabs are re-enabled first, and then only the tab for the new page is
                // disabled, which marks it as the current one.
                enableTabState();
                mTabs.get(position).setEnabled(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Page 0 is shown first, so its tab starts out disabled without waiting for a page change.
        mFriendTab.setEnabled(false);
    }

    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    @Override
    protected boolean isNeedHideNavigationBar() {
        return true;
    }

    /**
     * Public, so the pages can ask whether a user is already in the shared list. Membership uses
     * the WUser equality check through contains.
     */
    public boolean isSelected(WUser friend) {
        return !mSelectUsers.users.isEmpty() && mSelectUsers.users.contains(friend);
    }

    /**
     * Toggles one user. A user already in the list is removed even when the list is full. A new
     * user is added only while the list is under the limit. For example, with a limit of 20 and 20
     * picks, tapping a new user shows the limit toast and changes nothing.
     */
    private void doSelectFriend(WUser friend) {
        if (!mSelectUsers.users.contains(friend)) {
            if (mSelectUsers.users.size() >= mMaxSelectCount) {
                ToastQueue.show("每次最多选择 " + mMaxSelectCount + " 位用户");
                return;
            }
            mSelectUsers.users.add(friend);
        } else {
            mSelectUsers.users.remove(friend);
        }
        // Empty list: the confirm button is marked selected, the count is hidden and the
        // decoration is shown. Otherwise the reverse happens, and the count is shown, such as
        // "已选:3" for three picks.
        if (mSelectUsers.users.isEmpty()) {
            mConfirm.setSelected(true);
            mSelectNumber.setVisibility(View.GONE);
            mWolfRightFoot.setVisibility(View.VISIBLE);
        } else {
            mConfirm.setSelected(false);
            mWolfRightFoot.setVisibility(View.GONE);
            mSelectNumber.setVisibility(View.VISIBLE);
            mSelectNumber.setText("已选:" + mSelectUsers.users.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_friend:
                // Re-enables every tab before switching. When the page actually changes,
                // onPageSelected then disables the tab for that page.
                enableTabState();
                mFriendViewPager.setCurrentItem(TAB_FRIEND_POSITION);
                break;
            case R.id.tab_follow:
                enableTabState();
                mFriendViewPager.setCurrentItem(TAB_FOLLOW_POSITION);
                break;
            case R.id.cancel_btn:
                doCancelSelect();
                break;
            case R.id.confirm_btn:
                doConfirmSelect();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition, both when cancelling and when
        // confirming.
        overridePendingTransition(0, 0);
    }

    private void doConfirmSelect() {
        // Both checks block an empty confirm: the list itself, and the button state that
        // doSelectFriend keeps.
        if (mSelectUsers.users.isEmpty() || mConfirm.isSelected()) {
            ToastQueue.show("请先选中好友，再点击邀请");
            return;
        }
        Intent data = new Intent();
        // The whole SelectUsers object goes into the result under "users", which is the key the
        // caller reads.
        data.putExtra("users", mSelectUsers);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void doCancelSelect() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void enableTabState() {
        for (StrokeTextView tab : mTabs) {
            tab.setEnabled(true);
        }
    }
}
