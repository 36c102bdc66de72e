/*
 * Gives BaseFriendFragment the follow-list URL; loading, rows, taps and highlighting are all
 * inherited.
 */
package qsbk.app.werewolf.ui.friend.select;

import qsbk.app.werewolf.ui.friend.BaseFriendFragment;
import qsbk.app.werewolf.utils.UrlConfig;

/**
 * Following page of the invite picker.
 */
public class FollowedSelectFragment extends BaseFriendFragment {

    @Override
    protected String getListUrl() {
        return UrlConfig.USER_FOLLOW_LIST_NEW;
    }
}
