/*
 * Caps an EditText's total length, shows a toast with mMessageResId whenever an insertion is
 * shortened or refused, and never keeps only half of a surrogate pair.
 */
package qsbk.app.core.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * Length filter that says so, with the given string resource, when it cuts the input.
 */
public class LengthLimitFilter implements InputFilter {

    private final int mMaxLength;
    private final int mMessageResId;

    public LengthLimitFilter(int maxLength, int messageResId) {
        mMaxLength = maxLength;
        mMessageResId = messageResId;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the room left once the replaced span is gone. For example, with max 10, 8 chars
        // in dest and no selection, keep is 2, so a 5-char paste returns only its first 2 chars.
        int keep = mMaxLength - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        Toast.makeText(AppUtils.getInstance().getAppContext(), mMessageResId, Toast.LENGTH_SHORT).show();
        if (keep <= 0) {
            return "";
        }
        keep += start;
        // A trailing high surrogate is dropped so that an emoji is not split.
        if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            --keep;
            if (keep == start) {
                return "";
            }
        }
        return source.subSequence(start, keep);
    }
}
