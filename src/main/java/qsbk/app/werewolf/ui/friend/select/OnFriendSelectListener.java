package qsbk.app.werewolf.ui.friend.select;

import qsbk.app.werewolf.model.WUser;

/**
 * A row of a friend list was tapped.
 */
public interface OnFriendSelectListener {
    void onFriendSelect(WUser friend);
}
