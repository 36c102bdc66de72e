/*
 * Builds a horizontal banner of message text and two text buttons. setData stores the invitation
 * and shows its message, and setInviteClickListener can take over the button actions. Either
 * button first hides the banner. Ignore is then only forwarded to a listener. Accept goes to the
 * listener if one is set; otherwise it uses the stored invitation to open the entry screen for a
 * group invite, or the room when the context is an Activity.
 */
package qsbk.app.werewolf.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.werewolf.model.InviteContent;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.ui.room.RoomEntryActivity;
import qsbk.app.werewolf.utils.GameUtils;

/**
 * The invite banner: the invitation text with ignore and accept buttons. Both hide the banner.
 * Without a listener, accepting opens the group screen or the room of the invitation.
 */
public class InviteView extends LinearLayout {

    private final TextView mMessage;
    private InviteContent mContent;
    private OnInviteClickListener mListener;

    public InviteView(Context context) {
        this(context, null);
    }

    public InviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // A background set in the layout XML is kept; only a view without one gets the default
        // colour.
        if (getBackground() == null) {
            setBackgroundColor(0xEE23232E);
        }
        // 12 dp in pixels, e.g. 36 px at density 3.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        mMessage = new TextView(context);
        mMessage.setTextColor(0xFFFFFFFF);
        // Zero width with weight 1 gives the message all the room the two buttons leave.
        addView(mMessage, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(button("忽略", false));
        addView(button("加入", true));
    }

    private TextView button(String label, final boolean confirm) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextColor(confirm ? 0xFFFFC107 : 0xFFFFFFFF);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding comes before any action, so the banner goes away even with no listener or
                // no invitation set.
                setVisibility(GONE);
                if (confirm) {
                    onConfirm();
                } else if (mListener != null) {
                    mListener.onIgnoreClick();
                }
            }
        });
        return button;
    }

    private void onConfirm() {
        if (mListener != null) {
            mListener.onConfirmClick();
        } else if (mContent != null) {
            if (mContent.isGroupInvite) {
                RoomEntryActivity.launch(getContext(), mContent.content_id, mContent.game_type);
            } else if (getContext() instanceof Activity) {
                RoomActivity.launch((Activity) getContext(), mContent.game_type,
                        GameUtils.getAreaName(mContent.game_type), mContent.content_id, 0);
            }
        }
    }

    public void setData(InviteContent content) {
        mContent = content;
        // Null clears the message rather than leaving the previous text.
        mMessage.setText(content != null ? content.getMessage() : "");
    }

    public void setInviteClickListener(OnInviteClickListener listener) {
        mListener = listener;
    }

    public interface OnInviteClickListener {
        void onIgnoreClick();

        void onConfirmClick();
    }
}
