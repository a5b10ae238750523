/*
 * Declares one callback for a dialog action; a false return makes DialogActionTask dismiss the
 * dialog.
 */
package com.belrebex.framework.fragments;

public interface DialogActionListener
{
	boolean onDialogAction(FeralCommonDialog dialog, final int actionId, final int value, Object[] args);
}
