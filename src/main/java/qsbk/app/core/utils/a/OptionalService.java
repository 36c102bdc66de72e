package qsbk.app.core.utils.a;

import qsbk.app.core.utils.LogUtils;

/**
 * Start-up of the library's optional service, configured by an app id; nothing runs without one.
 */
public class OptionalService {

    public static void init(String appId, String channel) {
        LogUtils.d("core", "service init " + appId + " " + channel);
    }
}
