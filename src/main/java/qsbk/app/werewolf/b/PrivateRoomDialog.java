/*
 * Private-room entry dialog with two paths that end the same way. The create path posts to the
 * create endpoint and reads the new room_id. The join path swaps the action panel for a numeric
 * keypad and, once six digits are typed, checks that room with a GET request. On success, either
 * path pings through PrePingManager and hides its progress bar; on a good ping it asks the
 * HomeFragment to enter the room and dismisses the dialog a second later. Pressing back closes the
 * keypad first, and only then the dialog.
 */
package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.a.HttpClient;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.ui.fragment.HomeFragment;
import qsbk.app.werewolf.widget.TakePlaceTextView;
import qsbk.app.werewolf.widget.keyboard.KeyboardView;

/**
 * 私房弹窗
 */
public class PrivateRoomDialog extends ClosableInfoDialog {
    private TakePlaceTextView tvRoom;
    private KeyboardView keyboard;
    private ProgressBar mCreateProgressBar;
    private ProgressBar mJoinProgressBar;
    private Button mCreateBtn;
    private Button mJoinBtn;
    /**
     * Supplies the game code and name passed to HomeFragment.enterRoom; doJoin refuses to run
     * while it is null.
     */
    private HomeGameItem mRankGameItem;
    private View llAction;
    private View llKeyboard;

    /**
     * fragment has to be a HomeFragment, because enterRoom casts it to one.
     */
    public PrivateRoomDialog(Fragment fragment, HomeGameItem rankGameItem) {
        super(fragment);
        this.mFragment = fragment;
        this.mRankGameItem = rankGameItem;
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_private_room;
    }

    @Override
    protected void initView() {
        super.initView();
        llAction = findViewById(R.id.ll_action);
        TextView tvCreate = (TextView) findViewById(R.id.tv_create);
        tvCreate.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        mCreateBtn = (Button) findViewById(R.id.create_btn);
        mCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPrivateRoom();
            }
        });
        mCreateProgressBar = (ProgressBar) findViewById(R.id.progress_create);

        mJoinBtn = (Button) findViewById(R.id.join_btn);
        mJoinBtn.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        mJoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showJoinKeyboard();
            }
        });
        mJoinProgressBar = (ProgressBar) findViewById(R.id.progress_join);
        llKeyboard = findViewById(R.id.ll_keyboard);
        tvRoom = (TakePlaceTextView) findViewById(R.id.tv_room);
        keyboard = (KeyboardView) findViewById(R.id.keyboard);
    }

    @Override
    protected void initData() {
        keyboard.setOnKeyboardActionListener(new qsbk.app.werewolf.widget.keyboard.OnKeyboardActionListener() {

            @Override
            public void onNewText(String text, String changedAfter) {
                // Input that would go past six characters is dropped. For example, "12345" plus
                // "6" sets "123456", which is all digits and triggers doJoin(123456); a seventh
                // key is then ignored.
                String newText = text + changedAfter;
                if (newText.length() > 6) return;
                tvRoom.setText(newText);
                String keycode = tvRoom.getCodeString().trim();
                if (keycode.length() == 6 && TextUtils.isDigitsOnly(keycode)) {
                    doJoin(Integer.parseInt(keycode));
                }
            }

            @Override
            public void afterTextChanged(String changedAfter) {
            }

            // Removes the last character and writes the shortened code back to the keyboard as
            // well, so the next onNewText builds on it. On an empty code it just writes the empty
            // string back.
            @Override
            public void onDelete() {
                String newText = tvRoom.getCodeString();
                if(!TextUtils.isEmpty(newText)) {
                    newText = newText.substring(0, newText.length() - 1);
                }
                tvRoom.setText(newText);
                keyboard.setText(newText);
            }

            // The clear key acts as back, so with the keypad open it returns to the create and
            // join buttons.
            @Override
            public void onClear() {
                PrivateRoomDialog.this.onBackPressed();
            }
        });
    }

    @Override
    public String getMessage() {
        return "私房";
    }

    @Override
    protected boolean showEnterAnim() {
        return true;
    }

    @Override
    protected boolean showClose() {
        return true;
    }

    @Override
    protected boolean showDialogContentBg() {
        return false;
    }

    /**
     * onPreExecute shows the create spinner. On success, the server's room_id goes to the ping
     * step, which hides the spinner; on failure, the spinner is hidden directly.
     */
    private void createPrivateRoom() {
        HttpClient.getInstance().post(qsbk.app.werewolf.utils.UrlConfig.PRIVATE_ROOM_CREATE, new qsbk.app.werewolf.utils.WerewolfHttpCallback() {

            @Override
            public void onPreExecute() {
                mCreateProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse result) {
                super.onSuccess(result);
                int room = result.getSimpleDataInt("room_id");
                pingAndEnterRoom(mCreateProgressBar, room);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                mCreateProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns silently when there is no fragment, no game item, or a room that is not positive;
     * for example, a typed "000000" parses to 0 and never reaches the server. The room number is
     * sent as the room_id parameter, and the join spinner is shown and hidden the same way as the
     * create spinner.
     */
    public void doJoin(final int room) {
        if(mFragment == null || mRankGameItem == null || room <= 0) return;
        HttpClient.getInstance().get(qsbk.app.werewolf.utils.UrlConfig.PRIVATE_ROOM_CHECK, new qsbk.app.werewolf.utils.WerewolfHttpCallback() {
            @Override
            public void onPreExecute() {
                mJoinProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.BaseResponse result) {
                super.onSuccess(result);
                pingAndEnterRoom(mJoinProgressBar, room);
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("room_id", String.valueOf(room));
                return params;
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                mJoinProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * progressBar is whichever spinner started the request, which lets the create and join paths
     * share this step. A failed ping shows the network-error toast and leaves the dialog open.
     */
    private void pingAndEnterRoom(final ProgressBar progressBar, final int room) {
        qsbk.app.werewolf.utils.PrePingManager.getInstance().ping(new qsbk.app.werewolf.utils.PrePingManager.PingCallback() {
            @Override
            public void onValue(boolean success, int[] times) {
                progressBar.setVisibility(View.GONE);
                if (success) {
                    enterRoom(room);
                } else {
                    qsbk.app.werewolf.utils.ToastQueue.show(R.string.net_state_error);
                }
            }
        });
    }

    /**
     * Enters the room with the game item's code and name, the room number and 0 as the last
     * argument. It then posts the dismiss to run 1000 ms later on mHandler instead of closing at
     * once. The dismiss is scheduled even when mFragment is null.
     */
    public void enterRoom(int room) {
        if(mFragment != null) {
            ((HomeFragment)mFragment).enterRoom(mRankGameItem.code, mRankGameItem.name, room, 0);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }

    @Override
    protected boolean isSupportImmersiveNavigationBar() {
        return false;
    }

    private void showJoinKeyboard() {
        llAction.setVisibility(View.GONE);
        llKeyboard.setVisibility(View.VISIBLE);
    }

    /**
     * Back works on two levels: with the keypad visible it restores the action panel and keeps the
     * dialog open; otherwise the parent handles back.
     */
    @Override
    public void onBackPressed() {
        if(llKeyboard.getVisibility() == View.VISIBLE) {
            llAction.setVisibility(View.VISIBLE);
            llKeyboard.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }
}
