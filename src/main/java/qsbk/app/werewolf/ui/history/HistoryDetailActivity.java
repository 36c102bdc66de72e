/*
 * Carries a room id, exp and area from launch through intent extras into a single
 * HistoryDetailFragment, shown without status or navigation bars. launch and initData must use the
 * same extra keys. Missing extras fall back to 0 for the numbers and null for the area.
 */
package qsbk.app.werewolf.ui.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.R;

/**
 * Hosts the replay of one finished game.
 */
public class HistoryDetailActivity extends BaseActivity {

    public static void launch(Context context, long roomId, int exp, String area) {
        Intent intent = new Intent(context, HistoryDetailActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("exp", exp);
        intent.putExtra("area", area);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        // Reuses the room layout, which must provide R.id.container for the fragment.
        return R.layout.activity_room;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // replace leaves at most one fragment in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, HistoryDetailFragment.newInstance(intent.getLongExtra("roomId", 0), intent.getIntExtra("exp", 0), intent.getStringExtra("area")))
                .commit();
    }

    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    @Override
    protected boolean isNeedHideNavigationBar() {
        return true;
    }
}
