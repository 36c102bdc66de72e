/*
 * A dialog for reporting a user. Four reasons, each an icon with a label, act as a single choice
 * held in the icons' selected state, plus an optional free-text description. Confirm maps the
 * chosen icon to a type from 1 to 4, or shows a toast and stays open when none is chosen. It then
 * posts uid, type and desc to the report URL and dismisses at once, without waiting for the reply.
 * A toast follows on success. isInGame decides whether the immersive navigation bar is used.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.a.HttpClient;
import qsbk.app.werewolf.R;

public class ReportDialog extends BaseInfoConfirmDialog {

    /**
     * Filled in initView. getReportType maps icons by view id, not by their index in this list.
     */
    private List<ImageView> imageViewList = new ArrayList<>();

    private EditText description;

    private Button btnCancel, btnConfirm;

    /**
     * The reported user's id, sent as the uid parameter.
     */
    private long userId;

    private boolean isInGame;

    public ReportDialog(Fragment fragment, long userId,boolean isInGame) {
        super(fragment);
        this.userId = userId;
        this.isInGame = isInGame;
    }

    public ReportDialog(Context context, long userId, boolean isInGame) {
        super(context);
        this.userId = userId;
        this.isInGame = isInGame;
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_report;
    }

    @Override
    protected void initView() {
        super.initView();
        imageViewList.add((ImageView) findViewById(R.id.report_offline_iv));
        imageViewList.add((ImageView) findViewById(R.id.report_cheat_iv));
        imageViewList.add((ImageView) findViewById(R.id.report_abuse_iv));
        imageViewList.add((ImageView) findViewById(R.id.report_violence_iv));
        description = (EditText) findViewById(R.id.et_desc);

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setBackgroundResource(R.drawable.bg_btn_blue);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelBtnClicked();
            }
        });
        // Confirm reuses the layout's btn_vote button.
        btnConfirm = (Button) findViewById(R.id.btn_vote);
        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        btnConfirm.setText("确认");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmBtnClicked();
            }
        });
        // Tapping an icon selects it and deselects all the others by comparing view ids, so at
        // most one icon stays selected.
        for (final ImageView iv : imageViewList) {
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (ImageView i : imageViewList) {
                        if (i.getId() != v.getId()) {
                            i.setSelected(false);
                        } else {
                            i.setSelected(true);
                        }
                    }
                }
            });
        }

        // Each label mirrors its icon: it clears every selection, then selects the matching icon.
        findViewById(R.id.report_offline_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelect();
                findViewById(R.id.report_offline_iv).setSelected(true);
            }
        });
        findViewById(R.id.report_cheat_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelect();
                findViewById(R.id.report_cheat_iv).setSelected(true);
            }
        });
        findViewById(R.id.report_abuse_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelect();
                findViewById(R.id.report_abuse_iv).setSelected(true);
            }
        });
        findViewById(R.id.report_violence_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelect();
                findViewById(R.id.report_violence_iv).setSelected(true);
            }
        });
    }

    @Override
    public String getMessage() {
        return "举报原因";
    }

    @Override
    protected boolean showEnterAnim() {
        return true;
    }

    private void clearSelect() {
        for (ImageView i : imageViewList) {
            i.setSelected(false);
        }
    }

    /**
     * Returns 0 when no icon is selected. For example, a selected report_cheat_iv gives 2. If
     * several were selected, the last in list order would win, but the click handlers keep the
     * selection to one.
     */
    private int getReportType() {
        int type = 0;
        for (ImageView iv : imageViewList) {
            if (iv.isSelected()) {
                switch (iv.getId()) {
                    case R.id.report_offline_iv:
                        type = 1;
                        break;
                    case R.id.report_cheat_iv:
                        type = 2;
                        break;
                    case R.id.report_abuse_iv:
                        type = 3;
                        break;
                    case R.id.report_violence_iv:
                        type = 4;
                        break;
                    default:
                        break;
                }
            }
        }
        return type;
    }

    @Override
    protected void onCancelBtnClicked() {
        super.onCancelBtnClicked();
    }

    @Override
    protected void onConfirmBtnClicked() {
        final int type = getReportType();
        // With no reason chosen, the method returns before posting or dismissing, so the user can
        // still pick one.
        if (type == 0) {
            qsbk.app.werewolf.utils.ToastQueue.show("请选择举报原因");
            return;
        }
        final String desc = description.getText().toString();
        // The request is fired and the dialog is dismissed right after. The success toast
        // therefore appears after the dialog has closed. onFailed is not overridden here.
        HttpClient.getInstance().post(qsbk.app.werewolf.utils.UrlConfig.REPORT, new qsbk.app.werewolf.utils.WerewolfHttpCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // uid is the reported user, and desc is sent as an empty string when the box is
                // empty.
                params.put("uid", Long.toString(userId));
                params.put("type", String.valueOf(type));
                params.put("desc", TextUtils.isEmpty(desc) ? "" : desc);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                qsbk.app.werewolf.utils.ToastQueue.show("举报成功！");
            }
        }, "report", true);
        super.onConfirmBtnClicked();
    }

    /**
     * The immersive navigation bar is used only when the dialog is opened during a game.
     */
    @Override
    protected boolean isSupportImmersiveNavigationBar() {
        return isInGame;
    }
}
