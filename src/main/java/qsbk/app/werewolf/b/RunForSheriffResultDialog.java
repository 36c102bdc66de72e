/*
 * Shows the outcome of the sheriff election. initData takes the countdown message as a
 * RunForSheriffVoteResultMessage and shows its result text. When someone ran, it uses the base
 * player display and shows the seat number and sheriff badge. Otherwise it loads a no-sheriff
 * picture into the avatar and hides both.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.RunForSheriffVoteResultMessage;

public class RunForSheriffResultDialog extends BasePlayerInfoDialog {

    protected ImageView ivSheriff;

    public RunForSheriffResultDialog(Fragment fragment) {
        super(fragment);
    }

    public RunForSheriffResultDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_base_player_info;
    }

    @Override
    protected void initView() {
        super.initView();
        ivSheriff = (ImageView) findViewById(R.id.iv_sheriff);
    }

    @Override
    protected void initData() {
        // Requires setCountDown to have been given a RunForSheriffVoteResultMessage; any other
        // type throws ClassCastException.
        RunForSheriffVoteResultMessage message = (RunForSheriffVoteResultMessage) mCountDownMessage;
        tvText.setText(message.getResult());
        if (message.isRunForResult()) {
            super.initData();// 有人竞选
            tvNumber.setVisibility(View.VISIBLE);
            ivSheriff.setVisibility(View.VISIBLE);
        } else {
            String uri = qsbk.app.werewolf.utils.ImageLoader.getResPath(R.drawable.room_no_sheriff).toString();
            SimpleDraweeView draweeView = (SimpleDraweeView) ivAvatar;
            GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
            // Dropping the backdrop and circular rounding lets the placeholder picture draw square
            // and uncropped in the avatar view.
            if (hierarchy != null) {
                hierarchy.setBackgroundImage(null);
                hierarchy.setRoundingParams(new RoundingParams().setRoundAsCircle(false));
            }
            qsbk.app.werewolf.utils.ImageLoader.getInstance().loadImage(draweeView, uri, null, 300, ScalingUtils.ScaleType.CENTER_INSIDE);

            tvNumber.setVisibility(View.GONE);
            ivSheriff.setVisibility(View.GONE);
        }
    }

    @Override
    public String getMessage() {
        return "竞选结果";
    }

}
