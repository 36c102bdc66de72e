/*
 * Binds a list of Game entries into RecyclerView rows, each showing up to five player avatars and
 * an icon for the game's area, and reports row clicks to an OnItemClickListener.
 * onCreateViewHolder inflates game_item and passes the listener to each GameViewHolder, which
 * gathers its five avatar views into a list in slot order. onBindViewHolder then fills that list
 * from the game at the given position. The adapter keeps the caller's list as given, so item count
 * and binding follow whatever that list holds.
 */
package qsbk.app.werewolf.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Game;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.ImageLoader;
import qsbk.app.werewolf.utils.WerewolfUtils;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {

    /**
     * Caller's list, read by position in onBindViewHolder; getItemCount returns its size.
     */
    private List<Game> games;
    private Context mContext;

    private OnItemClickListener mOnItemClickedListener;

    public GameAdapter(Context context, List<Game> games, OnItemClickListener onItemClickedListener){

        this.mContext = context;

        this.games = games;
        this.mOnItemClickedListener = onItemClickedListener;
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.game_item, viewGroup, false);
        return new GameViewHolder(view, mOnItemClickedListener);
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        Game game = games.get(position);

        if(game.avatars != null){
            // Avatars are paired by index and loading stops at the shorter list, so a game with 7
            // avatar URLs fills the 5 slots and a game with 2 fills only slots 0 and 1.
            for(int i = 0 ; i < game.avatars.size() && i < holder.avatars.size() ; i++){
                ImageLoader.getInstance().loadAvatar(holder.avatars.get(i), game.avatars.get(i), ImageLoader.getInstance().getFriendOverlayDrawable(), WerewolfUtils.getDrawable(R.drawable.ic_avatar_default), true, 0);
            }
        }
        // Slots that are not loaded are hidden, so a recycled row shows no avatar of the game it
        // showed before.
        for(int i = 0 ; i < holder.avatars.size() ; i++){
            holder.avatars.get(i).setVisibility(game.avatars != null && i < game.avatars.size() ? View.VISIBLE : View.INVISIBLE);
        }
        // Checks run in order and the first match wins, so a happy6 or happy9 area gets the happy
        // icon even if a later check would also match; an area matching none gets the unknown
        // icon.
        if(GameUtils.isHappy6Area(game.area) || GameUtils.isHappy9Area(game.area)) {
            holder.areaSign.setImageResource(R.drawable.ic_game_area_happy);
        } else if(GameUtils.isHappyArea(game.area) || GameUtils.isStandardArea(game.area)) {
            holder.areaSign.setImageResource(R.drawable.ic_game_area_standard);
        } else if(GameUtils.isRankingArea(game.area)) {
            holder.areaSign.setImageResource(R.drawable.ic_game_area_ranking);
        } else if(GameUtils.isPrivateArea(game.area)) {
            holder.areaSign.setImageResource(R.drawable.ic_game_area_private);
        } else {
            holder.areaSign.setImageResource(R.drawable.ic_game_area_unknown);
        }
    }

    @Override
    public int getItemCount(){
        return games.size();
    }

    public static class GameViewHolder extends RecyclerView.ViewHolder {

        // 游戏赛区标记
        public ImageView areaSign;

        // 游戏玩家头像
        public SimpleDraweeView avatar1, avatar2, avatar3, avatar4, avatar5;
        /**
         * Index i here pairs with index i in a game's avatar list.
         */
        public List<SimpleDraweeView> avatars;

        // 可观战标记
        public ImageView watchSign;

        public GameViewHolder(View view, final OnItemClickListener listener){
            super(view);

            areaSign = (ImageView) view.findViewById(R.id.game_area_sign);

            avatar1 = (SimpleDraweeView) view.findViewById(R.id.avatar1);
            avatar2 = (SimpleDraweeView) view.findViewById(R.id.avatar2);
            avatar3 = (SimpleDraweeView) view.findViewById(R.id.avatar3);
            avatar4 = (SimpleDraweeView) view.findViewById(R.id.avatar4);
            avatar5 = (SimpleDraweeView) view.findViewById(R.id.avatar5);
            watchSign = (ImageView) view.findViewById(R.id.watch_sign);

            avatars = new ArrayList<>();
            avatars.add(avatar1);
            avatars.add(avatar2);
            avatars.add(avatar3);
            avatars.add(avatar4);
            avatars.add(avatar5);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it is the row's current
                    // place in the layout rather than the one it was bound at.
                    if(listener != null) listener.onItemClick(v, GameViewHolder.this.getLayoutPosition());
                }
            });
        }
    }
}
