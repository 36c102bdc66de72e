/*
 * Registers an observer on external images in onResume and unregisters it in onPause, so only
 * changes made while this screen is in front are seen. Each changed URI is queried for its display
 * name. A name containing "screenshot", in any letter case, calls onScreenShot, which subclasses
 * may override.
 */
package qsbk.app.werewolf.ui.common;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import qsbk.app.core.ui.base.BaseActivity;

/**
 * Watches the image store while resumed and reports a screenshot taken on this screen to the stat
 * SDK.
 */
public abstract class ScreenShotListenActivity extends BaseActivity {

    /**
     * Change callbacks are delivered through the activity's mHandler.
     */
    private final ContentObserver mScreenShotObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Without a URI there is no row to look up, so nothing is reported.
            if (uri == null) {
                return;
            }
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null);
                // Only the first row's name is read, and a null name is skipped before
                // lower-casing.
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null
                        && cursor.getString(0).toLowerCase().contains("screenshot")) {
                    onScreenShot();
                }
            } catch (SecurityException e) {
                // no storage permission: nothing to report
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    };

    protected void onScreenShot() {
        com.qiushibaike.statsdk.i.onEvent(this, "screenshot", getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing true for descendants makes inserts of single image rows under this URI reach the
        // observer too.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mScreenShotObserver);
    }

    @Override
    protected void onPause() {
        getContentResolver().unregisterContentObserver(mScreenShotObserver);
        super.onPause();
    }
}
