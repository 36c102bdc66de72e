/*
 * Shows gift URLs as avatar-style images in a RecyclerView and keeps at most one chosen URL in
 * mSelected. A tap stores the tapped URL, rebinds every row so the selection ring moves, then
 * tells the listener the position. Callers read the choice through getSelectedGift and reset it
 * with clearSelectedGift. The selection is kept by URL value, not by position, so after
 * updateItems a URL that is still in the list stays ringed.
 */
package qsbk.app.werewolf.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.ui.room.RoomFragment;
import qsbk.app.werewolf.utils.ImageLoader;

/**
 * The black marketeer's gift picker: one image per gift URL, a single selection ringed. A tap
 * selects the gift, then calls the listener.
 */
public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;

        Holder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
        }
    }

    private final RoomFragment mFragment;
    private List<String> mItems;
    private String mSelected;
    private OnItemClickListener mListener;

    public GiftAdapter(RoomFragment fragment, List<String> items) {
        mFragment = fragment;
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Null until a gift is tapped, and null again after clearSelectedGift.
     */
    public String getSelectedGift() {
        return mSelected;
    }

    public void clearSelectedGift() {
        mSelected = null;
        notifyDataSetChanged();
    }

    public void updateItems(List<String> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the private-room seat row layout and reads only its avatar view.
        final Holder holder = new Holder(LayoutInflater.from(mFragment.getContext()).inflate(R.layout.item_private_room, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition can return NO_POSITION (-1) while an update is pending, and
                // the range check below drops such taps.
                int position = holder.getAdapterPosition();
                if (position >= 0 && position < mItems.size()) {
                    mSelected = mItems.get(position);
                    // A full rebind is needed because both the previously selected row and the
                    // newly selected row change their ring.
                    notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onItemClick(v, position);
                    }
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String url = mItems.get(position);
        // The ring is chosen by URL equality, so equal URLs in the list are all ringed at once;
        // url itself must be non-null for equals to be called.
        ImageLoader.getInstance().loadAvatar(holder.image, url, url.equals(mSelected)
                ? ImageLoader.getInstance().getAvatarSelectedOverlayDrawable() : ImageLoader.getInstance().getTransparentOverlayDrawable());
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }
}
