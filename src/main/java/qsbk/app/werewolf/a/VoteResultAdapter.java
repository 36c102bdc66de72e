/*
 * Turns a list of single-entry maps into rows: each map's key is the voted seat and its value is
 * the list of seats that voted for it. Rows are built in code from the fragment's context. A seat
 * 0 row hides the avatar and shows the voters followed by a fixed suffix. Any other row shows the
 * voted player's avatar, found by seat in mPlayers, then the seat number and the voters.
 */
package qsbk.app.werewolf.a;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.utils.ImageLoader;

/**
 * Vote result rows: the voted seat's avatar and the seats that voted for it. Seat 0 collects those
 * who did not vote.
 */
public class VoteResultAdapter extends RecyclerView.Adapter<VoteResultAdapter.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView text;

        Holder(View itemView, SimpleDraweeView avatar, TextView text) {
            super(itemView);
            this.avatar = avatar;
            this.text = text;
        }
    }

    private final Fragment mFragment;
    private final Map<Integer, Player> mPlayers;
    /**
     * Each map is read by its first key only, so it should hold exactly one entry.
     */
    private final List<HashMap<Integer, List<Integer>>> mResults;

    public VoteResultAdapter(Fragment fragment, Map<Integer, Player> players, List<HashMap<Integer, List<Integer>>> results) {
        mFragment = fragment;
        mPlayers = players;
        mResults = results;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(mFragment.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = qsbk.app.werewolf.utils.WerewolfUtils.dp2Int(4);
        row.setPadding(padding, padding, padding, padding);
        SimpleDraweeView avatar = new SimpleDraweeView(mFragment.getContext());
        int size = qsbk.app.werewolf.utils.WerewolfUtils.dp2Int(40);
        row.addView(avatar, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(mFragment.getContext());
        text.setTextColor(qsbk.app.werewolf.utils.WerewolfUtils.getColor(R.color.white));
        text.setPadding(qsbk.app.werewolf.utils.WerewolfUtils.dp2Int(8), 0, 0, 0);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return new Holder(row, avatar, text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Map<Integer, List<Integer>> result = mResults.get(position);
        // Only the first key is used, so extra keys are ignored and an empty map throws
        // NoSuchElementException.
        int number = result.keySet().iterator().next();
        String voters = qsbk.app.werewolf.utils.WerewolfUtils.formatPlayers(result.get(number));
        if (number == 0) {
            // Visibility is set in both branches because a recycled row may last have been bound
            // by the other branch.
            holder.avatar.setVisibility(View.GONE);
            holder.text.setText(voters + "弃票");
        } else {
            Player player = mPlayers.get(number);
            holder.avatar.setVisibility(View.VISIBLE);
            // A seat missing from mPlayers is loaded with an empty URI instead of dereferencing
            // null.
            ImageLoader.getInstance().loadAvatar(holder.avatar, player != null ? player.getUserAvatar() : "", ImageLoader.getInstance().getSmallAvatarOverlayDrawable());
            // For example, seat 5 voted for by seats 2 and 7 shows "5号  ←  " followed by
            // formatPlayers of [2, 7].
            holder.text.setText(number + "号  ←  " + voters);
        }
    }

    @Override
    public int getItemCount() {
        return mResults.size();
    }
}
