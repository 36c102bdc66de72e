/*
 * Binds HomeGameItem entries into home-screen tiles with an area image, name, optional description
 * and a lock mask, and runs decorative animations on two of those tiles. While binding, the
 * adapter keeps weak references to the last bound ranking-area holder and the last bound
 * private-area frame view. startAnim reads those references to start the animations, and stopAnim
 * clears the shared mAnimStarted flag and stops them. The ranking tile gets two looping chains of
 * light strips plus a twinkling star, each step run through startCommonAnim, which posts the next
 * step 320 ms after the last ends while mAnimStarted is true.
 */
package qsbk.app.werewolf.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ImageLoader;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.widget.ProgressView;

public class HomeGameAdapter extends RecyclerView.Adapter<HomeGameAdapter.HomeGameViewHolder> {

    private List<HomeGameItem> gameItems;
    private Context mContext;

    private OnItemClickListener mOnItemClickedListener;

    /**
     * Written by startAnim and stopAnim under the adapter lock; volatile because onAnimationEnd
     * reads it outside that lock to decide whether to schedule the next step.
     */
    private volatile boolean mAnimStarted;

    /**
     * Computed once from 37 dp and 2 dp; mWidth / 2 is the offset used at both ends of each light
     * strip's travel.
     */
    private final int mWidth;
    private final int mHeight;

    /**
     * Weak so a detached holder can be collected. Each bind of a ranking or private item replaces
     * the reference, so only the most recently bound one is remembered, and a cleared reference
     * makes startAnim skip that animation.
     */
    private WeakReference<HomeGameViewHolder> mRankingViewHolderRef;
    private WeakReference<FrameAnimationView> mFreeViewRef;

    public HomeGameAdapter(Context context, List<HomeGameItem> gameItems, OnItemClickListener onItemClickedListener){

        this.mContext = context;

        this.gameItems = gameItems;
        this.mOnItemClickedListener = onItemClickedListener;

        mWidth = WindowUtils.dp2Px(37);
        mHeight = WindowUtils.dp2Px(2);
    }

    @Override
    public HomeGameViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_game_item, viewGroup, false);
        return new HomeGameViewHolder(view, mOnItemClickedListener);
    }

    @Override
    public void onBindViewHolder(HomeGameViewHolder holder, int position) {
        HomeGameItem gameItem = gameItems.get(position);

        // Every bind starts the strips and star as GONE; startCommonAnim only runs a target that
        // is not VISIBLE, so a freshly bound holder passes that check.
        holder.runningStar.setVisibility(View.GONE);
        holder.runningLightLeft.setVisibility(View.GONE);
        holder.runningLightTop.setVisibility(View.GONE);
        holder.runningLightRight.setVisibility(View.GONE);
        holder.runningLightBottom.setVisibility(View.GONE);

        holder.gameArea.setText(gameItem.name);
        if (!TextUtils.isEmpty(gameItem.desc)) {
            holder.gameDesc.setText(gameItem.desc);
            holder.gameDesc.setVisibility(View.VISIBLE);
        } else {
            holder.gameDesc.setVisibility(View.GONE);
        }
        // Prize, progress, time and clock are hidden for every item; nothing in this adapter shows
        // them.
        holder.gamePrize.setVisibility(View.GONE);
        holder.gameProgress.setVisibility(View.GONE);
        holder.gameTime.setVisibility(View.GONE);
        holder.gameClock.setVisibility(View.GONE);
        // Shown only for private-area items, so a recycled holder that last showed a private item
        // hides it here.
        holder.runningFree.setVisibility(GameUtils.isPrivateArea(gameItem.code) ? View.VISIBLE : View.GONE);

        int resId;
        Drawable defaultDrawable;
        // Picks the placeholder resource and default drawable by area code; the first matching
        // check wins, and codes matching none get bg_image with the default image drawable.
        if(GameUtils.isHappyArea(gameItem.code) || GameUtils.isHappyGroupArea(gameItem.code)) {
            resId = R.drawable.ic_home_happy;
            defaultDrawable = ImageLoader.getInstance().getHomeHappyDrawable();
        } else if(GameUtils.isStandardArea(gameItem.code) || GameUtils.isStandardGroupArea(gameItem.code)) {
            resId = R.drawable.ic_home_standard;
            defaultDrawable = ImageLoader.getInstance().getHomeStandardDrawable();
        } else if(GameUtils.isPrivateArea(gameItem.code)) {
            resId = R.drawable.ic_home_private;
            defaultDrawable = ImageLoader.getInstance().getHomePrivateDrawable();
            mFreeViewRef = new WeakReference<FrameAnimationView>(holder.runningFree);
            holder.runningFree.setVisibility(View.VISIBLE);
        } else if(GameUtils.isRankingArea(gameItem.code)) {
            resId = R.drawable.ic_home_ranking;
            defaultDrawable = ImageLoader.getInstance().getHomeRankingDrawable();
            // The whole holder is kept because the ranking animations use its strips, star, image
            // size and item view size.
            mRankingViewHolderRef = new WeakReference<HomeGameViewHolder>(holder);
        } else {
            resId = R.drawable.bg_image;
            defaultDrawable = ImageLoader.getInstance().getDefaultImageDrawable();
        }
        ImageLoader.getInstance().loadImage(holder.gameImage,
                gameItem.picUrl,
                defaultDrawable,
                0,
                resId,
                ScalingUtils.ScaleType.FIT_XY);

        // The mask stays hidden only when the item is open and the level gate passes: item level
        // 0, no user logged in, user level 0, or user level at least the item's. An open level 5
        // item is masked for a logged-in level 3 user but not for a level 5 one.
        if(gameItem.isOpen() && (gameItem.level == 0 || !AccountManager.getInstance().isLogin() ||
                AccountManager.getInstance().getUser().level == 0 ||
                AccountManager.getInstance().getUser().level >= gameItem.level)) {
            holder.mask.setVisibility(View.GONE);
        } else {
            holder.mask.setVisibility(View.VISIBLE);
            // The reason text appears only with the mask and only when non-empty; when the mask is
            // hidden, gameOpenTips is left unchanged.
            if (!TextUtils.isEmpty(gameItem.reason)) {
                holder.gameOpenTips.setVisibility(View.VISIBLE);
                holder.gameOpenTips.setText(gameItem.reason);
            } else {
                holder.gameOpenTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(HomeGameViewHolder holder) {
        super.onViewAttachedToWindow(holder);

    }

    /**
     * Starts at most once until stopAnim resets the flag. A call before any ranking or private
     * item is bound starts nothing yet still sets the flag, so later calls also do nothing until
     * stopAnim.
     */
    public synchronized void startAnim() {
        if(!mAnimStarted) {
            mAnimStarted = true;
            //开始动画
            HomeGameViewHolder rankingViewHolder = mRankingViewHolderRef != null ? mRankingViewHolderRef.get() : null;
            if(rankingViewHolder != null) {
                // Top and bottom start together, each beginning its own loop: top hands off to
                // right and right back to top, bottom to left and left back to bottom.
                startTopAnim(rankingViewHolder);
                startBottomAnim(rankingViewHolder);
                startStarAnim(rankingViewHolder);
            }
            FrameAnimationView freeView = mFreeViewRef != null ? mFreeViewRef.get() : null;
            if(freeView != null) {
                startFreeAnim(freeView);
            }
        }
    }

    /**
     * Positions the star relative to the tile image, then animates it and restarts itself after
     * each run while mAnimStarted holds. An image 400 px tall and 1000 px wide gives topMargin 88
     * and rightMargin 90; an image not yet laid out gives 0 for both.
     */
    private void startStarAnim(final HomeGameViewHolder viewHolder) {
        final View starView = viewHolder.runningStar;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) starView.getLayoutParams();
        params.topMargin = (int) (0.22f * viewHolder.gameImage.getHeight());
        params.rightMargin = (int) (0.09f * viewHolder.gameImage.getWidth());
        starView.setLayoutParams(params);

        Random random = new Random(System.currentTimeMillis());
        final float[] rotations = new float[5];
        // 随机完全
        for(int i = 0 ; i < rotations.length ; i++) {
            // Java's % keeps the dividend's sign, so each rotation lies between -29 and 29
            // degrees, and seeding from the current time gives new values each run.
            rotations[i] = random.nextInt() % 30;
        }
        LogUtils.d("anim", "star anim random values " + Arrays.toString(rotations));
        // 17 scale keyframes over 2720 ms give 16 steps of 170 ms: the star pops to 1.2, rests at
        // 1 for most of the run, then swells and shrinks to 0.
        startCommonAnim(starView,
                ObjectAnimator.ofFloat(starView, View.ROTATION, rotations),
                ObjectAnimator.ofFloat(starView, View.SCALE_X, new float[]{0, 1.2f, 0.8f, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1.2f, 0}),
                ObjectAnimator.ofFloat(starView, View.SCALE_Y, new float[]{0, 1.2f, 0.8f, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1.2f, 0}),
                2720,
                new Runnable() {
                    @Override
                    public void run() {
                        startStarAnim(viewHolder);
                    }
                });
    }

    private void startFreeAnim(FrameAnimationView freeView) {
        freeView.setFramesInAssets("free_anim");
        freeView.loopDelay(6000);
        freeView.play();
    }

    /**
     * Clearing the flag ends the light and star loops: a run in progress finishes, and its
     * onAnimationEnd then posts no next step.
     */
    public synchronized void stopAnim() {
        mAnimStarted = false;
        HomeGameViewHolder rankingViewHolder = mRankingViewHolderRef != null ? mRankingViewHolderRef.get() : null;
        if(rankingViewHolder != null) {
            rankingViewHolder.runningLightLeft.clearAnimation();
            rankingViewHolder.runningLightTop.clearAnimation();
            rankingViewHolder.runningLightRight.clearAnimation();
            rankingViewHolder.runningLightBottom.clearAnimation();
            rankingViewHolder.runningStar.clearAnimation();
        }
        FrameAnimationView freeView = mFreeViewRef != null ? mFreeViewRef.get() : null;
        if(freeView != null) {
            freeView.stop();
        }
    }

    /**
     * Travels from mWidth / 2 to -(item height - mWidth / 2), the reverse of the right strip, then
     * hands off to the bottom strip.
     */
    private void startLeftAnim(final HomeGameViewHolder viewHolder) {
        final View itemView = viewHolder.itemView;
        startVerticalAnim(viewHolder.runningLightLeft,
                mWidth / 2,
                -(itemView.getHeight() - mWidth / 2),
                new Runnable() {
                    @Override
                    public void run() {
                        startBottomAnim(viewHolder);
                    }
                });
    }

    /**
     * With mWidth 111 and a 1000 px wide item, -mWidth / 2 truncates to -55, so the top strip
     * travels from -55 to 945.
     */
    private void startTopAnim(final HomeGameViewHolder viewHolder) {
        final View itemView = viewHolder.itemView;
        startHorizontalAnim(viewHolder.runningLightTop,
                -mWidth / 2,
                itemView.getWidth() - mWidth / 2,
                new Runnable() {
                    @Override
                    public void run() {
                        startRightAnim(viewHolder);
                    }
                });
    }

    /**
     * Mirrors the top strip vertically, from -mWidth / 2 to item height - mWidth / 2, and hands
     * back to the top strip.
     */
    private void startRightAnim(final HomeGameViewHolder viewHolder) {
        final View itemView = viewHolder.itemView;
        startVerticalAnim(viewHolder.runningLightRight,
                -mWidth / 2,
                itemView.getHeight() - mWidth / 2,
                new Runnable() {
                    @Override
                    public void run() {
                        startTopAnim(viewHolder);
                    }
                });
    }

    /**
     * Uses the top strip's values negated, e.g. 55 to -945 for a 1000 px item, then hands off to
     * the left strip.
     */
    private void startBottomAnim(final HomeGameViewHolder viewHolder) {
        final View itemView = viewHolder.itemView;
        startHorizontalAnim(viewHolder.runningLightBottom,
                mWidth / 2,
                -(itemView.getWidth() - mWidth / 2),
                new Runnable() {
                    @Override
                    public void run() {
                        startLeftAnim(viewHolder);
                    }
                });
    }

    /**
     * Horizontal strips run 1400 ms, fading in and out around five full-alpha keyframes and
     * stretching to 2.5 times width midway.
     */
    private void startHorizontalAnim(View target, float startX, float endX, Runnable nextAnimCallback) {
        startCommonAnim(target,
                ObjectAnimator.ofFloat(target, View.ALPHA, new float[] {0, 0.5f, 1, 1, 1,1,1, 0.5f, 0}),
                ObjectAnimator.ofFloat(target, View.TRANSLATION_X, new float[]{startX, endX}),
                ObjectAnimator.ofFloat(target, View.SCALE_X, new float[]{0, 2.5f, 0}),
                1400,
                nextAnimCallback);
    }

    /**
     * Vertical strips run 1000 ms, with three full-alpha keyframes and a vertical stretch that
     * peaks at normal size.
     */
    private void startVerticalAnim(View target, float startY, float endY, Runnable nextAnimCallback) {
        startCommonAnim(target,
                ObjectAnimator.ofFloat(target, View.ALPHA, new float[] {0, 0.5f, 1, 1, 1, 0.5f, 0}),
                ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, new float[]{startY, endY}),
                ObjectAnimator.ofFloat(target, View.SCALE_Y, new float[]{0, 1.0f, 0}),
                1000,
                nextAnimCallback);
    }

    private void startCommonAnim(final View target,
                                 ObjectAnimator alphaAnim,
                                 ObjectAnimator translationAnim,
                                 ObjectAnimator scaleAnim,
                                 long duration,
                                 final Runnable nextAnimCallback) {
        // a visible target is still animating, so no second run is started
        if(target.getVisibility() != View.VISIBLE) {
            // A linear interpolator spaces each animator's keyframes evenly over the shared
            // duration.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(alphaAnim,
                    translationAnim,
                    scaleAnim);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(duration);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Visibility marks a run in progress: VISIBLE from start to end, then
                    // INVISIBLE, which is what the check above tests.
                    target.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    target.setVisibility(View.INVISIBLE);
                    // The next step is posted on the target 320 ms later only while the flag is
                    // set, giving a 320 ms pause between steps.
                    if(mAnimStarted) {
                        target.postDelayed(nextAnimCallback, 320);
                    }
                }
            });
            animatorSet.start();
        }
    }

    @Override
    public int getItemCount(){
        // A null list counts as empty.
        return gameItems != null ? gameItems.size() : 0;
    }

    public static class HomeGameViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView gameImage;

        public TextView gameArea;
        public TextView gameDesc;
        public ImageView gamePrize;
        public ProgressView gameProgress;

        public View mask;
        public ImageView gameOpenSign;
        public TextView gameOpenTips;

        public TextView gameTime;
        public ImageView gameClock;

        public FrameAnimationView runningFree;

        public ImageView runningStar;
        public View runningLightLeft;
        public View runningLightTop;
        public View runningLightRight;
        public View runningLightBottom;

        /**
         * Looks up each child view once; the click handler reads getLayoutPosition at click time
         * so it reports the row's current position.
         */
        public HomeGameViewHolder(View view, final OnItemClickListener listener){
            super(view);

            gameImage = (SimpleDraweeView) view.findViewById(R.id.game_image);
            // These are minimum item sizes: the screen width less dp2Int(10),
            // and a quarter of the screen height left after dp2Int(156). With 468 for 156 and a
            // 1920 tall screen: (1920 - 468) / 4 = 363.
            int minWidth = WindowUtils.getScreenWidth() - WerewolfUtils.dp2Int(10);
            int minHeight = (WindowUtils.getScreenHeight() - WerewolfUtils.dp2Int(156)) / 4;
            gameImage.setMinimumWidth(minWidth);
            gameImage.setMinimumHeight(minHeight);
            gameArea = (TextView) view.findViewById(R.id.game_area);
            gameArea.setTypeface(FontUtils.getMFTongXinFont());
            gameDesc = (TextView) view.findViewById(R.id.game_desc);
            gamePrize = (ImageView) view.findViewById(R.id.game_prize);
            gameProgress = (ProgressView) view.findViewById(R.id.game_progress);

            mask = view.findViewById(R.id.mask);
            gameOpenSign = (ImageView) view.findViewById(R.id.game_open_sign);
            gameOpenTips = (TextView) view.findViewById(R.id.game_open_tips);

            gameTime = (TextView) view.findViewById(R.id.game_time);
            gameTime.setTypeface(FontUtils.getMFTongXinFont());
            gameClock = (ImageView) view.findViewById(R.id.game_clock);

            runningFree = (FrameAnimationView) view.findViewById(R.id.running_free);

            runningStar = (ImageView) view.findViewById(R.id.running_star);

            runningLightLeft = view.findViewById(R.id.running_light_left);
            runningLightTop = view.findViewById(R.id.running_light_top);
            runningLightRight = view.findViewById(R.id.running_light_right);
            runningLightBottom = view.findViewById(R.id.running_light_bottom);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onItemClick(v, HomeGameViewHolder.this.getLayoutPosition());
                }
            });
        }
    }
}
