/*
 * Sets up a centred, clickable hint bar whose default text is added only when the layout gives it
 * no child; show and hide just switch between VISIBLE and GONE.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "network is poor" hint bar.
 */
public class NetworkStatusView extends LinearLayout {

    public NetworkStatusView(Context context) {
        this(context, null);
    }

    public NetworkStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // A clickable view takes the touches on it, so they do not reach views beneath the bar.
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) {
            TextView text = new TextView(getContext());
            text.setText("当前网络不稳定，正在重连...");
            text.setTextColor(0xFFFFFFFF);
            addView(text);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
