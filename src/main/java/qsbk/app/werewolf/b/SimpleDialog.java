/*
 * Generic confirm dialog set up by chained calls to title, message, positiveAction and
 * negativeAction before initData reads the stored strings. A button whose text is empty stays
 * hidden. Both buttons only dismiss by default, and subclasses override onPositiveActionClicked or
 * onNegativeActionClicked to act. Back-key events are consumed, so back does not close the dialog.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.FontUtils;

public class SimpleDialog extends BaseInfoConfirmDialog {

    protected TextView tvText;
    protected Button btnNegative;
    protected Button btnPositive;

    private String positiveButtonText;
    private String negativeButtonText;
    private String title;
    private String message;

    public SimpleDialog(Context context) {
        super(context);
    }


    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_simple;
    }

    @Override
    public String getMessage() {
        // The title falls back to a fixed default when none was set.
        return TextUtils.isEmpty(title) ? "提示" : title;
    }

    @Override
    protected void initView() {
        super.initView();
        tvText = (TextView) findViewById(R.id.tv_text);
        btnNegative = (Button) findViewById(R.id.btn_cancel);
        btnNegative.setTypeface(FontUtils.getMFTongXinFont());
        // The positive button uses the layout's btn_vote id.
        btnPositive = (Button) findViewById(R.id.btn_vote);
        btnPositive.setTypeface(FontUtils.getMFTongXinFont());

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeActionClicked(SimpleDialog.this);
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveActionClicked(SimpleDialog.this);
            }
        });

        // Returns true, consuming the event, for back-key events with a repeat count of 0. Other
        // keys keep their default handling.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //屏蔽返回键
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
    }

    @Override
    protected void initData() {
        // A message that was never set leaves the text empty.
        tvText.setText(message);
        if (!TextUtils.isEmpty(positiveButtonText)) {
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setText(positiveButtonText);
        } else {
            btnPositive.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(negativeButtonText)) {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(negativeButtonText);
        } else {
            btnNegative.setVisibility(View.GONE);
        }

    }

    /**
     * Each setter stores its value and returns this, so calls can be chained. The values take
     * effect only when initData runs.
     */
    public SimpleDialog message(String msg) {
        message = msg;
        return this;
    }

    public SimpleDialog title(String title) {
        this.title = title;
        return this;
    }

    public SimpleDialog positiveAction(String text) {
        positiveButtonText = text;
        return this;
    }

    public SimpleDialog negativeAction(String text) {
        negativeButtonText = text;
        return this;
    }

    public void onNegativeActionClicked(SimpleDialog dialog) {
        dialog.dismiss();
    }

    public void onPositiveActionClicked(SimpleDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //多行时左对齐，单行时居中
        if (hasFocus) {
            // The line count is known only after layout, so alignment is decided when the window
            // gains focus. For example, a two-line message is left-aligned and a one-line message
            // is centered.
            if (tvText.getLineCount() > 1) {
                tvText.setGravity(Gravity.LEFT);
            } else {
                tvText.setGravity(Gravity.CENTER);
            }
        }
    }
}
