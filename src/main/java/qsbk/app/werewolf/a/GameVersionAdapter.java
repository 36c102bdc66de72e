/*
 * Builds one ViewPager card per GameVersion entirely in code, without inflating a layout. Each
 * card is a centred TextView showing the version title and either a player count or a placeholder
 * line. A card is added to the container when its page is created and removed when it is
 * destroyed. The card view itself is the page key, so isViewFromObject compares by identity. A tap
 * passes the page's position to the optional listener.
 */
package qsbk.app.werewolf.a;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.GameVersion;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.WerewolfUtils;

/**
 * One card per game version of a private room: its title and player count.
 */
public class GameVersionAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<GameVersion> mItems;
    private final OnItemClickListener mListener;

    public GameVersionAdapter(Context context, List<GameVersion> items, OnItemClickListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager stays empty instead of failing.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        GameVersion version = mItems.get(position);
        TextView card = new TextView(mContext);
        card.setBackgroundResource(R.drawable.bg_panel);
        card.setGravity(Gravity.CENTER);
        card.setTextColor(WerewolfUtils.getColor(R.color.white));
        card.setTextSize(18);
        card.setTypeface(FontUtils.getMFTongXinFont());
        // Two lines: the title, then either the count followed by the 人局 suffix or the fixed
        // placeholder for an unknown version. For example, a count of 9 gives "9人局" on the second
        // line.
        card.setText(version.title + "\n" + (version.isUnkownVersion() ? "敬请期待" : version.count + "人局"));
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // position is the index captured in instantiateItem, so it stays fixed for
                    // this card's whole life.
                    mListener.onItemClick(v, position);
                }
            }
        });
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view object that instantiateItem returned as the page key.
        container.removeView((View) object);
    }
}
