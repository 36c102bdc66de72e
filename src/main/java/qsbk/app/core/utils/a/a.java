package qsbk.app.core.utils.a;

import qsbk.app.core.utils.l;

/**
 * Start-up of the library's optional service, configured by an app id; nothing runs without one.
 */
public class a {

    public static void init(String appId, String channel) {
        l.d("core", "service init " + appId + " " + channel);
    }
}
