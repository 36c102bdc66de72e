/*
 * Reuses the private-room seat adapter and changes only the two avatar overlays, swapping in the
 * team-up rings for ready and not-ready players. Empty and invite seats keep the parent's
 * drawables.
 */
package qsbk.app.werewolf.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.utils.ImageLoader;

/**
 * Team-up seats of a room-entry card: the private-room seat strip with the team-up rings.
 */
public class GroupMatchPlayerAdapter extends PrivateRoomPlayerAdapter {

    public GroupMatchPlayerAdapter(Context context, List<Player> items, Player me, int playerCount) {
        super(context, items, me, playerCount);
    }

    @Override
    protected Drawable getNotPreparedAvatarOverlayDrawable() {
        return ImageLoader.getInstance().getGroupMatchNotPreparedAvatarOverlayDrawable();
    }

    @Override
    protected Drawable getPreparedAvatarOverlayDrawable() {
        return ImageLoader.getInstance().getGroupMatchPreparedAvatarOverlayDrawable();
    }
}
