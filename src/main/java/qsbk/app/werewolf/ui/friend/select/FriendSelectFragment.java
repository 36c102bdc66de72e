/*
 * Gives BaseFriendFragment the friend-list URL; loading, rows, taps and highlighting are all
 * inherited unchanged.
 */
package qsbk.app.werewolf.ui.friend.select;

import qsbk.app.werewolf.ui.friend.BaseFriendFragment;
import qsbk.app.werewolf.utils.UrlConfig;

/**
 * Friends page of the invite picker.
 */
public class FriendSelectFragment extends BaseFriendFragment {

    @Override
    protected String getListUrl() {
        return UrlConfig.USER_FRIEND_LIST_NEW;
    }
}
