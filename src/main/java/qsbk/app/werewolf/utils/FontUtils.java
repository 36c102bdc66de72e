package qsbk.app.werewolf.utils;

import android.graphics.Typeface;

/**
 * The display font, loaded once from assets; null (the default font) when the file is missing.
 */
public class FontUtils {

    private static final String MF_TONG_XIN = "fonts/mftongxin.ttf";

    private static Typeface sMFTongXin;
    private static boolean sLoaded;

    public static synchronized Typeface getMFTongXinFont() {
        if (!sLoaded) {
            sLoaded = true;
            try {
                sMFTongXin = Typeface.createFromAsset(qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getAssets(), MF_TONG_XIN);
            } catch (Exception e) {
                sMFTongXin = null;
            }
        }
        return sMFTongXin;
    }
}
