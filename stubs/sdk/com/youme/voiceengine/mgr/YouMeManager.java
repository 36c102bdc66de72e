// Stand-in for the YouMe voice engine manager.
package com.youme.voiceengine.mgr;

import android.content.Context;

public class YouMeManager {
    static Context context;

    public static void Init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
