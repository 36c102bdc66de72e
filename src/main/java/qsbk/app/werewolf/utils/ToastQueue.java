/*
 * Shows messages one at a time as centred custom toasts. The head of the static queue is the
 * message on screen: show adds to the queue and displays at once only when the queue was empty.
 * When a message's drift animation ends, it is removed and the next head is shown. A message thus
 * holds the screen for 200 ms of entry, 400 ms of hold and 2000 ms of upward drift before the next
 * starts, overlapping its 600 ms fade.
 */
package qsbk.app.werewolf.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.werewolf.R;

public class ToastQueue {
    /**
     * Shared across threads; the deque is thread-safe.
     */
    private static LinkedBlockingDeque<String> mQueue = new LinkedBlockingDeque<>();

    public static void show(String msg) {
        // An empty message has nothing to show, and would stay at the head of the queue.
        if (TextUtils.isEmpty(msg)) return;
        // Checked before adding, so a message shows at once only when nothing is queued; added
        // afterwards, it becomes the head that the animation later polls.
        if (mQueue.isEmpty()) {
            doShow(msg);
        }
        mQueue.add(msg);
    }

    private static void doShow(final String msg) {
        if (TextUtils.isEmpty(msg)) return;
        // Only the main thread shows anything, so a call from another thread is handed to it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doShow(msg);
                }
            });
            return;
        }
        Context context = qsbk.app.core.utils.AppUtils.getInstance().getAppContext();
        // Inflated without a parent; this custom view replaces the toast's own.
        View toastView = LayoutInflater.from(context).inflate(R.layout.view_super_toast, null);
        qsbk.app.core.widget.a.ToastWrapper toast = qsbk.app.core.widget.a.ToastFactory.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        TextView textView = toastView.findViewById(R.id.text);
        textView.setText(msg);
        // Hidden until the entry animation fades it in.
        textView.setAlpha(0);

        animText(textView);
        toast.show();
    }

    /**
     * Resolves a string resource and queues it like any other message.
     */
    public static void show(int resId) {
        String msg = qsbk.app.core.utils.AppUtils.getInstance().getAppContext().getResources().getString(resId);
        show(msg);
    }

    private static void animText(final View view) {
        AnimatorSet enterAnimatorSet = new AnimatorSet();
        // Slides up 78 pixels into place while fading in.
        ObjectAnimator transYenter = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 78, 0);
        ObjectAnimator alphaEnter = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
        enterAnimatorSet.playTogether(alphaEnter, transYenter);
        enterAnimatorSet.setInterpolator(new AccelerateInterpolator());
        enterAnimatorSet.setDuration(200);

        // Runs from 0 to 0, so it only waits 400 ms.
        final ObjectAnimator delayAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, 0);
        delayAnim.setDuration(400);

        final ObjectAnimator transYExit = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -25);
        transYExit.setInterpolator(new LinearInterpolator());
        transYExit.setDuration(2000);
        final ObjectAnimator alphaExit = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
        alphaExit.setInterpolator(new DecelerateInterpolator());
        alphaExit.setDuration(600);

        enterAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                delayAnim.start();
            }
        });
        delayAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                transYExit.start();
            }
        });
        transYExit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                alphaExit.start();
                // the head of the queue is the message being shown
                mQueue.poll();
                if (!mQueue.isEmpty()) {
                    // The next message starts while this one's fade runs, because the fade started
                    // above does not block.
                    doShow(mQueue.peek());
                }
            }
        });
        enterAnimatorSet.start();
    }
}
