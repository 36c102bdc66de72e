/*
 * EditText subclass that adds no behaviour; both constructors pass straight through, so it can be
 * inflated from XML.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CommonEditText extends EditText {

    public CommonEditText(Context context) {
        super(context);
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
