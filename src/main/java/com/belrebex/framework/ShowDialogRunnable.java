/*
 * Builds a ClickableDialogFragment from values captured at construction: layout resource, result
 * code, and the full-screen and animation flags. The activity is set as its listener. The dialog
 * is shown through the activity's framework FragmentManager under the given tag.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.ClickableDialogFragment;

public final class ShowDialogRunnable implements Runnable {
    public final int layoutResId;
    public final int resultCode;
    public final boolean fullScreen;
    public final boolean animated;
    public final String tag;
    public final FeralGameActivity activity;

    public ShowDialogRunnable(final FeralGameActivity activity, final int layoutResId, final int resultCode, final boolean fullScreen, final boolean animated, final String tag) {
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.resultCode = resultCode;
        this.fullScreen = fullScreen;
        this.animated = animated;
        this.tag = tag;
    }

    @Override
    public final void run() {
        final ClickableDialogFragment dialogFragment = new ClickableDialogFragment(0);
        dialogFragment.layoutResId = this.layoutResId;
        dialogFragment.listener = activity;
        dialogFragment.resultCode = this.resultCode;
        dialogFragment.fullScreen = this.fullScreen;
        dialogFragment.animated = this.animated;
        // Each run creates a new fragment, so running the same runnable twice shows two dialogs.
        dialogFragment.show(activity.getFragmentManager(), this.tag);
    }
}
