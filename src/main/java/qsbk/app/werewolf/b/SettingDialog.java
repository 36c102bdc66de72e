/*
 * Full-screen settings dialog shown over a fragment. initView binds the buttons and switches,
 * gives them one shared font and sets each switch from the value stored in MusicSettings. initData
 * then fills in the contact line, the login label and a version string. Every tap goes through the
 * single onClick switch, which hands off to one small method per action. The three switches flip
 * their selected state and write it straight back to MusicSettings, so the view and the stored
 * setting stay equal. Several actions first check canGotoAction, because mFragment may be null or
 * detached. A long press on the version text opens network diagnosis.
 */
package qsbk.app.werewolf.b;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.model.Share;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.ui.common.FeedbackActivity;
import qsbk.app.werewolf.ui.common.NetworkDiagnosisActivity;
import qsbk.app.werewolf.ui.share.ShareActivity;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.MusicSettings;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;

public class SettingDialog extends FullScreenInfoDialog implements View.OnClickListener {
    /**
     * 背景音乐、游戏音乐、邀请设置的提示文字
     */
    private TextView mBgMusicTip;
    private TextView mGameMusicTip;
    private TextView mInviteTip;

    /**
     * 联系方式；背景音乐、游戏音乐、邀请开关
     */
    private TextView mContact;
    private ImageView mBgMusic;
    private ImageView mGameMusic;
    private ImageView mInvite;

    /**
     * 帮助、分享、评分、协议、检查更新按钮
     */
    private Button mHelpBt;
    private Button mShareBt;
    private Button mGradeBt;
    private Button mProtocolBt;
    private Button mUpdateBt;

    /**
     * Shows the text built by getVersionTip; it is also the only long-press target in the dialog.
     */
    private TextView mVersionTip;

    /**
     * 登录／登出
     */
    private Button mLoginOrLogoutBt;

    public SettingDialog(Fragment parent) {
        super(parent);
    }


    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_setting_new;
    }

    @Override
    protected void initView() {
        super.initView();
        mContact = (TextView) findViewById(R.id.contact_setting);
        mHelpBt = (Button) findViewById(R.id.help);
        mShareBt = (Button) findViewById(R.id.share);
        mGradeBt = (Button) findViewById(R.id.grade);
        mProtocolBt = (Button) findViewById(R.id.protocol);
        mUpdateBt = (Button) findViewById(R.id.check_upgrade);
        mBgMusic = (ImageView) findViewById(R.id.bg_music_setting);
        mGameMusic = (ImageView) findViewById(R.id.game_music_setting);
        mInvite = (ImageView) findViewById(R.id.invite_setting);
        mBgMusicTip = (TextView) findViewById(R.id.bg_music_setting_tip);
        mGameMusicTip = (TextView) findViewById(R.id.game_music_setting_tip);
        mInviteTip = (TextView) findViewById(R.id.invite_setting_tip);
        mLoginOrLogoutBt = (Button) findViewById(R.id.login_or_logout);
        mVersionTip = (TextView) findViewById(R.id.version_tip);

        mContact.setTypeface(FontUtils.getMFTongXinFont());
        mHelpBt.setTypeface(FontUtils.getMFTongXinFont());
        mShareBt.setTypeface(FontUtils.getMFTongXinFont());
        mGradeBt.setTypeface(FontUtils.getMFTongXinFont());
        mUpdateBt.setTypeface(FontUtils.getMFTongXinFont());
        mProtocolBt.setTypeface(FontUtils.getMFTongXinFont());
        mBgMusicTip.setTypeface(FontUtils.getMFTongXinFont());
        mGameMusicTip.setTypeface(FontUtils.getMFTongXinFont());
        mInviteTip.setTypeface(FontUtils.getMFTongXinFont());
        mLoginOrLogoutBt.setTypeface(FontUtils.getMFTongXinFont());
        // Selected means on; the toggle methods below rely on this same meaning when they flip the
        // state and save it.
        mBgMusic.setSelected(MusicSettings.getSwitchBgMusic());
        mGameMusic.setSelected(MusicSettings.getSwitchGameMusic());
        mInvite.setSelected(MusicSettings.getSwitchInvite());
        mUpdateBt.setOnClickListener(this);
        mHelpBt.setOnClickListener(this);
        mShareBt.setOnClickListener(this);
        mGradeBt.setOnClickListener(this);
        mProtocolBt.setOnClickListener(this);
        mBgMusic.setOnClickListener(this);
        mGameMusic.setOnClickListener(this);
        mInvite.setOnClickListener(this);
        mLoginOrLogoutBt.setOnClickListener(this);
        // 长按版本号进入网络诊断
        mVersionTip.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                doNetworkDiagnosis();
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // The contact_us string is passed through String.format with the app name as its only
        // argument.
        mContact.setText(String.format(WerewolfUtils.getString(R.string.contact_us), WerewolfUtils.getString(R.string.app_name)));
        mLoginOrLogoutBt.setText(WerewolfUtils.getString(R.string.login_logout));
        mVersionTip.setText(getVersionTip());
    }

    @Override
    public String getMessage() {
        return "设置";
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; an id not listed here falls through and does nothing.
        switch (v.getId()) {
            case R.id.protocol:
                //协议
                showProtocol();
                break;
            case R.id.help:
                //帮助
                new NewbieTutorialDialog(getContext(), "https://static.app.example/html/teach.html", true).show();
                break;
            case R.id.check_upgrade:
                //检查更新
                if (canGotoAction()) {
                    // The guard means getActivity is reached only while the fragment still has a
                    // context.
                    WerewolfUtils.checkSelfUpdate(mFragment.getActivity(), false);
                }
                break;
            case R.id.grade:
                //评分
                doGrade();
                break;
            case R.id.share:
                //分享
                doShare();
                break;
            case R.id.bg_music_setting:
                // 背景音乐 开关
                doBgMusicChoice();
                break;
            case R.id.game_music_setting:
                // 游戏音效开关
                doGameMusicChoice();
                break;
            case R.id.invite_setting:
                // 邀请开关
                doInviteChoice();
                break;
            case R.id.login_or_logout:
                // 登录／登出
                logOut();
                break;
        }
    }

    /**
     * The view is flipped first and the stored value is then read back from it, so the view and
     * the setting cannot disagree. The same order is used for all three switches.
     */
    private void doInviteChoice() {
        mInvite.setSelected(!mInvite.isSelected());
        MusicSettings.setSwitchInvite(mInvite.isSelected());
    }

    private void doGameMusicChoice() {
        mGameMusic.setSelected(!mGameMusic.isSelected());
        MusicSettings.setSwitchGameMusic(mGameMusic.isSelected());
    }

    private void doBgMusicChoice() {
        mBgMusic.setSelected(!mBgMusic.isSelected());
        MusicSettings.setSwitchBgMusic(mBgMusic.isSelected());
        // Only the background-music switch also broadcasts the local "bg_music_switch" intent. The
        // intent carries no extra, so the new state can only be read from MusicSettings, which is
        // written on the line above.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).sendBroadcast(new Intent("bg_music_switch"));
    }

    private void doFeedback() {
        if (canGotoAction()) {
            mFragment.startActivity(new Intent(mFragment.getActivity(), FeedbackActivity.class));
        }
    }

    private void doShare() {
        // The payload comes from a cached JSON config when one exists. Example: if the
        // "game_share_config" key is missing or empty, or parsing yields null, a default Share is
        // built below with a store link, a title with the app name filled in and a fixed caption.
        String gameShare = AppController.getInstance().getACache().getAsString("game_share_config");
        Share share = null;
        if (!TextUtils.isEmpty(gameShare)) {
            share = qsbk.app.core.utils.AppUtils.fromJson(gameShare, new TypeToken<Share>() {
            });
        }
        if (share == null) {
            share = new Share();
            share.url = "http://a.app.qq.com/o/simple.jsp?pkgname=qsbk.app.werewolf";
            share.title = WerewolfUtils.formatAppName("来吧屠狼勇士！%s！");
            share.caption = "宇宙第一款视频美颜狼人杀，来和我一起互怼演技~！";
        }
        // The fallback image applies on both paths, including a cached config that has no
        // imageUrl.
        if (TextUtils.isEmpty(share.imageUrl))
            share.imageUrl = "https://banner.app.example/ZMQSG2VWPDGWJEP0.png";
        // There is no canGotoAction guard here, so this assumes mFragment is attached to an
        // activity.
        ShareActivity.launch(mFragment.getActivity(), share, false);
    }

    private void doNetworkDiagnosis() {
        Intent intent = new Intent(mFragment.getActivity(), NetworkDiagnosisActivity.class);
        // The diagnosis screen receives the host to probe under the "url" extra.
        intent.putExtra("url", "http://live-hdl.app.example");
        mFragment.startActivity(intent);
    }

    private void showProtocol() {
        if (canGotoAction()) {
            new ProtocolDialog(mFragment.getContext(), true).show();
        }
    }

    /**
     * Acts only when logged in; otherwise the tap does nothing and the dialog stays open. The
     * server logout is sent with an empty callback, and the local session is cleared on the next
     * line whatever the request's outcome. A toast then confirms and the dialog closes.
     */
    private void logOut() {
        if (qsbk.app.werewolf.utils.AccountManager.getInstance().isLogin()) {
            HttpClient.getInstance().post(UrlConfig.LOGOUT, new WerewolfHttpCallback() {
            }, "logout", true);
            qsbk.app.werewolf.utils.AccountManager.getInstance().logout();
            ToastQueue.show(R.string.login_logout_success);
            dismiss();
        }
    }

    private void doGrade() {
        if (canGotoAction()) {
            try {
                //应用市场评分
                Uri uri = Uri
                        .parse("market://details?id="
                                + mFragment.getActivity().getPackageName());
                Intent googleMarket = new Intent(Intent.ACTION_VIEW, uri);
                mFragment.startActivity(googleMarket);
            } catch (ActivityNotFoundException e) {
                ToastQueue.show("感谢您的支持, 我们会更加努力.");
            }
        }
    }

    private String getVersionTip() {
        // An empty default means the test-mode suffix is added only when the preference holds a
        // value.
        final String test_mode_str = qsbk.app.core.utils.PreferenceUtils.instance().getString("test_mode", "");
        StringBuilder stringBuilder = new StringBuilder();
        // Builds, for example, "Name V1.2.3_channel (Build 45)". With test_mode set to "dev" it
        // becomes "Name V1.2.3_channel (Build 45_dev)".
        stringBuilder.append(WerewolfUtils.getString(R.string.app_name)).append(' ').append('V')
                .append(DeviceUtils.getAppVersion()).append('_').append(DeviceUtils.getChannel())
                .append(' ').append('(').append("Build").append(' ').append(DeviceUtils.getAPPVersionCode());
        if (!TextUtils.isEmpty(test_mode_str)) {
            stringBuilder.append('_').append(test_mode_str);
        }
        stringBuilder.append(')');
        return stringBuilder.toString();
    }

    private boolean canGotoAction() {
        // True only when the fragment is set and attached to a context. Callers use it so that
        // getActivity and getContext do not return null.
        return mFragment != null && mFragment.getContext() != null;
    }

    @Override
    protected boolean isSupportImmersiveNavigationBar() {
        return false;
    }
}
