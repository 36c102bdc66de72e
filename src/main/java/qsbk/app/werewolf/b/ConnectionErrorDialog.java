/*
 * A connection-error dialog with a retry button. It shows the given text, or a default one when
 * that text is null or empty. The back key is consumed, so only the button closes the dialog. The
 * button dismisses first and then passes mButton to the listener.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

public class ConnectionErrorDialog extends BaseErrorDialog {

    private String message;
    private View.OnClickListener mListener;

    public ConnectionErrorDialog(Context context, View.OnClickListener listener) {
        this(context, null, listener);
    }

    public ConnectionErrorDialog(Context context, String msg, View.OnClickListener listener) {
        super(context);
        message = msg;
        mListener = listener;
    }

    @Override
    public String getMessage() {
        return "连接错误";
    }

    @Override
    protected void initView() {
        super.initView();
        tvContent.setTextColor(Color.parseColor("#833E22"));
        tvContent.setTextSize(14);
        mButton.setText("重试");
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // This returns true for back events with no repeat, which covers a single press
                // and its release, so back does not close the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
    }

    @Override
    protected void initData() {
        // message comes from the constructor; null or empty falls back to the default text.
        if (TextUtils.isEmpty(message)) {
            message = "无法连接服务器。请检查您的网络连接再次重试。";
        }
        tvContent.setText(message);
    }

    @Override
    protected void onConfirmBtnClicked() {
        // super dismisses before the listener runs, so the dialog is already gone when the retry
        // code starts.
        super.onConfirmBtnClicked();
        if (mListener != null) {
            mListener.onClick(mButton);
        }
    }
}
