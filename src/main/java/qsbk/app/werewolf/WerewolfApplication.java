package qsbk.app.werewolf;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The Application the manifest names: the hotfix library's shell, which creates AppController and hands it its life cycle.
 */
public class WerewolfApplication extends TinkerApplication {

    public WerewolfApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "qsbk.app.werewolf.AppController", "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
