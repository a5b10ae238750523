package com.belrebex.framework;

import com.belrebex.framework.fragments.ClickableDialogFragment;

/**
 * Builds and shows a ClickableDialogFragment with the activity as its listener, so button clicks
 * reach the activity.
 */
public final class ShowDialogRunnable implements Runnable {
    public final int id;
    public final int style;
    public final boolean cancelable;
    public final boolean modal;
    public final String tag;
    public final FeralGameActivity activity;

    public ShowDialogRunnable(final FeralGameActivity activity, final int id, final int style, final boolean cancelable, final boolean modal, final String tag) {
        this.activity = activity;
        this.id = id;
        this.style = style;
        this.cancelable = cancelable;
        this.modal = modal;
        this.tag = tag;
    }

    @Override
    public final void run() {
        final byte[] cipherKey = FeralGameActivity.cipherKey;
        final FeralGameActivity activity = this.activity;
        activity.getClass();
        final ClickableDialogFragment dialogFragment = new ClickableDialogFragment(0);
        dialogFragment.layoutResId = this.id;
        dialogFragment.listener = activity;
        // The names differ: style sets resultCode, cancelable sets fullScreen and modal sets
        // animated. Keep this mapping when changing the arguments.
        dialogFragment.resultCode = this.style;
        dialogFragment.fullScreen = this.cancelable;
        dialogFragment.animated = this.modal;
        dialogFragment.show(activity.getFragmentManager(), this.tag);
    }
}
