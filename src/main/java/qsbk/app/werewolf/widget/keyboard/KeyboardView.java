/*
 * Builds a four-row number pad in code, with every key a TextView whose click goes through onKey.
 * A digit key first reports the buffer as it was before the key, then appends the digit, then
 * reports the digit again. Clear empties the buffer and tells the listener. Delete only tells the
 * listener and leaves the buffer unchanged. Callers keep the buffer in step with their own text
 * through setText and clearInput.
 */
package qsbk.app.werewolf.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The on-screen number pad: digits 0-9, a clear key and a delete key. It keeps the digits typed
 * in a buffer of its own, which callers resync with setText.
 */
public class KeyboardView extends LinearLayout {

    private static final String CLEAR = "清空";
    private static final String DELETE = "删除";
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {CLEAR, "0", DELETE}};

    private final StringBuilder mText = new StringBuilder();
    private OnKeyboardActionListener mListener;

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Converts 52 dp to pixels by the display density: a density of 2.0 gives 104 px, and the
        // cast drops any fraction.
        int height = (int) (52 * getResources().getDisplayMetrics().density);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (final String key : row) {
                TextView button = new TextView(context);
                button.setText(key);
                button.setGravity(Gravity.CENTER);
                button.setTextColor(0xFFFFFFFF);
                // Digit labels are one character and get 24 sp; the two-character clear and delete
                // labels get 16 sp.
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, key.length() == 1 ? 24 : 16);
                button.setClickable(true);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
                // Width 0 with weight 1 splits each row evenly among its three keys.
                line.addView(button, new LayoutParams(0, height, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void onKey(String key) {
        if (CLEAR.equals(key)) {
            mText.setLength(0);
            if (mListener != null) {
                mListener.onClear();
            }
        } else if (DELETE.equals(key)) {
            if (mListener != null) {
                mListener.onDelete();
            }
        } else {
            // With buffer "12" and key "3", the listener gets onNewText("12", "3"), the buffer
            // becomes "123", and then afterTextChanged("3") is called.
            if (mListener != null) {
                mListener.onNewText(mText.toString(), key);
            }
            mText.append(key);
            if (mListener != null) {
                mListener.afterTextChanged(key);
            }
        }
    }

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        mListener = listener;
    }

    public void setText(String text) {
        // A null argument leaves the buffer empty.
        mText.setLength(0);
        if (text != null) {
            mText.append(text);
        }
    }

    public void clearInput() {
        mText.setLength(0);
    }
}
