package qsbk.app.werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a code in a fixed number of places (android:maxLength, default 6), '-' marking the
 * places still empty. setText takes the code entered so far.
 */
public class TakePlaceTextView extends TextView {

    private static final char PLACE = '-';

    private int mPlaceSize;
    private String mCode = "";

    public TakePlaceTextView(Context context) {
        this(context, null);
    }

    public TakePlaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlaceSize = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 6) : 6;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (mPlaceSize <= 0) {
            // still inside the TextView constructor
            super.setText(text, type);
            return;
        }
        String code = text == null ? "" : text.toString().replace(String.valueOf(PLACE), "");
        if (code.length() > mPlaceSize) {
            code = code.substring(0, mPlaceSize);
        }
        mCode = code;
        StringBuilder shown = new StringBuilder(code);
        while (shown.length() < mPlaceSize) {
            shown.append(PLACE);
        }
        super.setText(shown, type);
    }

    public String getCodeString() {
        return mCode;
    }

    public int getPlaceSize() {
        return mPlaceSize;
    }

    /**
     * Empties the code and shows all places.
     */
    public void initText() {
        setText("");
    }

    /**
     * Empties the code and the view.
     */
    public void clearText() {
        mCode = "";
        super.setText("", BufferType.NORMAL);
    }
}
