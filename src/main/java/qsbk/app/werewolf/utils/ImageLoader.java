package qsbk.app.werewolf.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.widget.CircleOverlayDrawable;
import qsbk.app.werewolf.widget.MatchCircleOverlayDrawable;
import qsbk.app.werewolf.widget.MatchNotPreparedOverlay;

public class ImageLoader {
    public static final String RES_PATH = "res:///";
    /**
     * Last URI shown by loadSimpleImage. It is static, so only one URI is remembered across all
     * views, and each new loadSimpleImage call evicts it before replacing it.
     */
    private static Uri mCachedUri;
    public static Uri getResPath(int resId) {
        return Uri.parse(RES_PATH + resId);
    }

    /**
     * Each field weakly caches one overlay drawable. Its getter rebuilds the drawable when the
     * field is null or the drawable has been collected. Views that received the same instance
     * share it, so a caller must keep the returned drawable referenced or the next call may build
     * a new one.
     */
    private WeakReference<Drawable> mAvatarOverlayDrawable;
    private WeakReference<Drawable> mHomeAvatarOverlayDrawable;
    private WeakReference<Drawable> mInviteAvatarOverlayDrawable;
    private WeakReference<Drawable> mDefaultAvatarDrawable;
    private WeakReference<Drawable> mPrivateRoomAvatarOverlayDrawable;
    private WeakReference<Drawable> mDialogMyAvatarOverlayDrawable;
    private WeakReference<Drawable> mDialogAvatarOverlayDrawable;
    private WeakReference<Drawable> mDialogDeadAvatarOverlayDrawable;
    private WeakReference<Drawable> mEditAvatarOverlayDrawable;
    private WeakReference<Drawable> mAvatarSelectedOverlayDrawable, mMatchAvatarOverlayDrawable;
    private WeakReference<Drawable> mDefaultImageDrawable;
    private WeakReference<Drawable> mTransparentOverlayDrawable;
    private WeakReference<Drawable> mInfoConfirmAvatarOverlayDrawable;
    private WeakReference<Drawable> mFriendOverlayDrawable;
    private WeakReference<Drawable> mMatchUnreadyAvatarOverlayDrawable;
    private WeakReference<Drawable> mPrivateRoomNotPreparedAvatarOverlayDrawable;
    private WeakReference<Drawable> mPrivateRoomPreparedAvatarOverlayDrawable;
    private WeakReference<Drawable> mHomeStandardDrawable, mHomeHappyDrawable, mHomePrivateDrawable, mHomeRankingDrawable;
    private WeakReference<Drawable> mGroupMatchPreparedAvatarOverlayDrawable, mGroupMatchNotPreparedAvatarOverlayDrawable;

    private ImageLoader() {

    }

    private static ImageLoader mInstance;

    /**
     * Lazy creation under the class lock, so concurrent first calls still get a single instance.
     * mInstance is never cleared, so that instance lasts for the process.
     */
    public synchronized static ImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoader();
        }
        return mInstance;
    }

    /**
     * Same resource that the avatar loaders use as their default error image.
     */
    public static Uri getAvatarDefault() {
        return getResPath(R.drawable.ic_avatar_default);
    }

    public static Uri getImageDefault() {
        return getResPath(R.drawable.bg_image);
    }

    /**
     * Heuristic gate used by the load methods; any string failing it is shown as the error
     * resource instead of being parsed and loaded. It rejects null, empty, or anything containing
     * a space or newline, then requires a scheme and checks the text around the first ':'.
     */
    public static boolean isValidURI(String uri) {
        if (uri == null || uri.length() == 0 || uri.indexOf(' ') >= 0 || uri.indexOf('\n') >= 0) return false;

        Uri parsed = Uri.parse(uri);
        // A string with no scheme, such as a bare path like "/sdcard/a.png", is rejected here.
        if (parsed.getScheme() == null) return false;

        int pos = uri.indexOf('.');
        // The first '.' may not be the last or second-to-last character, e.g. "ab:c.d" fails
        // because pos 4 >= 6 - 2. With no dot, pos is -1 and this check passes.
        if (pos >= uri.length() - 2) return false;

        int colonPos = uri.indexOf(':');
        // Starts true whenever a dot or colon exists; the branches below can only turn it false.
        boolean result = pos >= 0 || colonPos >= 0;

        //有冒号
        if (colonPos >= 0) {
            // A dot before the colon makes the colon read as a host:port separator, as in
            // "a.b:80", so the two characters after it must be digits. Otherwise the text before
            // the colon is treated as a scheme and must be ASCII letters only.
            if (pos >= 0 && pos <= colonPos) {
                //冒号后是不是数字
                if (colonPos >= uri.length() - 2) return false;
                // The length check above keeps colonPos + 2 in range. Only two port characters are
                // examined, so "a.b:8x" fails while "a.b:80abc" passes.
                for (int i = colonPos + 1; i < colonPos + 3; i++) {
                    char ch = uri.charAt(i);
                    if (ch < '0' || ch > '9') {
                        result = false;
                        break;
                    }
                }
            } else {
                //是不是符合协议
                for (int i = 0; i < colonPos; i++) {
                    char ch = uri.charAt(i);
                    if (!((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))) {
                        result = false;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 加载头像（默认头像框）
     * @param draweeView
     * @param uri
     */
    public void loadAvatar(SimpleDraweeView draweeView, String uri) {
        // Through the overload chain this also gets a transparent placeholder, circular rounding,
        // no fade and the default avatar as error image.
        loadAvatar(draweeView, uri, getAvatarOverlayDrawable());
    }

    public void loadMatchAvatar(SimpleDraweeView draweeView, String uri) {
        // The match overlay getter is private, so this and loadMatchUnreadyAvatar are the only
        // ways to apply the two match overlays.
        loadAvatar(draweeView, uri, getMatchAvatarOverlayDrawable());
    }

    public void loadMatchUnreadyAvatar(SimpleDraweeView draweeView, String uri) {
        loadAvatar(draweeView, uri, getMatchUnreadyAvatarOverlayDrawable());
    }

    /**
     * 加载头像并设置头像框
     * @param draweeView
     * @param uri
     * @param overlayDrawable
     */
    public void loadAvatar(SimpleDraweeView draweeView, String uri, Drawable overlayDrawable) {
        loadAvatar(draweeView, uri, overlayDrawable, getTransparentOverlayDrawable());
    }

    public void loadAvatar(SimpleDraweeView draweeView, String uri, Drawable overlayDrawable, int errorResId) {
        // Same defaults as the three-argument form (transparent placeholder, round, no fade) but
        // with the caller's error image.
        loadAvatar(draweeView, uri, overlayDrawable, getTransparentOverlayDrawable(), true, 0, errorResId);
    }

    /**
     * @param draweeView
     * @param uri
     * @param overlayDrawable
     * @param placeHolder           加载时占位图
     */
    public void loadAvatar(SimpleDraweeView draweeView, String uri, Drawable overlayDrawable, Drawable placeHolder) {
        loadAvatar(draweeView, uri, overlayDrawable, placeHolder, true, 0);
    }

    public void loadAvatar(SimpleDraweeView draweeView, String uri, Drawable overlayDrawable, Drawable placeHolder, boolean isRound, int fadeDuration) {
        loadAvatar(draweeView, uri, overlayDrawable, placeHolder, isRound, fadeDuration, R.drawable.ic_avatar_default);
    }

    /**
     * Edits the view's own hierarchy when it has one, so settings from an earlier load persist
     * unless overwritten here. In particular, isRound=false does not remove circle rounding
     * applied earlier. All hierarchy settings are applied before the URI is set.
     */
    public void loadAvatar(SimpleDraweeView draweeView, String uri, Drawable overlayDrawable, Drawable placeHolder, boolean isRound, int fadeDuration, int errorResId) {
        // Only needed to build a hierarchy when the view has none.
        Context context = qsbk.app.core.utils.AppUtils.getInstance().getAppContext();
        qsbk.app.core.utils.LogUtils.d("load image " + uri);
        try {
            GenericDraweeHierarchy gdh = draweeView.getHierarchy();
            if (gdh  == null) {
                gdh = new GenericDraweeHierarchyBuilder(context.getResources()).build();
            }
            gdh.setFadeDuration(fadeDuration);
            gdh.setOverlayImage(overlayDrawable);
            gdh.setPlaceholderImage(placeHolder);
            gdh.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            if (isRound) {
                //圆形
                gdh.setRoundingParams(RoundingParams.asCircle());
            }
            draweeView.setHierarchy(gdh);
            // A null or rejected uri shows the errorResId resource instead of attempting a load.
            if (isValidURI(uri)) {
                draweeView.setImageURI(Uri.parse(uri));
            } else {
                draweeView.setImageURI(getResPath(errorResId));
            }
        } catch (Exception e) {
            e.printStackTrace();
            draweeView.setImageURI(getResPath(errorResId));
        }
    }

    public void loadImage(SimpleDraweeView draweeView, String uri, Drawable placeHolder) {
        // The loadImage chain defaults to no fade, CENTER_CROP and errorResId 0, so an invalid uri
        // sets getResPath(0).
        loadImage(draweeView, uri, placeHolder, 0);
    }

    public void loadImage(SimpleDraweeView draweeView, String uri, Drawable placeHolder, int fadeDuration) {
        loadImage(draweeView, uri, placeHolder, fadeDuration, ScalingUtils.ScaleType.CENTER_CROP);
    }

    public void loadImage(SimpleDraweeView draweeView, String uri, Drawable placeHolder, int fadeDuration, ScalingUtils.ScaleType scaleType) {
        loadImage(draweeView, uri, placeHolder, fadeDuration, 0, scaleType);
    }

    /**
     * Works like the full loadAvatar but sets no overlay or rounding, and lets the caller choose
     * the scale type. On a reused hierarchy, any overlay or rounding already there stays.
     */
    public void loadImage(SimpleDraweeView draweeView, String uri, Drawable placeHolder, int fadeDuration, int errorResId, ScalingUtils.ScaleType scaleType) {
        Context context = qsbk.app.core.utils.AppUtils.getInstance().getAppContext();
        try {
            GenericDraweeHierarchy gdh = draweeView.getHierarchy();
            if (gdh == null) {
                gdh = new GenericDraweeHierarchyBuilder(context.getResources()).build();
            }
            gdh.setFadeDuration(fadeDuration);
            gdh.setPlaceholderImage(placeHolder);
            gdh.setActualImageScaleType(scaleType);
            draweeView.setHierarchy(gdh);
            if (isValidURI(uri)) {
                draweeView.setImageURI(Uri.parse(uri));
            } else {
                draweeView.setImageURI(getResPath(errorResId));
            }
        } catch (Exception e) {
            e.printStackTrace();
            draweeView.setImageURI(getResPath(errorResId));
        }
    }

    /**
     * imageView must be a SimpleDraweeView, since it is cast to one. The image previously shown
     * through this method is evicted from the memory cache before the next one loads. Loading the
     * same resId twice in a row therefore evicts it and decodes it again.
     */
    public static void loadSimpleImage(ImageView imageView, int resId, ScalingUtils.ScaleType type) {
        releaseLastLoadedImage();
        Uri uri = getResPath(resId);
        GenericDraweeHierarchy genericDraweeHierarchy = ((SimpleDraweeView) imageView).getHierarchy();
        if (genericDraweeHierarchy == null) {
            genericDraweeHierarchy = new GenericDraweeHierarchyBuilder(qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources()).build();
        }
        genericDraweeHierarchy.setActualImageScaleType(type);
        ((SimpleDraweeView) imageView).setHierarchy(genericDraweeHierarchy);
        imageView.setImageURI(uri);
        // Remembered so the next loadSimpleImage or releaseLastLoadedImage can evict it.
        mCachedUri = uri;
    }

    /**
     * Evicts the last simple image and forgets it; a second call passes null and does nothing.
     */
    public static void releaseLastLoadedImage() {
        releaseMemoryCache(mCachedUri);
        mCachedUri = null;
    }


    /**
     * Null is ignored. Only Fresco's in-memory entries for the URI are dropped; the disk cache
     * keeps its copy.
     */
    public static void releaseMemoryCache(Uri uri) {
        if (uri != null) {
            Fresco.getImagePipeline().evictFromMemoryCache(uri);
        }
    }

    /**
     * Looks up uri in Fresco's main disk cache by wrapping the raw string in a SimpleCacheKey, so
     * an entry is found only when it was stored under that same string key. Returns the cache
     * file's absolute path, or null when absent.
     */
    public String getImageCachePath(String uri) {
        BinaryResource resource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey(uri));
        FileBinaryResource fileResource = (FileBinaryResource) resource;
        // A uri that is not in the disk cache has no resource.
        File file = fileResource != null ? fileResource.getFile() : null;
        if (file != null) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * 头像框
     * @return
     */
    public Drawable getAvatarOverlayDrawable() {
        // Both the missing-field case and the collected-drawable case rebuild here. The
        // constructor receives two dp values converted to pixels and two colors. The other ring
        // getters below follow the same pattern with different sizes and a single color.
        if (mAvatarOverlayDrawable == null || mAvatarOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(52), WerewolfUtils.dp2Int(50), WerewolfUtils.getColor(R.color.avatar_stroke_start), WerewolfUtils.getColor(R.color.avatar_stroke_end));
            mAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mAvatarOverlayDrawable.get();
    }

    /************************************************************************************
     * 好友头像框
     * @return
     */
    public Drawable getFriendOverlayDrawable() {
        if (mFriendOverlayDrawable == null || mFriendOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(30), WerewolfUtils.dp2Int(29), WerewolfUtils.getColor(R.color.black));
            mFriendOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mFriendOverlayDrawable.get();
    }

    /************************************************************************************
     * 主界面头像框
     *
     * @return
     */
    public Drawable getHomeAvatarOverlayDrawable() {
        if (mHomeAvatarOverlayDrawable == null || mHomeAvatarOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(32), WerewolfUtils.dp2Int(31.0F), WerewolfUtils.getColor(R.color.black));
            mHomeAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mHomeAvatarOverlayDrawable.get();
    }

    /**
     * 弹出框头像框
     * @return
     */
    public Drawable getDialogAvatarOverlayDrawable() {
        if (mDialogAvatarOverlayDrawable == null || mDialogAvatarOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(46), WerewolfUtils.dp2Int(44), WerewolfUtils.getColor(R.color.avatar_border));
            mDialogAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mDialogAvatarOverlayDrawable.get();
    }

    /**
     * 弹出框死亡头像框
     * @return
     */
    public Drawable getDialogDeadAvatarOverlayDrawable() {
        if (mDialogDeadAvatarOverlayDrawable == null || mDialogDeadAvatarOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(46), WerewolfUtils.dp2Int(44), WerewolfUtils.getColor(R.color.gray));
            mDialogDeadAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mDialogDeadAvatarOverlayDrawable.get();
    }

    /**
     * 弹出框头像框（自己）
     * @return
     */
    public Drawable getDialogMyAvatarOverlayDrawable() {
        if (mDialogMyAvatarOverlayDrawable == null || mDialogMyAvatarOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(46), WerewolfUtils.dp2Int(44), WerewolfUtils.getColor(R.color.number));
            mDialogMyAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mDialogMyAvatarOverlayDrawable.get();
    }

    /************************************************************************************
     * 去邀请头像框
     * @return
     */
    public Drawable getInviteAvatarOverlayDrawable() {
        if (mInviteAvatarOverlayDrawable == null || mInviteAvatarOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(52), WerewolfUtils.dp2Int(50), WerewolfUtils.getColor(R.color.black));
            mInviteAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mInviteAvatarOverlayDrawable.get();
    }


    /**
     * 包房
     * @return
     */
    public Drawable getPrivateRoomAvatarOverlayDrawable() {
        if (mPrivateRoomAvatarOverlayDrawable == null || mPrivateRoomAvatarOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(34), WerewolfUtils.dp2Int(32), WerewolfUtils.getColor(R.color.private_room_avatar_border));
            mPrivateRoomAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mPrivateRoomAvatarOverlayDrawable.get();
    }

    public Drawable getEditAvatarOverlayDrawable() {
        if (mEditAvatarOverlayDrawable == null || mEditAvatarOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(82), WerewolfUtils.dp2Int(80), WerewolfUtils.getColor(R.color.black));
            mEditAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mEditAvatarOverlayDrawable.get();
    }

    public Drawable getAvatarSelectedOverlayDrawable() {
        if (mAvatarSelectedOverlayDrawable == null || mAvatarSelectedOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(52), WerewolfUtils.dp2Int(50), WerewolfUtils.getColor(R.color.yellow));
            mAvatarSelectedOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mAvatarSelectedOverlayDrawable.get();
    }

    /****************************************************************
     * 匹配头像框
     *
     * @return
     */
    private Drawable getMatchAvatarOverlayDrawable() {
        if (mMatchAvatarOverlayDrawable == null || mMatchAvatarOverlayDrawable.get() == null) {
            // MatchCircleOverlayDrawable takes three dp values and two colors; this private getter
            // is reached only through loadMatchAvatar.
            MatchCircleOverlayDrawable drawable = new MatchCircleOverlayDrawable(WerewolfUtils.dp2Int(60), WerewolfUtils.dp2Int(57), WerewolfUtils.dp2Int(55), WerewolfUtils.getColor(R.color.blue), WerewolfUtils.getColor(R.color.black));
            mMatchAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mMatchAvatarOverlayDrawable.get();
    }

    private Drawable getMatchUnreadyAvatarOverlayDrawable() {
        if (mMatchUnreadyAvatarOverlayDrawable == null || mMatchUnreadyAvatarOverlayDrawable.get() == null) {
            // Reached only through loadMatchUnreadyAvatar.
            MatchNotPreparedOverlay drawable = new MatchNotPreparedOverlay(WerewolfUtils.dp2Int(60), WerewolfUtils.dp2Int(57), WerewolfUtils.getColor(R.color.black), WerewolfUtils.getColor(R.color.black_50_percent_transparent));
            mMatchUnreadyAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mMatchUnreadyAvatarOverlayDrawable.get();
    }

    /************************************************************************************
     * 包房 未准备
     * @return
     */
    public Drawable getPrivateRoomNotPreparedAvatarOverlayDrawable() {
        if (mPrivateRoomNotPreparedAvatarOverlayDrawable == null || mPrivateRoomNotPreparedAvatarOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(50), WerewolfUtils.dp2Int(49), WerewolfUtils.getColor(R.color.black_50_percent_transparent));
            mPrivateRoomNotPreparedAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mPrivateRoomNotPreparedAvatarOverlayDrawable.get();
    }

    /************************************************************************************
     * 包房 已准备
     * @return
     */
    public Drawable getPrivateRoomPreparedAvatarOverlayDrawable() {
        if (mPrivateRoomPreparedAvatarOverlayDrawable == null || mPrivateRoomPreparedAvatarOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(50), WerewolfUtils.dp2Int(48), WerewolfUtils.getColor(R.color.blue));
            mPrivateRoomPreparedAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mPrivateRoomPreparedAvatarOverlayDrawable.get();
    }

    /************************************************************************************
     * 开房间 未准备
     * @return
     */
    public Drawable getGroupMatchNotPreparedAvatarOverlayDrawable() {
        if (mGroupMatchNotPreparedAvatarOverlayDrawable == null || mGroupMatchNotPreparedAvatarOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(60), WerewolfUtils.dp2Int(59), WerewolfUtils.getColor(R.color.black_50_percent_transparent));
            mGroupMatchNotPreparedAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mGroupMatchNotPreparedAvatarOverlayDrawable.get();
    }

    /************************************************************************************
     * 开房间 已准备
     * @return
     */
    public Drawable getGroupMatchPreparedAvatarOverlayDrawable() {
        if (mGroupMatchPreparedAvatarOverlayDrawable == null || mGroupMatchPreparedAvatarOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(60), WerewolfUtils.dp2Int(57), WerewolfUtils.getColor(R.color.blue));
            mGroupMatchPreparedAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mGroupMatchPreparedAvatarOverlayDrawable.get();
    }

    /**
     * Resource-backed drawables go through getDrawable, which returns the passed reference's
     * drawable if alive, otherwise a fresh resource load.
     */
    public Drawable getDefaultAvatarDrawable() {
        return getDrawable(mDefaultAvatarDrawable, R.drawable.ic_avatar_default);
    }

    public Drawable getHomeHappyDrawable() {
        return getDrawable(mHomeHappyDrawable, R.drawable.ic_home_happy);
    }

    public Drawable getHomeStandardDrawable() {
        return getDrawable(mHomeStandardDrawable, R.drawable.ic_home_standard);
    }

    public Drawable getHomePrivateDrawable() {
        return getDrawable(mHomePrivateDrawable, R.drawable.ic_home_private);
    }

    public Drawable getHomeRankingDrawable() {
        return getDrawable(mHomeRankingDrawable, R.drawable.ic_home_ranking);
    }

    public Drawable getDefaultImageDrawable() {
        return getDrawable(mDefaultImageDrawable, R.drawable.bg_image);
    }

    /**
     * Used as the default placeholder in the loadAvatar chain, so an avatar view shows nothing but
     * its overlay while loading.
     */
    public Drawable getTransparentOverlayDrawable() {
        return getColorDrawable(mTransparentOverlayDrawable, R.color.transparent);
    }

    /**
     * 个人信息头像框
     * @return
     */
    public Drawable getSmallAvatarOverlayDrawable() {
        // This is the only method that reads or writes mInfoConfirmAvatarOverlayDrawable.
        if (mInfoConfirmAvatarOverlayDrawable == null || mInfoConfirmAvatarOverlayDrawable.get() == null) {
            CircleOverlayDrawable drawable = new CircleOverlayDrawable(WerewolfUtils.dp2Int(38), WerewolfUtils.dp2Int(37), WerewolfUtils.getColor(R.color.black));
            mInfoConfirmAvatarOverlayDrawable = new WeakReference<Drawable>(drawable);
        }
        return mInfoConfirmAvatarOverlayDrawable.get();
    }


    /****************************************************************
     * 获取默认存储的drawable
     *
     * @param saved
     * @param resId
     * @return
     */
    public Drawable getDrawable(WeakReference<Drawable> saved, int resId) {
        // Returns the drawable still held by saved; when saved is null or cleared, it loads resId
        // from the application resources and returns that new drawable.
        WeakReference<Drawable> reference = saved;
        if (reference == null || reference.get() == null) {
            //重新创建
            Context context = qsbk.app.core.utils.AppUtils.getInstance().getAppContext();
            Drawable drawable = context.getResources().getDrawable(resId);
            reference = new WeakReference<Drawable>(drawable);
        }
        return reference.get();
    }

    /****************************************************************
     * 获取默认存储的drawable
     *
     * @param saved
     * @param colorResId
     * @return
     */
    public Drawable getColorDrawable(WeakReference<Drawable> saved, int colorResId) {
        // Same pattern as getDrawable, but wraps the resolved color in a new ColorDrawable.
        WeakReference<Drawable> reference = saved;
        if (reference == null || reference.get() == null) {
            //重新创建
            Context context = qsbk.app.core.utils.AppUtils.getInstance().getAppContext();
            ColorDrawable drawable = new ColorDrawable(context.getResources().getColor(colorResId));
            reference = new WeakReference<Drawable>(drawable);
        }
        return reference.get();
    }

    /**
     * 获取小内存占用的图
     * @param resId
     * @return
     */
    public static Bitmap getLowMemoryBitmap(int resId) {
        // Decodes a raw resource as RGB_565, 2 bytes per pixel with no alpha instead of
        // ARGB_8888's 4. For example, a 100x100 image takes 20,000 bytes rather than 40,000.
        // Returns null when decoding returns null or fails twice.
        Bitmap bm = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources().openRawResource(resId);
        try {
            bm = BitmapFactory.decodeStream(is, null, opt);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Requests a collection before the single retry; a second OutOfMemoryError leaves bm
            // null.
            System.gc();
            try {
                // The first decode read the stream, so the retry opens the resource again.
                is.close();
                is = qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources().openRawResource(resId);
                bm = BitmapFactory.decodeStream(is, null, opt);
            } catch (OutOfMemoryError | IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                // Closes whichever stream is current, including the reopened one after a retry.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bm != null) {
            // Logs only a successful decode, with its byte size from getBitmapSize.
            qsbk.app.core.utils.LogUtils.d("room", "getLowMemoryBitmap " + resId + " size " + getBitmapSize(bm));
        }
        return bm;
    }

    /**
     * Picks the most precise size call the running API level has. getAllocationByteCount (API 19+)
     * counts the whole backing allocation, which can exceed the pixels in use. getByteCount (API
     * 12+) counts the pixels in use. On older levels rowBytes times height, e.g. 200 * 100 =
     * 20,000 for a 100x100 RGB_565 bitmap.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
