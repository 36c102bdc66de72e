/*
 * Base fragment for room screens. initData registers a connectivity receiver and a listener on the
 * shared WerewolfWebSocket, which feeds messages into handleMessage; subclasses extend
 * handleMessage and chain to super. Disconnects either quit the room or schedule a reconnect whose
 * delay grows with the retry count. A floating-window service is started on pause and stopped on
 * resume and destroy. Background music goes through the PlayerManager fetched in initData, and
 * confirmation dialogs are built reflectively. initView must run before any network callback
 * because showNetworkNotWell and hideNetworkNotWell dereference mNetworkStatusView.
 */
package qsbk.app.werewolf.ui.room;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.RawRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;

import cz.msebera.android.httpclient.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.PlayerManager;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.ErrorConfirmDialog;
import qsbk.app.werewolf.b.BaseInfoConfirmDialog;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.CountDownMessage;
import qsbk.app.werewolf.model.ErrorMessage;
import qsbk.app.werewolf.model.ImageRecoveryMessage;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.Template;
import qsbk.app.werewolf.model.User;
import qsbk.app.werewolf.service.FlowViewService;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.utils.FlowWindowUtils;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.ImageLoader;
import qsbk.app.werewolf.utils.MusicSettings;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.WerewolfUtils;
import qsbk.app.werewolf.utils.WerewolfWebSocket;
import qsbk.app.werewolf.widget.NetworkStatusView;

/**
 * 房间Fragment基类 <p>
 * 处理调用生命周期方法 <p>
 * 监听网络状态变化，尝试重连房间 <p>
 * 播放背景音乐
 */
public abstract class BaseRoomFragment extends BaseFragment {
	protected static final String TAG = "room";
	/**
	 * Runs the reconnect runnable and tasks posted by subclasses; onDestroy sets it to null, after
	 * which postDelayed and removeDelayed do nothing.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Sets the reconnect delay in seconds; it grows by one per scheduled retry up to 5 and is
	 * reset only in onNetworkConnected.
	 */
	private int mRetryCount = 0;

	protected BaseActivity mContext;
	public Player mPlayerMe;
	protected ViewGroup rootView;
	protected ImageView ivBackground;
	protected NetworkStatusView mNetworkStatusView;//网络提示
	/**
	 * Pull URL template with a "$" placeholder, kept from the last usable image recovery message.
	 */
	protected String mPullTemplate;
	
	protected BaseInfoConfirmDialog mInfoConfirmDialog;//信息确认弹窗
	protected Vibrator mVibrator;
	protected boolean mNeedShowFlowWindow = false;

	private NetworkChangedReceiver mNetworkChangedReceiver;
	private PlayerManager mPlayerManager;
	protected CountDownTimer mCountDownTimer;//倒计时
	private long firstClickTime;//首次按返回键的时间
	
	/**
	 * Set by normalQuit and forceQuit so that onPause does not start the floating-window service
	 * while leaving the room.
	 */
	private boolean isFromQuit = false;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// mContext stays null if the host is not a BaseActivity; the service start and stop calls
		// check for that.
		if(context instanceof BaseActivity){
			mContext = (BaseActivity) context;
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	@Override
	protected void initView() {
		rootView = (ViewGroup) findViewById(R.id.container);//容器
		ivBackground = (ImageView) findViewById(R.id.iv_background);//背景
		setRoomBackground(R.drawable.room_background_night);//默认夜晚背景
		mNetworkStatusView = (NetworkStatusView) findViewById(R.id.network_tip);//网络提示
		mVibrator = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);//震动
	}

	@Override
	protected void initData() {
		mNetworkChangedReceiver = new NetworkChangedReceiver();//网络状态
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mNetworkChangedReceiver, filter);//注册网络状态广播
		mPlayerManager = PlayerManager.getInstance();
		
		// Replaces whatever listener the shared socket had; each callback forwards to an
		// overridable hook.
		WerewolfWebSocket.getInstance().setOnMessageListener(new qsbk.app.core.utils.websocket.BaseWebSocket.OnMessageListener() {
			@Override
			public void onConnect() {
				onWerewolfConnect();
			}

			@Override
			public void onReceiveMessage(Object message) {
				handleMessage((BaseMessage) message);
			}

			@Override
			public void onDisconnect(int code, String reason) {
				onWerewolfDisconnect(code, reason);
			}

			@Override
			public void onError(Exception error) {
				onWerewolfConnectError(error);
			}
			
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		if(mContext != null){
			mContext.stopService(new Intent(mContext.getApplicationContext(), FlowViewService.class));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The floating window starts only on API 19 and above, only when no quit is in progress,
		// the subclass wants it and overlay permission is granted.
		if (mContext != null && Build.VERSION.SDK_INT >= 19) {
			if (!isFromQuit && needShowFlowWindow() && FlowWindowUtils.hasFlowPermission(mContext)) {
				mContext.startService(new Intent(mContext.getApplicationContext(), FlowViewService.class));
			}
		}
	}
	
	protected boolean needShowFlowWindow() {
		return mNeedShowFlowWindow;
	}
	
	/**
	 * websocket连接成功回调
	 */
	protected void onWerewolfConnect() {
		hideNetworkNotWell();
	}
    
	/**
	 * websocket连接失败回调
	 * @param error
	 */
	protected void onWerewolfConnectError(Exception error) {
		showNetworkNotWell();
		doConnect();
	}
	
	/**
	 * websocket断开回调
	 * 
	 * @param code
	 */
	protected void onWerewolfDisconnect(int code, String reason) {
		// 403 sends the user to the splash screen and quits. 401, 404, 405 and 406 show the server
		// reason, or the token-expired text when the reason is empty, then quit. 1000 disconnects
		// and quits without retrying. Every other code shows the network tip and schedules a
		// reconnect.
		if(code == 403){
			//登陆状态过期
			SplashActivity.launch(getActivity());
			ToastQueue.show(R.string.token_expired);
			normalQuit();
		} else if (code == 401 || code == 404 || code == 405 || code == 406) {
			ToastQueue.show(TextUtils.isEmpty(reason) ? getString(R.string.token_expired) : reason);
			normalQuit();
		} else if (code == 1000) {
			//不进行重连
			WerewolfWebSocket.getInstance().disconnect();
			normalQuit();
		} else {
			showNetworkNotWell();
			doConnect();
		}
	}
	
	
	/**
	 * 延迟重连房间，重试次数越多延迟越长
	 */
	private void doConnect() {
		// A reconnect is scheduled only when a room id above 0 is known. Delays run 1000, 2000 …
		// 5000 ms and then stay at 5000. postDelayed then trims delays above 1200 by 200, so 2000
		// becomes 1800 and 1000 is left as is.
		if (WerewolfWebSocket.getInstance().getRoomId() > 0) {
			if (mRetryCount < 5) {
				mRetryCount++;
			}
			LogUtils.d(TAG, "websocket retry connect " + mRetryCount);
			postDelayed(mConnectRunnable, mRetryCount * 1000);
		}
	}
    
    private final Runnable mConnectRunnable = new Runnable() {
		@Override
		public void run() {
			// Stops if the activity is gone. With a network, it connects only when both
			// isDisconnected and isConnected return false. Without a network, it schedules another
			// retry with a longer delay.
			Activity activity = getActivity();
			if(activity == null || activity.isFinishing()){
				return;//当前页面未创建或销毁，终止websocket连接
			}
			if(NetworkUtils.getInstance().isNetworkAvailable()){
				if(!WerewolfWebSocket.getInstance().isDisconnected() && !WerewolfWebSocket.getInstance().isConnected()){
					connectRoom();
				}
			}else{
				doConnect();
			}
		}
	};
    
    /**
	 * 房间连接入口
	 */
	protected void connectRoom() {
		WerewolfWebSocket.getInstance().connect(WerewolfWebSocket.getInstance().getRoomId());
	}
	
    /**
	 * 处理消息
	 * <p>子类逐层调用super</p>
	 * 
	 * @param message
	 */
	protected void handleMessage(BaseMessage message) {
		//此处处理子类不需要关注的消息类型，如【错误消息】
		switch (message.type) {
		// Type 999 error messages are handled here so that subclasses reach them only by calling
		// super.
		case 999:
			doError((ErrorMessage)message);
			break;
		default:
			break;
		}
	}
	/**
	 * 错误处理
	 * @param message
	 */
	protected void doError(ErrorMessage message) {
		// Errors flagged for a window open an ErrorConfirmDialog through onInfoConfirm; all others
		// appear as a toast.
		if(message.isShowWithWindow()){
			onInfoConfirm(message, ErrorConfirmDialog.class);//错误弹窗
		}else{
			ToastQueue.show(message.message);
		}
	}
	
	protected void doImageRecovery(ImageRecoveryMessage message){
		Template template = message.template;
		List<User> users = message.users;
		// Leaves the users untouched when the template, either of its URLs or the user list is
		// empty.
		if (template == null
				|| StringUtils.isEmpty(template.avatar)
				|| StringUtils.isEmpty(template.pull)
				|| users == null
				||users.size() <= 0) {
			return;
		}
		for (int i = 0; i < users.size(); i++) {
			User user = users.get(i);
			// Relative values are expanded in place by putting them into the template at "$":
			// template "x/$.jpg" with avatar "a1" gives "x/a1.jpg". Values starting with "http"
			// are kept as they are.
			if(!StringUtils.isEmpty(user.avatar)&&!user.avatar.startsWith("http")){
				user.avatar = template.avatar.replace("$", user.avatar);
			}
			if(!StringUtils.isEmpty(user.pull)&&!user.pull.startsWith("http")){
				user.pull = template.pull.replace("$", user.pull);
			}
		}
		mPullTemplate = template.pull;
	}
	
	/**
	 * 播放背景音乐，播放完成后回调
	 * 
	 * @param resId
	 */
	public void playBgMusic(@RawRes int resId) {
		playBgMusic(resId, null);
	}
	
	public void playAloneMusic(@RawRes int resId) {
		// Unlike playBgMusic, this neither stops current playback first nor takes a completion
		// callback.
		if (MusicSettings.getSwitchGameMusic()) {
			PlayerManager.getInstance().play(WerewolfUtils.getPlayPath(resId));
		}
	}
	
	public void playBgMusic(@RawRes int resId, PlayerManager.Callback callback) {
		// Stops the previous track first. When game music is switched off, the callback runs at
		// once so that the caller's follow-up steps still happen.
		mPlayerManager.stop();
		if (MusicSettings.getSwitchGameMusic()) {
			mPlayerManager.play(WerewolfUtils.getPlayPath(resId), false, callback);
		} else if (callback != null) {
			callback.onComplete();
		}
	}
	
	protected void stopBgMusic(){
		mPlayerManager.stop();
	}
	
	protected boolean isPlayingBgMusic(){
		return mPlayerManager.isPlaying();
	}
	
	protected void postDelayed(Runnable action){
		postDelayed(action, 0);
	}

	protected void postDelayed(Runnable action, int delay){
		if(mHandler == null){
			return;
		}
		if(action == null){
			return;
		}
		// Only delays over 1200 ms are shortened by 200, so 1500 becomes 1300 and 1200 stays 1200.
		if (delay - 200 > 1000) {
			delay -= 200;
		}
		// Removing first keeps at most one pending copy of each runnable, so repeated retries do
		// not pile up.
		mHandler.removeCallbacks(action);
		mHandler.postDelayed(action, delay);
	}
	
	protected void removeDelayed(Runnable action){
		if(mHandler == null){
			return;
		}
		if(action == null){
			return;
		}
		mHandler.removeCallbacks(action);
	}
	
	protected void setRoomBackground(int resid) {
		ImageLoader.releaseLastLoadedImage();
		ImageLoader.loadSimpleImage(ivBackground, resid, ScalingUtils.ScaleType.CENTER_CROP);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止服务
		if(mContext != null){
			mContext.stopService(new Intent(mContext.getApplicationContext(), FlowViewService.class));
		}
		
		hideNetworkNotWell();
		doCancelCountDownTimer();
		removeDelayed(mConnectRunnable);
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if(getActivity() != null) {
			// The receiver is registered in initData; unregistering here assumes initData has run.
			getActivity().unregisterReceiver(mNetworkChangedReceiver);// 移除网络状态广播
		}
		ImageLoader.releaseLastLoadedImage();
		if (rootView != null) {
			rootView.removeAllViews();
		}
		stopBgMusic();
		// After this line, playBgMusic and stopBgMusic must not be called, because they
		// dereference mPlayerManager.
		mPlayerManager = null;
		mVibrator = null;
	}

	/**
	 * 关闭倒计时
	 */
	public void doCancelCountDownTimer() {
		if(mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}
	
	/**
	 * 释放handler中的任务
	 */
	public void release(){
		// Unlike onDestroy, this keeps mHandler, so posting still works afterwards.
		removeDelayed(mConnectRunnable);
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	public void onBackPressed() {
		long secondClickTime = System.currentTimeMillis();
		// firstClickTime starts at 0, so the first press always shows the toast; a second press
		// within 2000 ms calls finish, and a slower one shows the toast again and resets the
		// timer.
		if (secondClickTime - firstClickTime > 2000) {// 判断二次按下时间间隔是否大于2秒
			ToastQueue.show("再按一次退出游戏...");
			firstClickTime = secondClickTime;
		} else {
			finish();
		}
	}

	protected class NetworkChangedReceiver extends BroadcastReceiver {
		/**
		 * Starts from the state read in the constructor; callbacks fire only when availability
		 * changes, so repeated broadcasts with the same state are ignored.
		 */
		private boolean mLastNetworkAvailable;

		public NetworkChangedReceiver() {
			mLastNetworkAvailable = NetworkUtils.getInstance().isNetworkAvailable();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			LogUtils.e(TAG, "network changed receiver " + action);
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				boolean networkAvailable = NetworkUtils.getInstance().isNetworkAvailable();
				if (networkAvailable != mLastNetworkAvailable) {
					if (networkAvailable) {
						onNetworkConnected();
					} else {
						onNetworkDisconnected();
					}
				}
				mLastNetworkAvailable = networkAvailable;
			}
		}
	}

	protected void onNetworkDisconnected() {
		LogUtils.e(TAG, "websocket onNetworkDisconnected " + mRetryCount);
		ToastQueue.show(R.string.network_not_well);
		showNetworkNotWell();
	}

	protected void onNetworkConnected() {
		LogUtils.e(TAG, "websocket onNetworkConnected " + mRetryCount);
		hideNetworkNotWell();
		// The reset makes the first retry after the network returns wait 1 s instead of the
		// accumulated delay.
		mRetryCount = 0;
		doConnect();
	}

	protected void hideNetworkNotWell(){
		mNetworkStatusView.hide();
	}
	
	protected void showNetworkNotWell(){
		mNetworkStatusView.show();
	}
	
	protected boolean isInfoConfirmDialogShowing(){
		return mInfoConfirmDialog != null && mInfoConfirmDialog.getWindow() != null && mInfoConfirmDialog.isShowing();
	}
	
	public BaseInfoConfirmDialog onInfoConfirm(CountDownMessage message, Class<? extends BaseInfoConfirmDialog> clazz) {
		// Closes any dialog already showing, so mInfoConfirmDialog tracks a single dialog.
		closeInfoConfirmDialog();
		if (getContext() == null) {
			return null;
		}
		try {
			// The dialog class needs a constructor that takes a Fragment; this fragment is passed
			// to it.
			mInfoConfirmDialog = clazz.getDeclaredConstructor(Fragment.class).newInstance(this);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		if (mInfoConfirmDialog == null) {
			return null;
		}
		
		mInfoConfirmDialog.setCountDown(message);
		mInfoConfirmDialog.show();
		// 屏蔽返回键关闭弹窗
		mInfoConfirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Swallows the first back-key event so the dialog cannot be dismissed with back.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});

		return mInfoConfirmDialog;
	}
	protected void closeInfoConfirmDialog(){
		if(isInfoConfirmDialogShowing()){
			mInfoConfirmDialog.dismiss();
		}
	}
	
	/**
	 * Lets each subclass decide whether finish goes through forceQuit or normalQuit.
	 */
	protected abstract boolean isForceQuitRequired();
	
	protected void finish(){
		if (isForceQuitRequired()) {
			forceQuit();
		} else {
			normalQuit();
		}
	}
	
	//finish it only
	protected void normalQuit() {
		// Set before the early return so onPause skips the floating window even when the activity
		// is already finishing.
		isFromQuit = true;
		Activity activity = getActivity();
		if(activity == null || activity.isFinishing()){
			return;
		}
		if (activity instanceof RoomActivity) {
			((RoomActivity)activity).close();
		} else {
			activity.finish();
		}
		// When the room was the task root, MainActivity is launched so that closing it does not
		// leave the task empty.
		if(activity.isTaskRoot()){
			MainActivity.launch(activity);
		}
	}
	
	protected void forceQuit() {
		isFromQuit = true;
		WerewolfUtils.forceQuit(getActivity());
	}
	
	protected void vibrate(){
		if (mVibrator != null) {
			// A repeat index of -1 plays the vibration pattern once.
			mVibrator.vibrate(GameUtils.VIBRATE_PATTERN, -1);
		}
	}
}
