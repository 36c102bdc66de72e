package qsbk.app.werewolf.a;

import android.content.Context;

import java.util.List;

import qsbk.app.werewolf.model.RankInfo;

/**
 * The top three of a rank list, in the rows of the full list.
 */
public class RankSimpleUserAdapter extends RankUserAdapter {

    public RankSimpleUserAdapter(Context context, List<RankInfo> items, OnItemClickListener listener) {
        super(context, items, listener);
    }
}
