/*
 * Passes system bar visibility changes on to FeralGameActivity and, after each change, posts a
 * delayed runnable on the main thread 2000 ms later. On newer releases it listens for window
 * insets through WindowCompatHelper, and on older ones through the legacy visibility listener.
 * Each path stores its latest input, insets or flags, in its own field.
 */
package com.belrebex.framework;

import android.os.Build;
import android.os.Handler;
import android.view.View;

import insets.WindowCompatHelper;
import insets.WindowInsetsListener;
import insets.WindowInsetsState;
import support.DelayedRunnable;

public final class SystemUiVisibilityWatcher implements WindowInsetsListener, View.OnSystemUiVisibilityChangeListener {
    public final FeralGameActivity activity;
    /**
     * Last flags from the legacy listener. lastInsets holds the matching input on newer releases,
     * and each path updates only its own field.
     */
    public int visibility;
    public final Handler handler;
    public final DelayedRunnable hideRunnable;
    public WindowInsetsState lastInsets;

    public SystemUiVisibilityWatcher(FeralGameActivity activity) {
        this.activity = activity;
        this.visibility = 0;
        // The handler is bound to the activity's main looper, so the delayed runnable runs on the
        // UI thread.
        this.handler = new Handler(activity.getMainLooper());
        this.hideRunnable = new DelayedRunnable(this, 7);

        // SDK_INT > R means API 31 and later. API 30 and below use the deprecated visibility
        // listener.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            View decorView = activity.getWindow().getDecorView();
            WindowCompatHelper.setInsetsListener(decorView, this);
        } else {
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        }
    }

    @Override
    public WindowInsetsState onApplyWindowInsets(WindowInsetsState insets) {
        // The result is reduced to 0 when the bars show and 1 when they are hidden, as the old
        // visibility flags give 0 for shown bars, so both paths report through the same
        // notifySystemUiVisibility call.
        activity.notifySystemUiVisibility(insets.impl.isVisible(7) ? 0 : 1);

        lastInsets = insets;
        // The same runnable is posted again on every change without earlier posts being removed,
        // so each change schedules its own run 2000 ms later.
        handler.postDelayed(hideRunnable, 2000L);
        return insets;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        activity.notifySystemUiVisibility(visibility);

        this.visibility = visibility;
        handler.postDelayed(hideRunnable, 2000L);
    }

}
