/*
 * Shows one button per server environment and marks the stored one as current. A tap saves that
 * button's code under UrlConfig.TEST_MODE, calls UrlConfig.init() and returns RESULT_OK to the
 * activity that called launch.
 */
package qsbk.app.werewolf.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.utils.UrlConfig;

/**
 * Developer screen: picks the server environment stored under UrlConfig.TEST_MODE ("" release,
 * "1" dev host, "2" second test host) and applies it at once.
 */
public class HostSettingActivity extends Activity {
    /**
     * MODES and NAMES are parallel arrays: index i pairs a stored code with its label, so both
     * must keep the same length and order.
     */
    private static final String[] MODES = {"", "1", "2"};
    private static final String[] NAMES = {"正式环境", "开发环境", "测试环境"};

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, HostSettingActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < MODES.length; i++) {
            final String mode = MODES[i];
            Button button = new Button(this);
            // The label whose code equals the stored mode gets the current marker. A stored "1"
            // marks the second button.
            button.setText(mode.equals(UrlConfig.getHostTestMode()) ? NAMES[i] + "(当前)" : NAMES[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceUtils.instance().putString(UrlConfig.TEST_MODE, mode);
                    UrlConfig.init();
                    setResult(RESULT_OK);
                    finish();
                }
            });
            root.addView(button);
        }
        setContentView(root);
    }
}
