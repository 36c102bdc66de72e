/*
 * Shows the local player's role in a countdown dialog as an image plus a skill line and a target
 * line, with each line's leading label coloured. initUI reads the player from the hosting
 * RoomFragment and fills the view from local theme data. It then asks the server for the role's
 * skill and target text, and replaces the description when both come back non-empty. On dismiss,
 * while the avatar is visible and the countdown has time left, it hands the avatar's screen
 * rectangle to the fragment before closing.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.a.HttpClient;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.ui.room.RoomFragment;

public class RoleConfirmDialog extends BlackMarketeerGiftDialog {

    private TextView tvSkillTip;
    private TextView tvTargetTip;

    /**
     * Implemented by the hosting fragment to receive the avatar's global visible rectangle when
     * the dialog closes early.
     */
    public interface RoleConfirmListener {
        void roleConfirmDismiss(Rect from);
    }

    public RoleConfirmDialog(Fragment fragment) {
        super(fragment);
    }

    public RoleConfirmDialog(Context context, int theme) {
        super(context, theme);
    }


    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_role_confirm;
    }

    @Override
    protected void initView() {
        super.initView();
        tvSkillTip = (TextView) findViewById(R.id.skill_tip);
        tvTargetTip = (TextView) findViewById(R.id.target_tip);
    }

    @Override
    protected void initUI() {
        // The cast needs the hosting fragment to be a RoomFragment; any other fragment type throws
        // ClassCastException here.
        Player me = ((RoomFragment) mFragment).mPlayerMe;

        if (me != null) {
            ivAvatar.setImageResource(qsbk.app.werewolf.utils.ThemeUtils.getRoleDescResId(me.role));
            setRoleDesc(qsbk.app.werewolf.utils.ThemeUtils.getRoleDesc(me.role));
        } else {
            ivAvatar.setImageResource(0);
            tvSkillTip.setText("");
            tvTargetTip.setText("");
            return;
        }

        Map params = new HashMap<>();
        params.put("role", me.role);
        params.put("type", qsbk.app.werewolf.utils.ThemeUtils.getTheme());
        HttpClient.getInstance().get(qsbk.app.werewolf.utils.UrlConfig.PLAYER_ROLE, new qsbk.app.werewolf.utils.WerewolfHttpCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse response) {
                String skill = response.getSimpleDataStr("skill");
                String target = response.getSimpleDataStr("target");
                // The text is replaced only when both parts arrived, and it is rebuilt in the same
                // label layout that setRoleDesc splits on.
                if (!TextUtils.isEmpty(skill) && !TextUtils.isEmpty(target)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("技能：").append(skill).append("\n");
                    sb.append("目标：").append(target);
                    setRoleDesc(sb.toString());
                }
            }

            @Override
            public Map<String, String> getParams() {
                return params;
            }
        }, "player_role", true);
    }

    @Override
    public String getMessage() {
        return "你的身份";
    }

    /**
     * Needs roleDesc to contain "目标："; otherwise indexOf gives -1 and substring throws. For
     * "技能：查验\n目标：找狼" the target label is at 6, so the skill line is "技能：查验\n" and the target line
     * is "目标：找狼", each with its first 3 characters coloured.
     */
    private void setRoleDesc(String roleDesc) {
        Resources resources = qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources();

        // 技能
        String strTipSkill = "技能：";
        int roleSkillPos = 0;
        int roleSkillLEN = strTipSkill.length();
        // 目标
        String strTipTarget = "目标：";
        int roleTargetPos = roleDesc.indexOf(strTipTarget);
        int roleTargetLEN = strTipTarget.length();

        // 设置技能和目标提示语
        String skill = roleDesc.substring(roleSkillPos, roleTargetPos);
        String tips = roleDesc.substring(roleTargetPos, roleDesc.length());

        // 设置技能
        SpannableStringBuilder spanSkillTip = new SpannableStringBuilder(skill);
        spanSkillTip.setSpan(new ForegroundColorSpan(resources.getColor(R.color.role_desc)), roleSkillPos, roleSkillLEN, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvSkillTip.setText(spanSkillTip);

        // 设置目标
        SpannableStringBuilder spanTargetTip = new SpannableStringBuilder(tips);
        spanTargetTip.setSpan(new ForegroundColorSpan(resources.getColor(R.color.role_desc)), 0, roleTargetLEN, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvTargetTip.setText(spanTargetTip);
    }

    @Override
    public void dismiss() {
        // The callback fires only while the avatar shows and the countdown is above zero, so a
        // dismissal after time runs out skips it.
        if (ivAvatar.getVisibility() == View.VISIBLE && mCountDownMessage != null && mCountDownMessage.count > 0) {
            Rect from = new Rect();
            ivAvatar.getGlobalVisibleRect(from);
            if (mFragment instanceof RoleConfirmListener) {
                ((RoleConfirmListener) mFragment).roleConfirmDismiss(from);
            }
        }

        super.dismiss();
    }
}
