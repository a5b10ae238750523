/*
 * Empty interface; entries of BaseDialogFragment.shownDialogs have this type and are each cast to
 * OverlayDialogFragment.
 */
package com.belrebex.framework.fragments;

public interface StackedDialog
{
}
