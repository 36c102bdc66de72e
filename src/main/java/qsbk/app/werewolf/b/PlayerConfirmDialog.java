/*
 * Adds cancel and confirm buttons to the player info dialog: initView sets up the base views, then
 * finds both buttons, gives them the same font and routes their taps to onCancelBtnClicked and
 * onConfirmBtnClicked, which subclasses override.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.FontUtils;

/**
 * One-seat dialog with a cancel and a confirm button (btn_cancel, btn_vote).
 */
public abstract class PlayerConfirmDialog extends BasePlayerInfoDialog {
    /**
     * Protected so subclasses can change the buttons, as SeerCheckResultDialog hides btnCancel.
     */
    protected Button btnCancel;
    protected Button btnVote;

    public PlayerConfirmDialog(Fragment fragment) {
        super(fragment);
    }

    public PlayerConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initView() {
        super.initView();
        // The subclass layout must contain btn_cancel and btn_vote; otherwise findViewById returns
        // null and setTypeface throws.
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setTypeface(FontUtils.getMFTongXinFont());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelBtnClicked();
            }
        });
        btnVote = (Button) findViewById(R.id.btn_vote);
        btnVote.setTypeface(FontUtils.getMFTongXinFont());
        btnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmBtnClicked();
            }
        });
    }
}
