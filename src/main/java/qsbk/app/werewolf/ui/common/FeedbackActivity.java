/*
 * Builds its layout in code, a five-line text box above a send button, and posts the trimmed text
 * as the "content" parameter. mSending blocks a second post until the callback's onFinished clears
 * it. Success thanks the user and closes the screen. Failure shows the server's message and keeps
 * the text for another try.
 */
package qsbk.app.werewolf.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.a.HttpClient;
import qsbk.app.werewolf.utils.UrlConfig;
import qsbk.app.werewolf.utils.ToastQueue;
import qsbk.app.werewolf.utils.WerewolfHttpCallback;

/**
 * A text box whose content is posted to UrlConfig.FEEDBACK.
 */
public class FeedbackActivity extends Activity {
    private EditText mContent;
    private boolean mSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mContent = new EditText(this);
        mContent.setHint("请输入您的意见或建议");
        mContent.setMinLines(5);
        root.addView(mContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button send = new Button(this);
        send.setText("提交");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(send);
        setContentView(root);
    }

    private void send() {
        // Trimming first means text made only of whitespace counts as empty, and it is turned away
        // with a prompt before any request is made.
        final String content = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastQueue.show("请输入反馈内容");
            return;
        }
        // Tested after the empty check, so a repeat tap on empty text still shows the prompt and a
        // tap during a post does nothing.
        if (mSending) {
            return;
        }
        mSending = true;
        HttpClient.getInstance().post(UrlConfig.FEEDBACK, new WerewolfHttpCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("content", content);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                ToastQueue.show("感谢您的反馈");
                finish();
            }

            @Override
            public void onFailed(int code, String message) {
                ToastQueue.show(message);
            }

            @Override
            public void onFinished() {
                // Clearing the flag here is what lets a later tap post again.
                mSending = false;
            }
        }, "feedback");
    }
}
