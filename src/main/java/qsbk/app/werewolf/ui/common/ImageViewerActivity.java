/*
 * Shows one image full screen. The image grows out of a rectangle on screen that the caller passes
 * in, and shrinks back into it on exit. A TransitionDraweeView runs the move between the caller's
 * rectangle and its own laid-out bounds while the background fades to or from a dark blue. The
 * ImageView holding the final bitmap stays invisible during each transition. That bitmap comes
 * first from Fresco's disk cache and then from a decoded-image fetch.
 */
package qsbk.app.werewolf.ui.common;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.BitmapUtils;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.widget.imageview.TransitionDraweeView;

public class ImageViewerActivity extends BaseActivity {
    public final static String IMAGE_URL = "image_url";
    public final static String KEY_IMG_LOCATION = "image_location";
    private TransitionDraweeView transitionView;
    private ImageView image;
    private boolean isClosing;
    private String imgUrl;

    /**
     * The transition starts with CENTER_CROP and switches to FIT_CENTER once the enter animation
     * ends.
     */
    ScalingUtils.ScaleType mToScale = ScalingUtils.ScaleType.FIT_CENTER;
    ScalingUtils.ScaleType fromScale = ScalingUtils.ScaleType.CENTER_CROP;

    /**
     * preLocation is the caller's on-screen rectangle. endBound is this view's on-screen
     * rectangle, measured just before the first draw.
     */
    private Rect preLocation, endBound;

    public static void launch(Context context, String url, Rect preLocation) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra(IMAGE_URL, url);
        intent.putExtra(KEY_IMG_LOCATION, preLocation);
        context.startActivity(intent);
        // Turns off the window animation so only the view transition is seen; a
        // ContextThemeWrapper is unwrapped one level to reach the activity.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).overridePendingTransition(0, 0);
        } else if (context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getBaseContext() instanceof BaseActivity) {
            ((BaseActivity) ((ContextThemeWrapper) context).getBaseContext()).overridePendingTransition(0, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_viewer;
    }

    @Override
    protected void initView() {
        transitionView = ((TransitionDraweeView) findViewById(R.id.transition_img));
        image = (ImageView) findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap closes the viewer with the same reverse transition used by the back key.
                runExitAnimation(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        imgUrl = intent.getStringExtra(IMAGE_URL);
        preLocation = intent.getParcelableExtra(KEY_IMG_LOCATION);
        // A missing rectangle becomes an empty Rect, so the bounds calls below always get a
        // non-null value.
        if (preLocation == null) preLocation = new Rect();
        if (!TextUtils.isEmpty(imgUrl)) {
            AbstractDraweeController backController = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequest.fromUri(imgUrl)).setOldController(transitionView.getController()).build();
            transitionView.setController(backController);
            transitionView.setPreScaleType(fromScale);
            // The enter animation needs the view's size and position, which are only known after
            // layout. The listener removes itself so the animation runs only once.
            transitionView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    transitionView.getViewTreeObserver().removeOnPreDrawListener(this);
                    runEnterAnim();
                    return true;
                }
            });
            // Any exception from the cache lookup, the cast or the decode is only printed; the
            // ImageView then stays empty until the fetch below delivers.
            try {
                FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(imgUrl));

                Bitmap preBitmap = BitmapUtils.decodeFile(resource.getFile());
                if (preBitmap != null)
                    image.setImageBitmap(preBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: "a.jpg?w=100" becomes "a.jpg", so the decoded fetch ignores the query,
            // while the disk lookup above used the full URL.
            if (imgUrl.contains("?")) {
                imgUrl = imgUrl.substring(0, imgUrl.indexOf("?"));
            }
            ImageRequest imageRequest = ImageRequest.fromUri(imgUrl);
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, getApplicationContext());
            // With CallerThreadExecutor the callbacks run on whichever thread delivers the result,
            // which is why the ImageView update is posted instead of applied directly.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    hideSavingDialog();
                }

                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // The pipeline releases its bitmap once this returns, so a copy is shown.
                    final Bitmap shown = bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(shown);
                        }
                    });
                }
            }, CallerThreadExecutor.getInstance());
        }
    }

    @Override
    public void onBackPressed() {
        // The flag ignores repeated back presses while the exit animation runs, so finish is not
        // queued twice.
        if (!isClosing) {
            isClosing = true;
            runExitAnimation(new Runnable() {
                @Override
                public void run() {
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
    }

    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    protected void runEnterAnim() {
        // The ImageView is hidden while the transition view animates and is shown again in
        // onAnimationEnd.
        image.setVisibility(View.INVISIBLE);
        transitionView.setBackgroundColor(WerewolfUtils.getColor(R.color.transparent));
        final int[] location = new int[2];
        transitionView.getLocationOnScreen(location);
        // Example: location (0, 72) with a 1080x1848 view gives Rect(0, 72, 1080, 1920).
        endBound = new Rect(location[0], location[1], location[0] + transitionView.getWidth(), location[1] + transitionView.getHeight());
        transitionView.setPreBounds(preLocation);
        transitionView.setAfterBounds(endBound);
        transitionView.setOnEnterAnimListener(new TransitionDraweeView.OnAnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After growing, the image switches to fitting whole. The listener is then cleared
                // so a later animation on the same view does not run this again.
                transitionView.getHierarchy().setActualImageScaleType(mToScale);
                image.setVisibility(View.VISIBLE);
                transitionView.setOnEnterAnimListener(null);
            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                super.onAnimationUpdate(animation);
                // The alpha follows the animation fraction, rounded: at 0.5 it is (int)(127.5 +
                // 0.5), which is 128, over the fixed RGB 0x0b0d29.
                int color = Color.argb((int) (255.0f * animation.getAnimatedFraction() + 0.5F), 0x0b, 0x0d, 0x29);
                transitionView.setBackgroundColor(color);
            }
        });
        transitionView.startEnterAnim();
    }

    public void runExitAnimation(final Runnable endAction) {
        image.setVisibility(View.INVISIBLE);
        // The target is reset to the original rectangle, so the image shrinks back to where it
        // came from.
        transitionView.setPreBounds(preLocation);
        transitionView.setOnExitAnimListener(new TransitionDraweeView.OnAnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                endAction.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        transitionView.setFadeOut(true);
        transitionView.startExitAnim();
        // The background fades from the opaque color set during entry to fully transparent, using
        // the same duration as the transition.
        ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofObject(transitionView, "backgroundColor", new ArgbEvaluator(), 0xff0b0d29, 0x00000000);
        backgroundColorAnimator.setDuration(transitionView.getAnimDuration());
        backgroundColorAnimator.start();
    }
}
