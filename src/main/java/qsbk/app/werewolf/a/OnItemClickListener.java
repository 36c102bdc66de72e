package qsbk.app.werewolf.a;

import android.view.View;

/**
 * Row tap callback of the list adapters. position may be RecyclerView.NO_POSITION.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
