/*
 * Builds a centred vertical stack of two text lines for an empty list. setContent fills both
 * lines, hides the second whenever its text is empty, and makes the view clickable only when a
 * listener is passed.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The hint shown in place of an empty list: a text, an optional second line, and an optional
 * click action.
 */
public class EmptyView extends LinearLayout {

    private final TextView mText;
    private final TextView mSubText;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mText = new TextView(context);
        mText.setTextColor(0x99FFFFFF);
        mText.setGravity(Gravity.CENTER);
        addView(mText);
        mSubText = new TextView(context);
        mSubText.setTextColor(0x66FFFFFF);
        mSubText.setGravity(Gravity.CENTER);
        // Stays hidden until setContent supplies a non-empty second line.
        mSubText.setVisibility(GONE);
        addView(mSubText);
    }

    public void setContent(String text, String subText, OnClickListener listener) {
        mText.setText(text);
        mSubText.setText(subText);
        mSubText.setVisibility(TextUtils.isEmpty(subText) ? GONE : VISIBLE);
        setOnClickListener(listener);
        // setOnClickListener(null) does not reset clickability, so this line is needed: passing
        // null both drops the action and stops the view from taking clicks.
        setClickable(listener != null);
    }
}
