/*
 * One-button error dialog built on the info dialog. initView hides the cancel button and turns the
 * vote button into the confirm button, then initData shows the text of the ErrorMessage. A click
 * goes through onConfirmBtnClicked, which dismisses unless a subclass adds more.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.ErrorMessage;
import qsbk.app.werewolf.utils.FontUtils;

/**
 * Error dialog: the text of the ErrorMessage given to setCountDown and one confirm button.
 */
public class BaseErrorDialog extends BaseInfoConfirmDialog {
    protected TextView tvContent;
    protected Button mButton;

    public BaseErrorDialog(Context context) {
        super(context);
    }

    public BaseErrorDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_simple;
    }

    @Override
    public String getMessage() {
        return "提示";
    }

    @Override
    protected void initView() {
        super.initView();
        tvContent = (TextView) findViewById(R.id.tv_text);
        // dialog_simple holds two buttons, and hiding cancel leaves btn_vote as the only action.
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        mButton = (Button) findViewById(R.id.btn_vote);
        mButton.setTypeface(FontUtils.getMFTongXinFont());
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmBtnClicked();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The cast requires setCountDown to have been given an ErrorMessage before show(), since a
        // null or different message type fails here.
        tvContent.setText(((ErrorMessage) mCountDownMessage).message);
    }
}
