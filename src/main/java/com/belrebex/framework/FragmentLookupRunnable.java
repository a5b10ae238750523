/*
 * Looks up the dialog that CommonDialogFragment.getInstance returns for fragmentId. If one is
 * found, a DialogButtonStateRunnable is posted to the UI thread to enable or disable its button at
 * the 1-based index. An unknown id does nothing.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.CommonDialogFragment;

public final class FragmentLookupRunnable implements Runnable {
    public final int fragmentId;
    public final int index;
    public final boolean enabled;
    public final FeralGameActivity activity;

    public FragmentLookupRunnable(final FeralGameActivity activity, final int fragmentId, final int index, final boolean enabled) {
        this.activity = activity;
        this.fragmentId = fragmentId;
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        final CommonDialogFragment instance = CommonDialogFragment.getInstance(this.fragmentId);
        if (instance != null) {
            activity.runOnUiThread(new DialogButtonStateRunnable(instance, this.index, this.enabled));
        }
    }
}
