/*
 * Watches window insets on the activity's decor view. The constructor registers itself as that
 * view's listener and requests an insets pass so the first callback follows. Each pass posts a
 * CutoutUpdateRunnable with the display cutout, then has the activity update its insets.
 * setCutouts passes cutout rectangles on to native code.
 */
package com.belrebex.framework;

import android.view.View;
import android.view.WindowInsets;

import support.CutoutUpdateRunnable;

public class FeralDisplayCutoutWatcher implements View.OnApplyWindowInsetsListener {

    public final FeralGameActivity activity;

    public FeralDisplayCutoutWatcher(FeralGameActivity activity) {
        this.activity = activity;
        this.activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(this);
        this.activity.getWindow().getDecorView().requestApplyInsets();
    }

    @Override
    public final WindowInsets onApplyWindowInsets(final View view, final WindowInsets windowInsets) {
        if (windowInsets != null) {
            // Posting runs the update later on the view's message queue, not inside the insets
            // dispatch.
            view.post(new CutoutUpdateRunnable(view, windowInsets.getDisplayCutout(), 6));
        }
        activity.updateWindowInsets();
        return windowInsets;
    }

    public static void setCutouts(int cutouts_size, float[] left, float[] top, float[] right, float[] bottom) {
        nativeSetCutouts(cutouts_size, left, top, right, bottom);
    }

    private static native void nativeSetCutouts(int cutouts_size, float[] left, float[] top, float[] right, float[] bottom);
}
