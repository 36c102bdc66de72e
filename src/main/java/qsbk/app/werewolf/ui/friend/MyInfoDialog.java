package qsbk.app.werewolf.ui.friend;

import android.app.Activity;
import android.content.Context;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.UserInfoDialog;
import qsbk.app.werewolf.model.WUser;

/**
 * The logged-in user's own profile dialog, opened from the home header; tells the header when it
 * closes.
 */
public class MyInfoDialog extends UserInfoDialog {
    private OnUserInfoCloseListener mOnUserInfoCloseListener;

    public MyInfoDialog(Context context, WUser user) {
        super(context, user, R.style.SimpleDialog_Fullscreen);
    }

    public void setOnUserInfoCloseListener(OnUserInfoCloseListener listener) {
        mOnUserInfoCloseListener = listener;
    }

    /**
     * The user passed back is null: the header then rereads the stored user, which an edit has
     * updated.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mOnUserInfoCloseListener != null) {
            mOnUserInfoCloseListener.onInfoDialogClose(Activity.RESULT_OK, null);
        }
    }

    public interface OnUserInfoCloseListener {
        void onInfoDialogClose(int resultCode, WUser user);
    }
}
