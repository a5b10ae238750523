package support;

import android.view.View;

import com.belrebex.framework.SystemUiVisibilityWatcher;

/**
 * Posted two seconds after a system bar change (kind 7, the only one): while the bars are visible,
 * hides them again through the activity's immersive mode.
 */
public final class DelayedRunnable implements Runnable {
    public final Object payload;
    public final int kind;

    public DelayedRunnable(Object payload, int kind) {
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        SystemUiVisibilityWatcher watcher = (SystemUiVisibilityWatcher) payload;
        // The insets path keeps the last insets; the older path keeps the visibility flags, where
        // SYSTEM_UI_FLAG_FULLSCREEN means hidden.
        boolean visible = watcher.lastInsets != null ? watcher.lastInsets.impl.isVisible(7) : (watcher.visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
        if (visible) {
            watcher.activity.applyImmersiveMode(watcher.activity.getWindow());
        }
    }
}
