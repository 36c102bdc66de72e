/*
 * Draws a bottom sheet of share buttons over a full-window root that closes on any tap no button
 * takes. launch passes the share content as intent extras and share reads them back on a button
 * press, so both must use the same keys. The stored default platform code comes first, then the
 * loop adds every other code from 1 upward, skipping it, so each code appears once. A completed
 * share toasts and closes the sheet, and the cancel button and root taps also close it.
 */
package qsbk.app.werewolf.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thirdparty.sns.SnsShare;

import qsbk.app.core.model.Share;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.utils.ToastQueue;

/**
 * Share sheet: the platform last used to sign in comes first; a tap hands the share to that
 * platform's SDK and closes the sheet when it reports the share done.
 */
public class ShareActivity extends Activity {
    /**
     * Platform codes as stored in "live_push_default_share_platform": 1 moments, 2 WeChat, 3 QQ,
     * 4 QQ zone, 5 Weibo.
     */
    private static final String[] PLATFORM_NAMES = {"", "朋友圈", "微信", "QQ", "QQ空间", "微博"};

    public static void launch(Activity activity, Share share, boolean inRoom) {
        // from defaults to "", so the later label is just "_" plus the platform code, e.g. "_2".
        launch(activity, share, "", inRoom);
    }

    /**
     * inRoom keeps the sheet full screen over the game room.
     */
    public static void launch(Activity activity, Share share, String from, boolean inRoom) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("url", share.url);
        intent.putExtra("title", share.title);
        intent.putExtra("caption", share.caption);
        intent.putExtra("imageUrl", share.imageUrl);
        intent.putExtra("from", from);
        intent.putExtra("inRoom", inRoom);
        // The caller is an Activity, so no new-task flag is needed.
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("inRoom", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Pins the sheet to the bottom; the rest of the window is the root's clickable area.
        root.setGravity(Gravity.BOTTOM);
        // Touches that no button consumes, including those above the sheet, fall through to this
        // listener and close the sheet.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout sheet = new LinearLayout(this);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(0xFF23232E);
        TextView title = new TextView(this);
        title.setText("分享到");
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        sheet.addView(title);

        LinearLayout platforms = new LinearLayout(this);
        // Code 2 is used when nothing has been stored.
        int first = PreferenceUtils.instance().getInt("live_push_default_share_platform", 2);
        platforms.addView(createPlatformButton(first), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // Starts at 1 because entry 0 of PLATFORM_NAMES is an empty placeholder. For example, a
        // stored 3 gives the order 3, 1, 2, 4, 5.
        for (int platform = 1; platform < PLATFORM_NAMES.length; platform++) {
            if (platform != first) {
                platforms.addView(createPlatformButton(platform), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        sheet.addView(platforms);

        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sheet.addView(cancel);
        root.addView(sheet, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private View createPlatformButton(final int platform) {
        Button button = new Button(this);
        // The button label is looked up by platform code.
        button.setText(PLATFORM_NAMES[platform]);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(platform);
            }
        });
        return button;
    }

    private void share(int platform) {
        Intent intent = getIntent();
        SnsShare.share(this, platform, intent.getStringExtra("title"), intent.getStringExtra("caption"),
                intent.getStringExtra("imageUrl"), intent.getStringExtra("url"), new SnsShare.Listener() {
                    @Override
                    public void onComplete(int platform) {
                        // The label joins the from extra and the reported platform code with "_",
                        // e.g. from "room" and platform 3 give "room_3".
                        com.qiushibaike.statsdk.i.onEvent(ShareActivity.this, "share", getIntent().getStringExtra("from") + "_" + platform);
                        ToastQueue.show("分享成功");
                        // Only onComplete is handled, so the sheet closes here only after a
                        // reported success.
                        finish();
                    }
                });
    }
}
