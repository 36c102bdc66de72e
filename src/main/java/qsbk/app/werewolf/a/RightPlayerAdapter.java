package qsbk.app.werewolf.a;

import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.ui.room.RoomFragment;

/**
 * Right seat column: the last seat on top, counting down.
 */
public class RightPlayerAdapter extends PlayerAdapter {

    public RightPlayerAdapter(RoomFragment fragment, List<Player> items, Map<Integer, Integer> voteMap) {
        super(fragment, items, voteMap);
    }

    @Override
    public int getSeat(int position) {
        return mFragment.mPlayerCount - position;
    }
}
