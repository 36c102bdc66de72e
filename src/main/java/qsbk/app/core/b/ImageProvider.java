/*
 * Image operations the app supplies: plain, avatar, gift and WebP loads into an ImageView, a
 * cached-bitmap lookup with a listener, and memory cache clearing. The listener type declares no
 * methods here.
 */
package qsbk.app.core.b;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Image loading, supplied by the app.
 */
public interface ImageProvider {

    void loadImage(ImageView view, String imageUrl);

    void loadAvatar(ImageView view, String avatarUrl, boolean hasCertification);

    void loadGift(ImageView view, String url, boolean animate);

    void loadWebpImage(ImageView view, String url);

    void getCacheBitmap(Activity context, String url, OnCacheBitmapListener listener);

    void clearMemoryCaches();

    interface OnCacheBitmapListener {
    }
}
