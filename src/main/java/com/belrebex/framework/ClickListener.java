package com.belrebex.framework;

import com.belrebex.framework.fragments.DialogActionListener;
import com.belrebex.framework.fragments.FeralCommonDialog;

/**
 * kind 1 is the Quit button of the not-licensed alert: it closes the game.
 */
public final class ClickListener implements DialogActionListener {
    public final int kind;

    public ClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onDialogAction(FeralCommonDialog dialog, int button, int choice, Object[] args) {
        if (kind == 1) {
            dialog.getActivity().finish();
        }
        return false;
    }
}
