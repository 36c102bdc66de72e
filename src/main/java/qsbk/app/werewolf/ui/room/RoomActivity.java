/*
 * Runs one werewolf game screen. launch checks login, network and camera/microphone access, then
 * starts the activity with area, room id and player count extras. initData uses those extras to
 * put a RoomFragment, PrivateRoomFragment or MatchFragment in the container. The activity manages
 * the shared WerewolfWebSocket and MatchWebSocket singletons: it disconnects and detaches the
 * werewolf socket before attaching itself, and finish tears that state down again. Fragments call
 * the public switch methods to replace the container as play moves between matching, private rooms
 * and the game, while volume keys, back presses and invite results are handled here.
 */
package qsbk.app.werewolf.ui.room;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.youme.voiceengine.mgr.YouMeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.a.HttpClient;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.AudioUtils;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.ImageRecoveryMessage;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.SelectUsers;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.ui.common.ScreenShotListenActivity;
import qsbk.app.werewolf.utils.AccountManager;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.PermissionUtils;
import qsbk.app.werewolf.utils.GameRecoveryUtils;
import qsbk.app.werewolf.utils.MatchWebSocket;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.ThemeUtils;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;
import qsbk.app.werewolf.utils.WerewolfWebSocket;
import qsbk.app.ye.videotools.utils.CameraDetection;
import qsbk.app.ye.videotools.utils.MicrophoneDetection;

public class RoomActivity extends ScreenShotListenActivity {
    private static final String TAG = "room";

    /**
     * Room id and player count come from the launch intent. Both are 0 when the extras are
     * missing, which keeps initData out of the direct-connect branch.
     */
    private int mRoomId, mPlayerCount;
    private String mArea, mAreaDesc;

    private VolumeControllerView mVolumeControllerView;
    /**
     * True only when a match room was opened with a positive room id; exposed through
     * isFromGroupMatch.
     */
    private boolean mFromGroupMatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The voice engine is initialised before super.onCreate. Any exception is printed and
            // swallowed, so creation carries on without it.
            YouMeManager.Init(this);//this is Activity
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room;
    }

    @Override
    protected void initView() {
        mVolumeControllerView = (VolumeControllerView) findViewById(R.id.vc);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to 0 and null. A null area fails every GameUtils area test,
            // so unless both numbers are positive it ends up in the match branch.
            mRoomId = intent.getIntExtra("roomId", 0);
            mPlayerCount = intent.getIntExtra("playerCount", 0);
            mArea = intent.getStringExtra("area");
            mAreaDesc = intent.getStringExtra("areaDesc");
        }
        //disconnect first
        WerewolfWebSocket.getInstance().disconnect();
        // Detaching after disconnecting closes the old session before this activity attaches
        // itself below. Image memory caches are dropped before the new screen loads its images.
        WerewolfWebSocket.getInstance().detach();
        Fresco.getImagePipeline().clearMemoryCaches();

        ThemeUtils.setTheme(mArea);

        MatchWebSocket.getInstance().attach(this);
        WerewolfWebSocket.getInstance().attach(this);

        // Both values positive means a game is already assigned, so the code connects straight to
        // it. Example: roomId 12 and playerCount 9 connect room 12 and show a 9-player
        // RoomFragment, while roomId 12 with playerCount 0 falls through to the area checks.
        if (mRoomId > 0 && mPlayerCount > 0) { //from match, directly connect
            WerewolfWebSocket.getInstance().connect(mRoomId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, RoomFragment.newInstance(mPlayerCount, mArea)).commit();
        } else {
            if (GameUtils.isPrivateArea(mArea)) {//private room
                // With roomId 0 the private room fragment is shown without any socket connection.
                if(mRoomId > 0){
                    WerewolfWebSocket.getInstance().connectPersonal(mRoomId);
                }
                getSupportFragmentManager().beginTransaction().add(R.id.container, PrivateRoomFragment.newInstance(mArea, mAreaDesc, mRoomId)).commit();
            } else {//match room
                // In this branch a positive room id with no player count marks a group match; the
                // id is also passed on to MatchFragment.
                mFromGroupMatch = mRoomId > 0;
                getSupportFragmentManager().beginTransaction().add(R.id.container, MatchFragment.newInstance(mArea, mAreaDesc, mRoomId)).commit();
            }
        }
    }

    @Override
    protected boolean isNeedSystemBarTintEnable() {
        return true;
    }

    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    @Override
    protected boolean isNeedHideNavigationBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the account has been logged out by the time the screen stops, the room is closed
        // rather than left open.
        if (!AccountManager.getInstance().isLogin()) {
            close();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {

            // This runs on every focus gain, so the navigation bar is hidden again after any other
            // window has taken focus.
            WindowUtils.hideNavigationBar(getWindow());

            // Permissions can be revoked while the room is in the background. On return without
            // camera or microphone access, the player is sent to the splash screen and the room is
            // closed.
            if (!PermissionUtils.isCameraPermissionAllowed(this) || !PermissionUtils.isRecordAudioPermissionAllowed(this)) {
                ToastQueue.show("已被禁止相机/麦克风权限，强制退出游戏");
                SplashActivity.launch(this, false);
                close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment in the container handles back first; back closes the room only when the
        // container is empty.
        BaseRoomFragment fragment = (BaseRoomFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.onBackPressed();
        } else {
            close();
        }
    }

    /**
     * Clears saved game-recovery data, then runs finish (which also tears down the sockets), drops
     * image memory caches and asks the runtime for a collection.
     */
    public void close() {
        GameRecoveryUtils.clear();
        finish();
        Fresco.getImagePipeline().clearMemoryCaches();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful invite pick from the private room is handled; the chosen users are
        // posted by inviteUser.
        if (requestCode == PrivateRoomFragment.REQUEST_CODE_INVITE && resultCode == RESULT_OK) {
            SelectUsers model = (SelectUsers) data.getSerializableExtra("users");
            inviteUser(model.users);
        }
    }

    @Override
    public void finish() {
        LogUtils.d(TAG, "finish");

        // Every exit through finish, close included, disconnects and detaches the werewolf socket
        // and removes the match socket's listener, mirroring the attachments made in initData.
        WerewolfWebSocket.getInstance().disconnect();
        WerewolfWebSocket.getInstance().detach();
        MatchWebSocket.getInstance().setOnMessageListener(null);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here so they change the music stream and the in-room volume
        // view; every other key gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                adjustVolume(AudioManager.ADJUST_RAISE);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolume(AudioManager.ADJUST_LOWER);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void adjustVolume(int direction) {
        // With flags 0 the system volume panel does not appear. The custom view is then given the
        // new current level, the maximum level and the direction pressed.
        AudioUtils.getInstance().getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
        mVolumeControllerView.setVolume(AudioUtils.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC),
                AudioUtils.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC), direction);
    }

    public void switchFragment(ArrayList<Player> players, int roleCount) {
        // Replaces whatever fragment is in the container with a game RoomFragment.
        // commitAllowingStateLoss lets this run even after the activity state has been saved, but
        // the change can then be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, RoomFragment.newInstance(players, roleCount, mArea)).commitAllowingStateLoss();
    }

    public void switchFragment(ImageRecoveryMessage message) {
        // Same swap, but the game fragment is built from an image recovery message instead of a
        // player list.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, RoomFragment.newInstance(message, mArea)).commitAllowingStateLoss();
    }

    public void switchToMatch(int gameType, String area, String desc) {
        // Re-attaches the werewolf socket to this activity before showing the match screen.
        // gameType goes into the argument slot that initData fills with the room id.
        WerewolfWebSocket.getInstance().attach(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, MatchFragment.newInstance(area, desc, gameType)).commitAllowingStateLoss();
    }

    public void switchToPrivateRoom(int roomId, String area, String desc) {
        WerewolfWebSocket.getInstance().attach(this);
        // Sets the theme for the new area before the fragment is built. With a positive room id it
        // also opens the personal room connection, as initData does.
        ThemeUtils.setTheme(area);
        if(roomId > 0){
            WerewolfWebSocket.getInstance().connectPersonal(roomId);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, PrivateRoomFragment.newInstance(area, desc, roomId)).commitAllowingStateLoss();
    }

    private void inviteUser(List<WUser> users) {
        // An empty list posts nothing, which also keeps deleteCharAt away from an empty builder.
        // Ids are joined with a trailing comma that is then removed: users 5 and 8 give "5,8," and
        // then "5,8".
        if (!users.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (WUser user : users) {
                sb.append(user.id).append(',');
            }
            sb.deleteCharAt(sb.length() - 1);
            final String uids = sb.toString();
            showSavingDialog("正在邀请");
            HttpClient.getInstance().post(UrlConfig.INVITE_USER, new WerewolfHttpCallback() {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userids", uids);
                    params.put("room_id", String.valueOf(mRoomId));
                    return params;
                }

                @Override
                public void onSuccess(qsbk.app.core.a.b.BaseResponse parser) {
                    ToastQueue.show("已发送邀请，请耐心等待玩家进房");
                    // The saving dialog is hidden on both success and failure; a failure shows no
                    // message of its own here.
                    hideSavingDialog();
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    hideSavingDialog();
                }
            }, "invite_user");
        }
    }

    public boolean isFromGroupMatch() {
        return mFromGroupMatch;
    }

    @Override
    protected void onDestroy() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A private room fragment gets its own teardown call before the activity is destroyed.
        if(fragment instanceof PrivateRoomFragment){
            ((PrivateRoomFragment)fragment).doDestroy();
        }

        // Resets the in-game flag, which AccountManager keeps only in memory.
        AccountManager.getInstance().setInGame(false);
        Runtime.getRuntime().gc();
        super.onDestroy();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Ignores the requested animations and always passes 0, 0, so every transition started
        // through this activity runs without animation.
        super.overridePendingTransition(0, 0);
    }

    /**
     * Returns true only when the room activity was actually started. Every other path returns
     * false after at most one side effect: a login screen, a toast, a permission request or a
     * settings dialog.
     */
    public static boolean launch(Activity activity, String area, String areaDesc, int roomId, int playerCount) {
        boolean launchSuccess = false;

        qsbk.app.core.utils.Stopwatch timer = new qsbk.app.core.utils.Stopwatch();

        // A second tap in quick succession is ignored, with no side effect.
        if (AppUtils.isFastDoubleClick()) {
            return launchSuccess;
        }
        if (!AccountManager.getInstance().isLogin()) {
            //not login
            AppUtils.getInstance().getUserInfoProvider().toLogin(activity, MainActivity.REQUEST_CODE_LOGIN);
        } else if (!NetworkUtils.getInstance().isNetworkAvailable()) {
            ToastQueue.show(R.string.network_not_well);
        } else {
            boolean permissionsGranted = true;
            // On API 23 and above both permissions are checked at runtime and requested together
            // when either is missing; the caller has to launch again after the user answers.
            if(DeviceUtils.getSystemSDKInt() >= 23) {
                if (!PermissionUtils.isCameraPermissionAllowed(activity) || !PermissionUtils.isRecordAudioPermissionAllowed(activity)) {
                    PermissionUtils.requestPermissions(activity);
                    permissionsGranted = false;
                }
            }else { // below Android M, probe the camera and microphone directly
                // The camera is probed first, and a failure there shows only the camera dialog.
                // The microphone is probed only when the camera passed.
                if(!CameraDetection.detect()){
                    PermissionUtils.toPermissionSetting(activity, PermissionUtils.PermissionType.Camera);
                    permissionsGranted = false;
                }else if(!MicrophoneDetection.detect()) {
                    PermissionUtils.toPermissionSetting(activity, PermissionUtils.PermissionType.RecordAudio);
                    permissionsGranted = false;
                }
            }

            if(permissionsGranted) {
                Intent intent = new Intent(activity, RoomActivity.class);
                intent.putExtra("area", area);
                intent.putExtra("areaDesc", areaDesc);
                intent.putExtra("roomId", roomId);
                intent.putExtra("playerCount", playerCount);
                // Started as a new task and for a result with REQUEST_CODE_ROOM, with no
                // transition animation; the stopwatch logs how long the checks took.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_ROOM);
                activity.overridePendingTransition(0, 0);
                launchSuccess = true;
                LogUtils.d(TAG, "enter room cost " + timer.getDelta());
            }
        }
        return launchSuccess;
    }
}
