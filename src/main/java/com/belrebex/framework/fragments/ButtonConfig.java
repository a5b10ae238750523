/*
 * Settings for one dialog button, filled in by CommonDialogFragment.setButton.
 */
package com.belrebex.framework.fragments;

public final class ButtonConfig
{
    public String label;
    public int labelResId;
    public int resultCode;
    public boolean enabled;
}
