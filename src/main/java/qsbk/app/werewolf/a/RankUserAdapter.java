/*
 * Builds each rank row in code as a horizontal LinearLayout. A row holds a fixed-width place
 * column, a 40dp avatar, a name that takes the remaining width, and a cup count with a cup icon.
 * The place comes from the row position, not from RankInfo, so the list must arrive already
 * sorted. mShowUpDown only decides whether the first three places are tinted yellow.
 */
package qsbk.app.werewolf.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.RankInfo;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ImageLoader;
import qsbk.app.werewolf.utils.WerewolfUtils;

/**
 * Rank list: place, avatar, name and cups per row; a tap reports the row's layout position.
 */
public class RankUserAdapter extends RecyclerView.Adapter<RankUserAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        TextView tvRank;
        SimpleDraweeView avatar;
        TextView tvName;
        TextView tvCup;

        Holder(View itemView, TextView tvRank, SimpleDraweeView avatar, TextView tvName, TextView tvCup) {
            super(itemView);
            this.tvRank = tvRank;
            this.avatar = avatar;
            this.tvName = tvName;
            this.tvCup = tvCup;
        }
    }

    private final Context mContext;
    private final List<RankInfo> mItems;
    private final OnItemClickListener mListener;
    /**
     * Defaults to true. setShowUpDown does not call notifyDataSetChanged, so a change shows only
     * on rows bound afterwards.
     */
    private boolean mShowUpDown = true;

    public RankUserAdapter(Context context, List<RankInfo> items, OnItemClickListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    /**
     * False for a past period, whose places no longer move.
     */
    public void setShowUpDown(boolean showUpDown) {
        mShowUpDown = showUpDown;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(mContext);
        // Every row has a fixed 56dp height, with its children centred vertically.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WerewolfUtils.dp2Int(56)));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(WerewolfUtils.dp2Int(8), 0, WerewolfUtils.dp2Int(8), 0);
        TextView tvRank = newText(Gravity.CENTER);
        row.addView(tvRank, new LinearLayout.LayoutParams(WerewolfUtils.dp2Int(36), ViewGroup.LayoutParams.WRAP_CONTENT));
        SimpleDraweeView avatar = new SimpleDraweeView(mContext);
        row.addView(avatar, new LinearLayout.LayoutParams(WerewolfUtils.dp2Int(40), WerewolfUtils.dp2Int(40)));
        TextView tvName = newText(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvName.setPadding(WerewolfUtils.dp2Int(8), 0, WerewolfUtils.dp2Int(8), 0);
        tvName.setSingleLine(true);
        // Zero width with weight 1 lets the name absorb all leftover width, and single-line mode
        // keeps a long name from pushing the cup count out of the row.
        row.addView(tvName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView tvCup = newText(Gravity.CENTER_VERTICAL);
        tvCup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cup, 0, 0, 0);
        row.addView(tvCup, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final Holder holder = new Holder(row, tvRank, avatar, tvName, tvCup);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reports the layout position, which can differ from the adapter position
                    // while updates are still pending.
                    mListener.onItemClick(v, holder.getLayoutPosition());
                }
            }
        });
        return holder;
    }

    private TextView newText(int gravity) {
        TextView view = new TextView(mContext);
        view.setTextColor(WerewolfUtils.getColor(R.color.white));
        view.setTypeface(FontUtils.getMFTongXinFont());
        view.setGravity(gravity);
        return view;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RankInfo info = mItems.get(position);
        // Places are 1-based, so position 0 prints "1".
        holder.tvRank.setText(String.valueOf(position + 1));
        // With mShowUpDown true, positions 0 to 2 (places 1 to 3) are yellow; otherwise every
        // place is white. The colour is set on each bind because rows are recycled.
        holder.tvRank.setTextColor(WerewolfUtils.getColor(mShowUpDown && position < 3 ? R.color.yellow : R.color.white));
        ImageLoader.getInstance().loadAvatar(holder.avatar, info.avatar, ImageLoader.getInstance().getSmallAvatarOverlayDrawable());
        holder.tvName.setText(info.name);
        holder.tvCup.setText(String.valueOf(info.cup));
    }

    @Override
    public int getItemCount() {
        // Counts the list as given; this adapter has no null check.
        return mItems.size();
    }
}
