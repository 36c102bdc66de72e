/*
 * Shows the result of a tied sheriff vote in its own layout. initData lets LastNightDeadDialog
 * fill the dialog first, then writes the message's result text into tv_text. getPlayerNumbers
 * hands the base class the message's result list.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.RunForSheriffVoteResultMessage;

/**
 * Sheriff-vote draw dialog. mCountDownMessage must be a RunForSheriffVoteResultMessage, or both
 * casts below fail.
 */
public class RunForSheriffDrawDialog extends LastNightDeadDialog {

    protected TextView tvText;

    public RunForSheriffDrawDialog(Fragment fragment) {
        super(fragment);
    }

    public RunForSheriffDrawDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_run_for_sheriff_vote_draw;
    }

    @Override
    protected void initView() {
        super.initView();
        // Looked up after super.initView(), so the base views are set before this one; tv_text
        // must exist in dialog_run_for_sheriff_vote_draw.
        tvText = (TextView) findViewById(R.id.tv_text);
    }

    @Override
    protected void initData() {
        super.initData();
        // The cast runs after super.initData(), so a message of another type throws only once the
        // base data is filled in.
        RunForSheriffVoteResultMessage message = (RunForSheriffVoteResultMessage) mCountDownMessage;
        tvText.setText(message.getResult());
    }

    @Override
    public String getMessage() {
        return "竞选结果";
    }

    @Override
    protected List<Integer> getPlayerNumbers() {
        // The players listed are those in the message's result list.
        return ((RunForSheriffVoteResultMessage) mCountDownMessage).result;
    }
}
