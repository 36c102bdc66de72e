/*
 * Draws one avatar per seat of a matched game. The row count comes from the seat count, not from
 * the list size. Each bind picks one of three looks: the empty-seat icon, a ready avatar or an
 * unready avatar. setData replaces the list, the ready map and the count together, then redraws
 * every row.
 */
package qsbk.app.werewolf.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.ui.room.MatchFragment;
import qsbk.app.werewolf.utils.ImageLoader;

/**
 * Seats of a found match. Seat i is list index i - 1 (null while empty); a seat is ready when the
 * ready map holds its number or its user id.
 */
public class MatchPlayerAdapter extends RecyclerView.Adapter<MatchPlayerAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;

        Holder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
        }
    }

    private final MatchFragment mFragment;
    private List<Player> mPlayers;
    private Map<Long, Boolean> mReadyMap;
    private int mPlayerCount;

    public MatchPlayerAdapter(MatchFragment fragment, List<Player> players, Map<Long, Boolean> readyMap, int playerCount) {
        mFragment = fragment;
        mPlayers = players;
        mReadyMap = readyMap;
        mPlayerCount = playerCount;
    }

    public void setData(List<Player> players, Map<Long, Boolean> readyMap, int playerCount) {
        mPlayers = players;
        mReadyMap = readyMap;
        mPlayerCount = playerCount;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mFragment.getContext()).inflate(R.layout.item_private_room, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Positions past the end of the list bind as empty seats, so a short list still fills
        // mPlayerCount rows.
        Player player = position < mPlayers.size() ? mPlayers.get(position) : null;
        if (player == null) {
            ImageLoader.getInstance().loadAvatar(holder.avatar, "", ImageLoader.getInstance().getTransparentOverlayDrawable(), R.drawable.ic_private_room_empty);
        } else if (mReadyMap.containsKey((long) player.number) || mReadyMap.containsKey(player.getUserId())) {
            ImageLoader.getInstance().loadMatchAvatar(holder.avatar, player.getUserAvatar());
        } else {
            ImageLoader.getInstance().loadMatchUnreadyAvatar(holder.avatar, player.getUserAvatar());
        }
    }

    @Override
    public int getItemCount() {
        // Taken from the seat count, which may be larger than the list.
        return mPlayerCount;
    }
}
