/*
 * Maps row positions to seat numbers for the left-hand seat column on top of the shared seat
 * adapter, and supplies that column's row layout.
 */
package qsbk.app.werewolf.a;

import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.ui.room.RoomFragment;

/**
 * Left seat column: seats 1 and up, top down.
 */
public class LeftPlayerAdapter extends PlayerAdapter {

    public LeftPlayerAdapter(RoomFragment fragment, List<Player> items, Map<Integer, Integer> voteMap) {
        super(fragment, items, voteMap);
    }

    @Override
    public int getSeat(int position) {
        // Seats are 1-based: position 0 is seat 1 and position 4 is seat 5.
        return position + 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_left_players;
    }
}
