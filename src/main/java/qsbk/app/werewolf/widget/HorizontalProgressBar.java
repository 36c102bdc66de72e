/*
 * Creates a progress bar in the platform's horizontal style and turns off indeterminate mode, so
 * set progress values draw as a filled bar.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A determinate horizontal progress bar (the update download).
 */
public class HorizontalProgressBar extends ProgressBar {

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        // The third argument is the default style attribute, chosen so the horizontal style
        // applies without one in XML.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
    }
}
