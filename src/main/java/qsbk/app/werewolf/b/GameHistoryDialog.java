/*
 * Lists the current user's past games. initView sets up a vertical RecyclerView whose adapter
 * reads mItems and builds one plain padded TextView per row. initData starts any countdown, then
 * requests the history for the account's user id; on success it refills mItems and notifies the
 * adapter. Tapping a row opens the detail screen for that game's room, passing along its exp and
 * game type.
 */
package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.a.HttpClient;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.ui.history.HistoryDetailActivity;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;

/**
 * The user's past games; a tap replays the picked game.
 */
public class GameHistoryDialog extends ClosableInfoDialog {
    /**
     * Written only in the HTTP success callback and read by the adapter. It is cleared before
     * refilling so a repeated response does not double the rows.
     */
    private final List<JSONObject> mItems = new ArrayList<>();
    private RecyclerView mRecyclerView;

    public GameHistoryDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_vote_result;
    }

    @Override
    public String getMessage() {
        return "历史战绩";
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_vote_result);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                int padding = qsbk.app.werewolf.utils.WerewolfUtils.dp2Int(10);
                view.setPadding(padding, padding, padding, padding);
                view.setTextColor(qsbk.app.werewolf.utils.WerewolfUtils.getColor(R.color.white));
                view.setBackgroundResource(R.drawable.bg_panel);
                // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                JSONObject item = mItems.get(position);
                // optInt yields 0 when exp is missing, and a zero value leaves the experience part
                // off the row; exp 15 appends it as +15.
                int exp = item.optInt("exp");
                ((TextView) holder.itemView).setText(item.optString("time") + "  " + GameUtils.getAreaName(item.optString("game_type"))
                        + "  " + GameUtils.getRoleName(item.optString("role")) + (exp != 0 ? "  经验+" + exp : ""));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind time
                        // because rows can move after a refresh. NO_POSITION (-1) fails the range
                        // check, so the click is ignored.
                        int pos = holder.getAdapterPosition();
                        if (pos >= 0 && pos < mItems.size()) {
                            JSONObject game = mItems.get(pos);
                            HistoryDetailActivity.launch(getContext(), game.optLong("room_id"), game.optInt("exp"), game.optString("game_type"));
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The user id is formatted into UrlConfig.HISTORY, so the endpoint is per user.
        HttpClient.getInstance().get(String.format(UrlConfig.HISTORY, AccountManager.getInstance().getUserId()), new WerewolfHttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A missing history array stops the loop at once (the loop condition checks for
                // null). The list stays empty, so the empty-history toast is shown.
                JSONArray array = response.optJSONArray("history");
                mItems.clear();
                for (int i = 0; array != null && i < array.length(); i++) {
                    mItems.add(array.optJSONObject(i));
                }
                if (mItems.isEmpty()) {
                    qsbk.app.werewolf.utils.ToastQueue.show("暂无历史战绩");
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }, "history");
    }
}
