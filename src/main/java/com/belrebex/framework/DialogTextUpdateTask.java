/*
 * Updates the text of an open common dialog in place. Each non-null title, message or footer
 * replaces the value stored on the dialog fragment and, when the matching view exists, is shown
 * through setTextOrHide. Null values leave that part as it is, and a missing dialog makes the run
 * do nothing.
 */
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
    public final Object title;
    public final Object message;
    public final Object footer;
    /**
     * Set to 0 by the constructor shown, so run takes the update branch.
     */
    public final int kind;

    public DialogTextUpdateTask(final int id, final String title, final String message, final String footer)
    {
        kind = 0;
        this.id = id;
        this.title = title;
        this.message = message;
        this.footer = footer;
    }

    @Override
    public void run()
    {
        Object newMessage = this.message;
        Object newTitle = this.title;
        Object newFooter = this.footer;
        int dialogId = this.id;
        switch (this.kind) {
            case 0: {
                // The fragment is looked up by id at run time, so a dialog closed before this runs
                // is skipped.
                FeralCommonDialog fragment = (FeralCommonDialog)CommonDialogFragment.getInstance(dialogId);
                if (fragment != null) {
                    String title;
                    String message;
                    TextView messageField;
                    TextView titleField;
                    String footer;
                    // The new text is stored on the fragment first, even when its view is not
                    // there.
                    if (newTitle != null) {
                        fragment.title = title = (String)newTitle;
                        titleField = fragment.titleView;
                        if (titleField != null) {
                            CommonDialogFragment.setTextOrHide(titleField, title);
                        }
                    }
                    if (newMessage != null) {
                        fragment.message = message = (String)newMessage;
                        messageField = fragment.messageView;
                        if (messageField != null) {
                            CommonDialogFragment.setTextOrHide(messageField, message);
                        }
                    }
                    // The footer is the only part whose change re-runs the fragment's layout, and
                    // only when its view exists.
                    if ((footer = (String)newFooter) != null) {
                        fragment.footer = footer;
                        TextView footerField = fragment.footerView;
                        if (footerField != null) {
                            CommonDialogFragment.setTextOrHide(footerField, footer);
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
