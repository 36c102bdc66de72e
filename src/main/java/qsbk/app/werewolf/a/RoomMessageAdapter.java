/*
 * Renders the room log as single TextView rows created in code, with no layout file.
 * createTextHolder is static and package-visible, so ReviewAdapter builds identical rows. Each
 * bind joins the title and the message when a title exists.
 */
package qsbk.app.werewolf.a;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.ReviewSingleMessage;
import qsbk.app.werewolf.ui.room.RoomFragment;
import qsbk.app.werewolf.utils.WerewolfUtils;

/**
 * Live game log of the room: one line per entry, its title before the text.
 */
public class RoomMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ReviewSingleMessage> mItems;

    public RoomMessageAdapter(RoomFragment fragment, List<ReviewSingleMessage> items) {
        mItems = items;
    }

    /**
     * A plain text row, shared with the end-of-game review.
     */
    static RecyclerView.ViewHolder createTextHolder(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setPadding(WerewolfUtils.dp2Int(6), WerewolfUtils.dp2Int(3), WerewolfUtils.dp2Int(6), WerewolfUtils.dp2Int(3));
        view.setTextColor(WerewolfUtils.getColor(R.color.white));
        view.setTextSize(12);
        // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTextHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null or empty title shows only msg; otherwise two spaces separate the two, so title
        // "A" and msg "B" give "A  B".
        ReviewSingleMessage item = mItems.get(position);
        ((TextView) holder.itemView).setText(TextUtils.isEmpty(item.title) ? item.msg : item.title + "  " + item.msg);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
