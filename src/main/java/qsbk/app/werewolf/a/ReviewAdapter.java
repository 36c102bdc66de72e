/*
 * Lists review entries as plain text rows made by RoomMessageAdapter.createTextHolder and binds
 * only each item's text. The fragment and the players map passed to the constructor are not
 * stored.
 */
package qsbk.app.werewolf.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.ReviewItem;
import qsbk.app.werewolf.ui.room.RoomFragment;

/**
 * End-of-game review: one text line per entry, replacing the live log.
 */
public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ReviewItem> mItems;

    public ReviewAdapter(RoomFragment fragment, List<ReviewItem> items, Map<Integer, Player> playersMap) {
        mItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RoomMessageAdapter.createTextHolder(parent);
    }

    /**
     * The cast holds because createTextHolder makes the TextView itself the item view.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(mItems.get(position).text);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
