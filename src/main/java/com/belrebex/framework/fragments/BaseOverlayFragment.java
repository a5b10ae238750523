/*
 * Abstract fragment base holding an overlay, a title resource and a message dispatcher.
 */
package com.belrebex.framework.fragments;

import android.app.Fragment;

public abstract class BaseOverlayFragment extends Fragment {
    public FeralOverlay overlay;
    public int titleResId;

    public abstract Object dispatch(int message, Object data);
}
