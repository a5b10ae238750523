/*
 * Empty interface; ClickableDialogFragment casts its listener of this type to FeralGameActivity.
 */
package com.belrebex.framework.fragments;

public interface ButtonCallback
{
}
