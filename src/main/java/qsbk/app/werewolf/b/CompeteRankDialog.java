/*
 * Shows the week, month and season leaderboards in two modes held in rankSign. The current period
 * is a list under a header, with a collapsible top section that holds the previous period's top
 * three. The previous period is a plain list. A tab click marks its own tab disabled, and loadData
 * then reads which tab is disabled to pick the URL and the userMap key. loadData shows the cached
 * list at once and asks the server only when that cache is empty. fetchData pulls pages using the
 * shared page counter and writes into userMap, users and simpleUsers. Back steps out of these
 * states before it closes the dialog.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.a.OnItemClickListener;
import qsbk.app.werewolf.a.RankUserAdapter;
import qsbk.app.werewolf.a.RankSimpleUserAdapter;
import qsbk.app.werewolf.model.CompeteRankResponse;
import qsbk.app.werewolf.model.RankInfo;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;
import qsbk.app.werewolf.widget.EmptyView;

/**
 * 排行榜对话框
 */
public class CompeteRankDialog extends ClosableInfoDialog {

    private static final int LAST_WEEK_LAYOUT_HEIGHT = 110; // 上期排名布局的高度（dp）
    private static final String TAG_LAST_WEEK = "last_week";
    private static final String TAG_THIS_WEEK = "this_week";
    private static final String TAG_LAST_MONTH = "last_month";
    private static final String TAG_THIS_MONTH = "this_month";
    private static final String TAG_LAST_SEASON = "last_season";
    private static final String TAG_THIS_SEASON = "this_season";

    /**
     * Sent as the "count" parameter of every request, so each page asks for 20 entries.
     */
    private static final int PAGE_COUNT = 20;
    /**
     * 本期和上期排行的枚举类
     */
    private enum RankSign { THIS, LAST }

    /**
     * Decides which adapter is attached, whether scrolling collapses the top section, whether
     * clicks subtract the header row, and the page that loadData starts from.
     */
    private RankSign rankSign = RankSign.THIS;

    /**
     * Net vertical scroll in pixels since the last reset, counted only in THIS mode; it can be
     * negative after scrolling up.
     */
    private int totalDy;
    /**
     * Next page to request. The value 1 makes onSuccess replace the cache and the list instead of
     * appending to them.
     */
    private int page;

    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    private RecyclerView mRankUserRv;

    private RecyclerView mRankSimpleUserRv;//前三名简单信息
    private FrameLayout mLastRankLayout;// 上期排行榜
    private TextView mLastRankTitle;//上期排行榜标题

    private Button mLastWeekRankBtn;//上期排行榜按钮

    private TextView mWeekRank;//本周榜
    private TextView mMonthRank;//月榜
    private TextView mSeasonRank;//赛季榜

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Puts mHeaderView above the rankUserAdapter rows. It is attached only in THIS mode, which is
     * why clicks in that mode are shifted by one.
     */
    private com.zhy.a.a.c.a headerAndFooterWrapper;

    private String loadUrl;//网络加载的URL
    private EmptyView mEmptyTips1;//前三名简单信息和上期排名的空提示view
    private EmptyView mEmptyTips2;// 列表的空提示
    private View mHeaderView;
    private RankUserAdapter rankUserAdapter;
    private RankSimpleUserAdapter rankSimpleUserAdapter;

    /**
     * At most the first three entries of the previous period; shown in mRankSimpleUserRv.
     */
    private List<RankInfo> simpleUsers;
    /**
     * Backing list of rankUserAdapter, shared by both modes; loadData and fetchData clear and
     * refill it in place so the adapter keeps the same reference.
     */
    private List<RankInfo> users;

    /**
     * key:排行榜标签（如 this_week）
     * value:排行榜用户
     */
    private Map<String, List<RankInfo>> userMap = new HashMap<>();

    /**
     * The userMap key that a page-1 response overwrites; set together with loadUrl and page by
     * setDataSource.
     */
    private String tag;

    /**
     * Called from onCloseClick only, not when back dismisses the dialog.
     */
    private OnCloseListener onCloseListener;

    public interface OnCloseListener {
        void close();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public CompeteRankDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CompeteRankDialog(Fragment fragment) {
        super(fragment);
        mFragment = fragment;
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_compete_rank;
    }

    @Override
    protected void initView() {
        super.initView();
        setBack(R.drawable.ic_info_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReBackPressed();
            }
        });
        mLastRankLayout = (FrameLayout) findViewById(R.id.last_rank_layout);
        mLastRankTitle = (TextView) findViewById(R.id.last_rank_title);
        mRankSimpleUserRv = (RecyclerView) findViewById(R.id.rank_simple_user_rv);
        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) findViewById(R.id.refresher);
        mRankUserRv = (RecyclerView) findViewById(R.id.rank_user_rv);
        mWeekRank = (TextView) findViewById(R.id.tab_week_rank);
        mMonthRank = (TextView) findViewById(R.id.tab_month_rank);
        mSeasonRank = (TextView) findViewById(R.id.tab_season_rank);
        mLastRankTitle.setTypeface(FontUtils.getMFTongXinFont());
        mWeekRank.setTypeface(FontUtils.getMFTongXinFont());
        mMonthRank.setTypeface(FontUtils.getMFTongXinFont());
        mSeasonRank.setTypeface(FontUtils.getMFTongXinFont());
        mEmptyTips1 = (EmptyView) findViewById(R.id.empty_tips1);
        mEmptyTips2 = (EmptyView) findViewById(R.id.empty_tips2);
        mEmptyTips1.setContent("（暂无排名）", null, null);
        mEmptyTips2.setContent("（暂无排名）", null, null);
        mLastWeekRankBtn = (Button) findViewById(R.id.last_week_rank_btn);
        mLastWeekRankBtn.setTypeface(FontUtils.getMFTongXinFont());


        initListener();
    }

    @Override
    protected void initData() {
        simpleUsers = new ArrayList<>();
        users = new ArrayList<>();

        // Every key that setDataSource or the this-to-last replace can produce is filled in, so
        // get(...).clear() and addAll in fetchData and loadData find a list.
        userMap.put(TAG_THIS_WEEK, new ArrayList<RankInfo>());
        userMap.put(TAG_LAST_WEEK, new ArrayList<RankInfo>());
        userMap.put(TAG_LAST_MONTH, new ArrayList<RankInfo>());
        userMap.put(TAG_THIS_MONTH, new ArrayList<RankInfo>());
        userMap.put(TAG_LAST_SEASON, new ArrayList<RankInfo>());
        userMap.put(TAG_THIS_SEASON, new ArrayList<RankInfo>());

        rankSimpleUserAdapter = new RankSimpleUserAdapter(mFragment.getContext(), simpleUsers, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Guards against a stale position after simpleUsers was cleared or refilled by
                // another tab.
                if (position < 0 || position >= simpleUsers.size())
                    return;
                RankInfo rankInfo = simpleUsers.get(position);
                UserInfoDialog userInfoDialog = new UserInfoDialog(mFragment, rankInfo);
                userInfoDialog.show();
            }
        });
        mRankSimpleUserRv.setLayoutManager(new LinearLayoutManager(mFragment.getContext(), LinearLayoutManager.VERTICAL, false));
        mRankSimpleUserRv.setAdapter(rankSimpleUserAdapter);
        rankSimpleUserAdapter.notifyDataSetChanged();

        rankUserAdapter = new RankUserAdapter(mFragment.getContext(), users, new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // 本期列表带有头部，需减去头部占用的位置
                if (rankSign == RankSign.THIS) {
                    position = position - 1  ;
                }
                if (position < 0 || position >= users.size())
                    return;
                RankInfo rankInfo = users.get(position);
                UserInfoDialog userInfoDialog = new UserInfoDialog(mFragment, rankInfo);
                userInfoDialog.show();
            }
        });
        mLinearLayoutManager = new LinearLayoutManager(mFragment.getContext(), LinearLayoutManager.VERTICAL, false);
        mRankUserRv.setLayoutManager(mLinearLayoutManager);
        // The wrapper sits on top of rankUserAdapter, so both notify the same users list; THIS
        // mode must notify the wrapper, or the header offset is lost.
        headerAndFooterWrapper = new com.zhy.a.a.c.a(rankUserAdapter);
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.item_rank_header, null);
        headerAndFooterWrapper.addHeaderView(mHeaderView);
        mRankUserRv.setAdapter(headerAndFooterWrapper);
        headerAndFooterWrapper.notifyDataSetChanged();

        mLastRankTitle.setText(getLastRankTitle());
        // Posting a click on the week tab runs its listener after initData returns, so the first
        // load takes the same path as a tap: tab states, data source, cached list or first
        // request.
        mWeekRank.post(new Runnable() {
            @Override
            public void run() {
                mWeekRank.performClick();
            }
        });

    }

    @Override
    public String getMessage() {
        return "排行榜";
    }

    @Override
    protected boolean showEnterAnim() {
        return true;
    }

    @Override
    protected boolean showDialogContentBg() {
        return false;
    }

    private void initListener() {
        // Switches to the previous-period list: hides the top section, turns off up/down markers
        // and attaches the bare adapter, so positions have no header offset.
        mLastWeekRankBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLastRankLayout.setVisibility(View.GONE);
                rankUserAdapter.setShowUpDown(false);
                rankSign = RankSign.LAST;
                mRankUserRv.setAdapter(rankUserAdapter);
                // loadData shows the cached list first; refresh then reloads page 1. With nothing
                // cached, loadData has already asked for it.
                loadData();
                if (!users.isEmpty()) {
                    refresh();
                }
            }
        });


        // The enabled flags must be set before loadData, because loadData and getLastRankTitle
        // find the chosen tab as the one that is disabled. In THIS mode, resetState then reopens
        // the top section and scrolls back to the top.
        mWeekRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWeekRank.setEnabled(false);
                mMonthRank.setEnabled(true);
                mSeasonRank.setEnabled(true);
                loadData();
                if(rankSign == RankSign.THIS){
                    resetState();
                }
            }
        });
        mMonthRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWeekRank.setEnabled(true);
                mMonthRank.setEnabled(false);
                mSeasonRank.setEnabled(true);
                loadData();
                if(rankSign == RankSign.THIS){
                    resetState();
                }
            }
        });
        mSeasonRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWeekRank.setEnabled(true);
                mMonthRank.setEnabled(true);
                mSeasonRank.setEnabled(false);
                loadData();
                if(rankSign == RankSign.THIS){
                    resetState();
                }
            }
        });

        mRankUserRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (rankSign == RankSign.THIS) {
                    // The top section shrinks by the net scroll since the last reset. If
                    // WerewolfUtils.dp2Int(LAST_WEEK_LAYOUT_HEIGHT) is 330 and totalDy is 100, the
                    // height is 230. Beyond WerewolfUtils.dp2Int(LAST_WEEK_LAYOUT_HEIGHT - 3) the
                    // section is hidden. Beyond the full height, the height is set back to full
                    // while the section stays hidden.
                    totalDy += dy;
                    ViewGroup.LayoutParams layoutParams = mLastRankLayout.getLayoutParams();
                    layoutParams.height = totalDy > WerewolfUtils.dp2Int(LAST_WEEK_LAYOUT_HEIGHT) ? WerewolfUtils.dp2Int(LAST_WEEK_LAYOUT_HEIGHT) : WerewolfUtils.dp2Int(LAST_WEEK_LAYOUT_HEIGHT) - totalDy;
                    mLastRankLayout.setLayoutParams(layoutParams);
                    mLastRankLayout.setVisibility(totalDy > WerewolfUtils.dp2Int(LAST_WEEK_LAYOUT_HEIGHT - 3) ? View.GONE : View.VISIBLE);
                }
            }
        });

        // A pull at the top reloads page 1; a pull at the bottom requests the page currently held
        // in page.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnSwipeRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
                    refresh();
                } else if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                    loadMore();
                }
            }
        });
    }

    /**
     * Stopping the scroll first keeps a running fling from adding to totalDy after it is zeroed.
     * Scrolling to position 0 then matches the list to the fully open section.
     */
    private void resetState(){
        totalDy = 0;
        mRankUserRv.stopScroll();
        resetLastWeekLayout();
        mRankUserRv.scrollToPosition(0);
    }

    /**
     * In LAST mode only the height is restored; the section stays hidden until onReBackPressed
     * makes it visible.
     */
    private void resetLastWeekLayout() {
        totalDy = 0;
        if(rankSign == RankSign.THIS){
            mLastRankLayout.setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams layoutParams = mLastRankLayout.getLayoutParams();
        layoutParams.height = WerewolfUtils.dp2Int(LAST_WEEK_LAYOUT_HEIGHT);
        mLastRankLayout.setLayoutParams(layoutParams);
    }

    private void refresh() {
        // Page 1 makes onSuccess overwrite userMap.get(tag) and users instead of appending.
        page = 1;
        if (rankSign == RankSign.THIS) {
            totalDy = 0;
            resetLastWeekLayout();
        }
        fetchData();
    }

    private void loadMore() {
        // Uses page as left by loadData (2 in THIS mode, 1 in LAST mode) or as advanced by the
        // last successful response.
        fetchData();
    }

    private void fetchData() {
        // With no URL chosen yet, the spinner is only stopped and nothing is requested.
        if (!TextUtils.isEmpty(loadUrl)) {
            mSwipeRefreshLayout.setRefreshing(true);
            mEmptyTips2.setVisibility(View.GONE);
            // getParams below reads page when the request is built, so a later change to page
            // before that moment changes the page requested.
            HttpClient.getInstance().get(loadUrl, new WerewolfHttpCallback() {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("page", String.valueOf(page));
                    params.put("count", String.valueOf(PAGE_COUNT));
                    return params;
                }

                @Override
                public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {
                    // An answer that comes after the dialog closed is dropped: dismiss emptied
                    // the caches it would fill.
                    if (!isShowing()) {
                        return;
                    }
                    CompeteRankResponse resp = response.getResponse(new TypeToken<CompeteRankResponse>() {
                    });

                    // In THIS mode this returns the previous period as well; it replaces that
                    // period's cache and the top three, keeping the header in step with the
                    // server.
                    if (null != resp.last_rank && resp.last_rank.size() > 0) {
                        // The current key becomes the matching previous key, for example
                        // "this_month" becomes "last_month". In LAST mode the tag has no "this"
                        // and stays as it is.
                        String lastTagName = tag.replace("this", "last");
                        userMap.get(lastTagName).clear();
                        userMap.get(lastTagName).addAll(resp.last_rank);
                        simpleUsers.clear();
                        // The first three are shown, as loadData shows of the cached copy.
                        simpleUsers.addAll(resp.last_rank.subList(0, Math.min(3, resp.last_rank.size())));
                        mEmptyTips1.setVisibility(simpleUsers.isEmpty() ? View.VISIBLE : View.GONE);
                        rankSimpleUserAdapter.notifyDataSetChanged();
                    }

                    List<RankInfo> ranks = resp.rank;
                    if (null != ranks && ranks.size() > 0) {
                        if (!TextUtils.isEmpty(resp.avatar_template)) {//头像地址补全
                            for (int i = 0; i < ranks.size(); i++) {
                                RankInfo rankInfo = ranks.get(i);
                                if (rankInfo != null && !TextUtils.isEmpty(rankInfo.avatar)) {
                                    if (!rankInfo.avatar.startsWith("http://") && !rankInfo.avatar.startsWith("https://")) {
                                        rankInfo.avatar = resp.avatar_template.replace("$", rankInfo.avatar);
                                    }
                                }
                            }
                        }
                        // Only page 1 goes into the cache, so userMap holds the first page alone;
                        // this is why loadData resumes THIS mode at page 2.
                        if (page == 1) {//刷新
                            userMap.get(tag).clear();
                            userMap.get(tag).addAll(ranks);
                            users.clear();
                        }
                        users.addAll(ranks);
                        // Advanced only when the page had entries, so an empty later page leaves
                        // page unchanged and the next pull asks for the same page.
                        page++;
                    } else {
                        if (page > 1) {
                            ToastQueue.show("没有更多数据了");
                        }
                    }

                    // Notifies whichever adapter is attached in the current mode.
                    if (rankSign == RankSign.THIS) {
                        headerAndFooterWrapper.notifyDataSetChanged();
                    } else {
                        rankUserAdapter.notifyDataSetChanged();
                    }
                    mEmptyTips2.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);

                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Stops the spinner started in fetchData once the request ends.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, "refresh_data");
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void setDataSource(int page, String loadUrl, String tag) {
        this.page = page;
        this.loadUrl = loadUrl;
        this.tag = tag;
    }

    /**
     * Loads the list for the disabled tab in the current mode. THIS mode also refills the top
     * three from the cached previous period and resumes at page 2, after the cached first page.
     * LAST mode uses page 1. Example: month tab disabled in THIS mode with an empty TAG_THIS_MONTH
     * cache leaves users empty, so refresh() fetches page 1 of UrlConfig.RANK_MONTH.
     */
    private void loadData() {
        if (rankSign == RankSign.THIS) {
            // A disabled tab is the selected one; the week tab is checked first, then month, with
            // season as the default.
            if (!mWeekRank.isEnabled()) {
                List<RankInfo> rankInfos = userMap.get(TAG_LAST_WEEK);
                simpleUsers.clear();
                if (null != rankInfos && rankInfos.size() > 0) {
                    simpleUsers.addAll(rankInfos.subList(0, rankInfos.size() > 3 ? 3 : rankInfos.size()));
                }
                mLastRankTitle.setText(getLastRankTitle());
                rankSimpleUserAdapter.notifyDataSetChanged();
                setDataSource(2, UrlConfig.RANK_WEEK_TOP, TAG_THIS_WEEK);
                users.clear();
                users.addAll(userMap.get(TAG_THIS_WEEK));
                headerAndFooterWrapper.notifyDataSetChanged();
            } else if (!mMonthRank.isEnabled()) {
                List<RankInfo> rankInfos = userMap.get(TAG_LAST_MONTH);
                simpleUsers.clear();
                if (null != rankInfos && rankInfos.size() > 0) {
                    simpleUsers.addAll(rankInfos.subList(0, rankInfos.size() > 3 ? 3 : rankInfos.size()));
                }
                mLastRankTitle.setText(getLastRankTitle());
                rankSimpleUserAdapter.notifyDataSetChanged();
                setDataSource(2, UrlConfig.RANK_MONTH, TAG_THIS_MONTH);
                users.clear();
                users.addAll(userMap.get(TAG_THIS_MONTH));
                headerAndFooterWrapper.notifyDataSetChanged();

            } else {
                List<RankInfo> rankInfos = userMap.get(TAG_LAST_SEASON);
                simpleUsers.clear();
                if (null != rankInfos && rankInfos.size() > 0) {
                    simpleUsers.addAll(rankInfos.subList(0, rankInfos.size() > 3 ? 3 : rankInfos.size()));
                }
                mLastRankTitle.setText(getLastRankTitle());
                rankSimpleUserAdapter.notifyDataSetChanged();
                setDataSource(2, UrlConfig.RANK_SEASON, TAG_THIS_SEASON);
                users.clear();
                users.addAll(userMap.get(TAG_THIS_SEASON));
                headerAndFooterWrapper.notifyDataSetChanged();
            }

        } else {
            if (!mWeekRank.isEnabled()) {
                setDataSource(1, UrlConfig.RANK_LAST_WEEK, TAG_LAST_WEEK);
                users.clear();
                users.addAll(userMap.get(TAG_LAST_WEEK));
                rankUserAdapter.notifyDataSetChanged();
            } else if (!mMonthRank.isEnabled()) {
                setDataSource(1, UrlConfig.RANK_LAST_MONTH, TAG_LAST_MONTH);
                users.clear();
                users.addAll(userMap.get(TAG_LAST_MONTH));
                rankUserAdapter.notifyDataSetChanged();
            } else {
                setDataSource(1, UrlConfig.RANK_LAST_SEASON, TAG_LAST_SEASON);
                users.clear();
                users.addAll(userMap.get(TAG_LAST_SEASON));
                rankUserAdapter.notifyDataSetChanged();
            }
        }

        mEmptyTips1.setVisibility(simpleUsers.isEmpty() ? View.VISIBLE : View.GONE);
        mEmptyTips2.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        // Only an empty cache triggers a request here; a cached list is shown without asking the
        // server.
        if (users.isEmpty()) {
            refresh();
        }
    }

    @Override
    protected void onCloseClick() {
        // The listener is told before the base class handles the close.
        if (onCloseListener != null) {
            onCloseListener.close();
        }
        super.onCloseClick();
    }

    @Override
    protected boolean isSupportImmersiveNavigationBar() {
        return false;
    }

    /**
     * Falls back to the season title when neither the week tab nor the month tab is disabled.
     */
    private String getLastRankTitle() {
        String rankTitle = "";
        if (!mWeekRank.isEnabled()) {
            rankTitle = WerewolfUtils.getString(R.string.last_week_rank);
        } else if (!mMonthRank.isEnabled()) {
            rankTitle = WerewolfUtils.getString(R.string.last_month_rank);
        } else {
            rankTitle = WerewolfUtils.getString(R.string.last_season_rank);
        }
        return rankTitle;
    }

    /**
     * back按钮点击
     * @return true 已处理返回      false 已关闭对话框
     */
    private boolean onReBackPressed() {
        // Checked in order. In THIS mode with the section hidden or shorter than full height, back
        // reopens it and scrolls to the top. When the section is hidden in LAST mode, back returns
        // to THIS mode: it reattaches the header wrapper, clears the refresher's top margin,
        // reloads from cache, then resets. Otherwise it dismisses.
        boolean isFinish = true;
        if (rankSign == RankSign.THIS
                && (mLastRankLayout.getVisibility() == View.GONE || mLastRankLayout.getHeight() < WerewolfUtils.dp2Int(LAST_WEEK_LAYOUT_HEIGHT))) {
            mLastRankLayout.setVisibility(View.VISIBLE);
            resetState();
        } else if (mLastRankLayout.getVisibility() == View.GONE) {
            mLastRankLayout.setVisibility(View.VISIBLE);
            mRankUserRv.setAdapter(headerAndFooterWrapper);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSwipeRefreshLayout.getLayoutParams();
            lp.topMargin = 0;
            mSwipeRefreshLayout.setLayoutParams(lp);

            rankSign = RankSign.THIS;
            loadData();
            resetState();

        } else {
            dismiss();
            isFinish = false;
        }
        return isFinish;
    }
    /**
     * Clearing userMap removes its keys too, so userMap.get(tag) would return null after this
     * point.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        userMap.clear();
        users.clear();
        simpleUsers.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key is handled. When onReBackPressed dismissed the
        // dialog, it returns false, and the key also goes to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return onReBackPressed() || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
