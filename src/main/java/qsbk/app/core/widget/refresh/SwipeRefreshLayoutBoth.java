/*
 * The TOP event comes from the superclass refresh listener, which the constructor installs and
 * which forwards to mListener. The BOTTOM event is raised in dispatchTouchEvent. It watches each
 * gesture for an upward drag past twice the touch slop while the content cannot scroll further
 * down. It fires at most once per gesture and still passes every event on.
 */
package qsbk.app.core.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Pull down at the top refreshes (TOP); dragging up when the content is at its end loads more
 * (BOTTOM). The caller shows and clears the spinner for BOTTOM with setRefreshing.
 */
public class SwipeRefreshLayoutBoth extends SwipeRefreshLayout {

    public interface OnSwipeRefreshListener {
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    public enum SwipeRefreshLayoutDirection {
        TOP, BOTTOM
    }

    private OnSwipeRefreshListener mListener;
    private int mTouchSlop;
    private float mDownY;
    private boolean mBottomFired;

    public SwipeRefreshLayoutBoth(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBoth(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Uses the superclass setter; calling that setter from outside would replace this bridge,
        // and TOP would stop reaching mListener.
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh(SwipeRefreshLayoutDirection.TOP);
                }
            }
        });
    }

    public void setOnRefreshListener(OnSwipeRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // A new gesture may fire BOTTOM again.
                mBottomFired = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBottomFired && mListener != null && !isRefreshing()
                        && mDownY - ev.getY() > mTouchSlop * 2 && !canContentScrollDown()) {
                    mBottomFired = true;
                    mListener.onRefresh(SwipeRefreshLayoutDirection.BOTTOM);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canContentScrollDown() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ImageView)) {
                // ImageView children, such as the layout's own spinner, are skipped; the first
                // other child decides, and with no such child BOTTOM may always fire.
                return child.canScrollVertically(1);
            }
        }
        return false;
    }
}
