/*
 * WebView subclass that adds no behaviour; both constructors pass straight through, so it can be
 * inflated from XML.
 */
package qsbk.app.core.web.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class QsbkWebView extends WebView {

    public QsbkWebView(Context context) {
        super(context);
    }

    public QsbkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
