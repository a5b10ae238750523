/*
 * Sets one button of a CommonDialogFragment to enabled or disabled, and dims it when disabled.
 */
package com.belrebex.framework;

import android.view.View;
import android.widget.Button;

import com.belrebex.framework.fragments.ButtonConfig;
import com.belrebex.framework.fragments.CommonDialogFragment;

public final class DialogButtonStateRunnable implements Runnable {
    public final int index;
    public final boolean enabled;
    public final CommonDialogFragment fragment;

    public DialogButtonStateRunnable(final CommonDialogFragment fragment, final int index, final boolean enabled) {
        this.fragment = fragment;
        this.index = index;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        // The index is 1-based, so index 1 addresses buttonInfos[0]. An index of 0 or less does
        // nothing.
        final int buttonIndex = this.index - 1;
        if (buttonIndex >= 0) {
            final ButtonConfig[] buttonInfos = fragment.buttonInfos;
            if (buttonIndex < buttonInfos.length) {
                final ButtonConfig buttonConfig = buttonInfos[buttonIndex];
                if (buttonConfig != null) {
                    // The config is updated even when no Button view exists at that index, in
                    // which case only the stored state changes.
                    buttonConfig.enabled = this.enabled;
                    final Button[] buttons = fragment.buttons;
                    if (buttons != null && buttonIndex < buttons.length) {
                        final View view = buttons[buttonIndex];
                        view.setEnabled(this.enabled);
                        float alpha;
                        // Enabled buttons are drawn at full opacity and disabled ones at half.
                        // These calls touch views, so this runs on the UI thread.
                        if (this.enabled) {
                            alpha = 1.0f;
                        }
                        else {
                            alpha = 0.5f;
                        }
                        view.setAlpha(alpha);
                    }
                }
            }
        }
    }
}
