package com.belrebex.framework;

import android.widget.TextView;

import com.belrebex.framework.fragments.CommonDialogFragment;
import com.belrebex.framework.fragments.FeralCommonDialog;

/**
 * Kind 0, the only kind, updates the text of common dialog id. The fields are typed Object.
 */
public final class DialogTextUpdateTask implements Runnable
{
    public final int id;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public DialogTextUpdateTask(final int id, final String title, final String message, final String footer)
    {
        kind = 0;
        this.id = id;
        this.first = title;
        this.second = message;
        this.third = footer;
    }

    @Override
    public void run()
    {
        Object evt = this.second;
        Object clock = this.first;
        Object service = this.third;
        int manager = this.id;
        switch (this.kind) {
            case 0: {
                byte[] cipherKey = FeralGameActivity.cipherKey;
                FeralCommonDialog fragment = (FeralCommonDialog)CommonDialogFragment.getInstance(manager);
                if (fragment != null) {
                    String title;
                    String message;
                    TextView messageField;
                    TextView titleField;
                    String footer;
                    // A null title, message or footer leaves that part unchanged. A non-null one
                    // is stored on the fragment even when its view does not exist yet.
                    if (clock != null) {
                        fragment.title = title = (String)clock;
                        titleField = fragment.titleView;
                        if (titleField != null) {
                            CommonDialogFragment.setTextOrHide(titleField, title);
                        }
                    }
                    if (evt != null) {
                        fragment.message = message = (String)evt;
                        messageField = fragment.messageView;
                        if (messageField != null) {
                            CommonDialogFragment.setTextOrHide(messageField, message);
                        }
                    }
                    if ((footer = (String)service) != null) {
                        fragment.footer = footer;
                        TextView footerField = fragment.footerView;
                        if (footerField != null) {
                            CommonDialogFragment.setTextOrHide(footerField, footer);
                            // Only a footer change relayouts the dialog, and only when the footer
                            // view exists.
                            fragment.updateLayout();
                        }
                    }
                }
                return;
            }
            default:
        }
    }
}
