/*
 * Builds a compact control strip whose more button expands or collapses a row of extra buttons
 * (expose self, hide role, help) and reports each choice to a single OnControlItemClickListener.
 * Expanding first makes the extra buttons visible, then measures how far the strip must shift. It
 * slides an attached outside view left by that distance while the visible buttons slide and fade
 * in, and passes the same offset to the listener. Collapsing runs the reverse animation and hides
 * the buttons only after a short delay. The help button's visibility serves as the expanded flag.
 */
package qsbk.app.werewolf.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.R;

/**
 * 可展开、收起的更多控制按钮.
 */
public class MoreControlView extends FrameLayout {
    private LinearLayout rootView;  // 有隐藏状态的父布局
    private MultiEventAnimateButton mControlShowMore;   //显示更多按钮
    private AnimateButton mControlExposeSelf;   // 自爆按钮
    private MultiEventAnimateButton mControlHideRole;   // 隐藏身份按钮
    private AnimateButton mControlHelp; // 帮助按钮
    private OnControlItemClickListener mListener;   // 点击事件监听器

    /**
     * Set by setShowMore and cleared by setControlBackHome; while it is null, animator skips all
     * movement and only the listener callback happens.
     */
    private View mAttachActionLayout;   // 被整体隐藏的外部区域

    private boolean mExposeSelfVisible; //是否显示自爆按钮
    /**
     * Read once from preferences at construction; only a stored value of 1 enables it, and the
     * default 0 keeps mExposeSelfVisible false whatever callers pass.
     */
    private boolean mWolfSuicideVisible;   // 是否开启狼人自爆

    public MoreControlView(Context context) {
        this(context, null);
    }

    public MoreControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化
     */
    private void initView(Context context) {
        LayoutInflater factory = LayoutInflater.from(context);
        // Inflated without a parent, so the layout root's own params are not applied; the view is
        // added below with wrap-content params instead.
        View v = factory.inflate(R.layout.control_item, null);

        rootView = (LinearLayout) v.findViewById(R.id.root_view);
        mControlShowMore = (MultiEventAnimateButton) v.findViewById(R.id.control_show_sign);
        mControlExposeSelf = (AnimateButton) v.findViewById(R.id.control_expose_self);
        mControlHideRole = (MultiEventAnimateButton) v.findViewById(R.id.control_role_sign);
        mControlHelp = (AnimateButton) v.findViewById(R.id.control_help);

        // The extra buttons are made visible before showAnim so that getOffset counts them; the
        // button is then rebound to the collapse event.
        mControlShowMore.addEvent(MultiEventAnimateButton.TAG_SHOW_MORE, "更多", new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMore();
                showAnim(v, true);
                mControlShowMore.showAndBindEventType(MultiEventAnimateButton.TAG_HIDE_MORE, R.drawable.control_hide_more);
            }
        });
        mControlShowMore.addEvent(MultiEventAnimateButton.TAG_HIDE_MORE, "收起", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding waits 280 ms, just under the 300 ms animation, so the buttons stay
                // visible while they slide and fade out; showAnim runs at once and still counts
                // them in its offset.
                mControlShowMore.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideMore();
                    }
                }, 280);
                showAnim(v, false);
                mControlShowMore.showAndBindEventType(MultiEventAnimateButton.TAG_SHOW_MORE, R.drawable.control_show_more);
            }
        });
        mControlShowMore.addEvent(MultiEventAnimateButton.TAG_BACK_TO_HOME, "返回大厅", new OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回大厅
                if (mListener != null)
                    mListener.onBackHomeClick(v);
            }
        });
        mControlShowMore.showAndBindEventType(MultiEventAnimateButton.TAG_SHOW_MORE, R.drawable.control_show_more);  // 默认显示更多

        mControlExposeSelf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //自爆
                if (mListener != null)
                    mListener.onExposeSelfClick(v);
            }
        });

        // The role button toggles: show-role reports hide=false and rebinds to hide-role, and
        // hide-role does the reverse, so the bound tag names the next action.
        mControlHideRole.addEvent(MultiEventAnimateButton.TAG_SHOW_ROLE, "显示身份", new OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏、显示自己的身份
                if (mListener != null)
                    mListener.onHideRoleClick(v, false);
                mControlHideRole.showAndBindEventType(MultiEventAnimateButton.TAG_HIDE_ROLE, R.drawable.control_hide_role);
            }
        });
        mControlHideRole.addEvent(MultiEventAnimateButton.TAG_HIDE_ROLE, "隐藏身份", new OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏、显示自己的身份
                if (mListener != null)
                    mListener.onHideRoleClick(v, true);
                mControlHideRole.showAndBindEventType(MultiEventAnimateButton.TAG_SHOW_ROLE, R.drawable.control_show_role);
            }
        });
        mControlHideRole.showAndBindEventType(MultiEventAnimateButton.TAG_HIDE_ROLE, R.drawable.control_hide_role);  // 默认显示隐藏身份
        // Needed because showAndBindEventType makes the button visible; it stays hidden until
        // showMore expands the strip.
        mControlHideRole.setVisibility(GONE);

        mControlHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onHelpClick(v);
            }
        });

        mWolfSuicideVisible = 1 == PreferenceUtils.instance().getInt("game_wolf_suicide_visible", 0);

        if (getChildCount() > 0)
            this.removeAllViews();
        this.addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 点击更多按钮之后<br/>
     * 内外控件动画.
     *
     * @param view 更多按钮
     * @param show 展开或收回
     */
    private void showAnim(View view, boolean show) {
        // When nothing besides the more button is visible, or the view is not measured yet, the
        // offset is 0 and neither the animation nor the listener runs.
        int offset = getOffset();
        if (offset <= 0)
            return;
        animator(show, offset);
        showOutsideAnim(view, show, offset);
    }

    /**
     * 播放外部隐藏区域控件动画.
     */
    public void showOutsideAnim() {
        int offset = getOffset();
        if (offset <= 0)
            return;
        // Treats the help button's visibility as the expanded state and re-sends the current
        // offset to the listener without the inner animation.
        showOutsideAnim(mControlShowMore, mControlHelp.getVisibility() == VISIBLE, offset);
    }

    private void showOutsideAnim(View view, boolean show, int offset) {
        if (mListener != null)
            mListener.onShowMoreClick(view, show, offset);
    }

    /**
     * 按钮被整体隐藏的偏移距离.
     *
     * @return 被隐藏偏移的宽度
     */
    private int getOffset() {
        // Every visible child is assumed to be as wide as the more button. Example: more, hide
        // role and help visible with a 120 px button gives (3 - 1) × 120 = 240 px; before layout
        // the width is 0, so the result is 0.
        int itemWidth = (mControlShowMore != null) ? mControlShowMore.getWidth() : 0;
        int visibleCount = 0;
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child.getVisibility() == VISIBLE)
                visibleCount++;
        }
        visibleCount = visibleCount > 0 ? visibleCount - 1 : visibleCount;  // 减少显示更多按钮
        return itemWidth * visibleCount;
    }

    /**
     * 设置按钮控制点击事件监听.
     *
     * @param listener 点击事件监听器
     */
    public void setOnControlItemClickListener(OnControlItemClickListener listener) {
        mListener = listener;
    }

    public OnControlItemClickListener getOnControlItemClickListener() {
        return mListener;
    }

    /**
     * 切换 [更多] 按钮为 [返回大厅] 按钮.
     */
    public void setControlBackHome() {
        // Runs the collapse while the attached view is still set, so it slides back to 0 and the
        // listener hears show=false; only then is the link dropped and the extra buttons hidden.
        showAnim(mControlShowMore, false);
        mAttachActionLayout = null;
        hideMore();
        setVisibility(VISIBLE);
        mControlShowMore.showAndBindEventType(MultiEventAnimateButton.TAG_BACK_TO_HOME, R.drawable.room_back);
    }

    /**
     * 设置 [更多] 按钮点击事件，用于展开整体隐藏部分的按钮.
     *
     * @param v 外部整体隐藏的部分
     */
    public void setShowMore(View v) {
        mAttachActionLayout = v;
        hideMore();
        setVisibility(VISIBLE);
        mControlShowMore.showAndBindEventType(MultiEventAnimateButton.TAG_SHOW_MORE, R.drawable.control_show_more);
    }

    /**
     * 设置是否显示自爆按钮.
     */
    public void setExposeSelfVisible(boolean visible) {
        // All three conditions must hold; any false value leaves the button gone on the next
        // expand.
        mExposeSelfVisible = mWolfSuicideVisible && visible
                && !qsbk.app.werewolf.utils.GameUtils.isHappy6Area(qsbk.app.werewolf.utils.ThemeUtils.getTheme())
                && !qsbk.app.werewolf.utils.GameUtils.isHappy9Area(qsbk.app.werewolf.utils.ThemeUtils.getTheme());  //6人区、9人区屏蔽狼人自爆
        // 更多按钮已展开时立即刷新自爆按钮
        if (mControlHelp.getVisibility() == VISIBLE)
            mControlExposeSelf.setVisibility(mExposeSelfVisible ? VISIBLE : GONE);
    }

    /**
     * 展示更多按钮.
     */
    private void showMore() {
        //展开时,判断狼人自爆条件
        if (mExposeSelfVisible)
            mControlExposeSelf.setVisibility(VISIBLE);
        mControlHideRole.setVisibility(VISIBLE);
        mControlHelp.setVisibility(VISIBLE);
    }

    /**
     * 隐藏更多按钮.
     */
    private void hideMore() {
        mControlExposeSelf.setVisibility(GONE);
        mControlHideRole.setVisibility(GONE);
        mControlHelp.setVisibility(GONE);
    }

    /**
     * 内外显示隐藏动画.
     *
     * @param show   当前状态是显示还是隐藏.
     * @param offset 平移距离
     */
    private void animator(final boolean show, final int offset) {
        // With no attached view there is nothing outside to move, so nothing animates and the more
        // button stays enabled.
        if (mAttachActionLayout == null || mControlShowMore == null || rootView == null)
            return;

        // Disabled for the 300 ms run so a second tap cannot start an overlapping animation;
        // onAnimationEnd re-enables it.
        mControlShowMore.setEnabled(false);

        int begin = show ? 0 : -offset;
        int end = show ? -offset : 0;

        final int width = mControlShowMore.getWidth();
        // No division by zero: showAnim returns unless offset is a positive multiple of this
        // width. Example: offset 240 and width 120 give count 2.
        int count = offset / width;
        List<Animator> animatorList = new ArrayList<>();
        animatorList.add(ObjectAnimator.ofFloat(mAttachActionLayout, "translationX", begin, end));
        for (int i = 0; i < rootView.getChildCount(); i++) {    // 可见的子控件依次平移并渐变
            View child = rootView.getChildAt(i);
            // Visible children are staggered in order: with count 2 the first starts 2 widths
            // away, the second 1 width, and any later visible child (count now 0) is not animated.
            if (child.getVisibility() == View.VISIBLE && count > 0) {
                int offsetDistance = width * count;
                animatorList.add(ObjectAnimator.ofFloat(child, "translationX", show ? offsetDistance : 0, show ? 0 : offsetDistance));
                animatorList.add(ObjectAnimator.ofFloat(child, "alpha", show ? 0.1F : 1, show ? 1 : 0.1F));
                count--;
            }
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(300L);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mControlShowMore.setEnabled(true);
            }
        });
        animatorSet.start();
    }

    public MultiEventAnimateButton getShowMoreButton() {
        return mControlShowMore;
    }

    /**
     * Drops the listener so no callback fires later, releases each button's bindings and empties
     * the inner row.
     */
    public void release() {
        mListener = null;
        mControlShowMore.release();
        mControlHideRole.release();
        mControlExposeSelf.release();
        mControlHelp.release();
        rootView.removeAllViews();
    }

    /**
     * 隐藏更多菜单栏的功能项监听.
     */
    public interface OnControlItemClickListener {
        // 点击更多按钮
        void onShowMoreClick(View v, boolean show, int offset);

        // 点击隐藏、显示身份
        void onHideRoleClick(View v, boolean hide);

        // 点击自爆
        void onExposeSelfClick(View v);

        // 返回大厅
        void onBackHomeClick(View v);

        // 帮助
        void onHelpClick(View v);
    }
}
