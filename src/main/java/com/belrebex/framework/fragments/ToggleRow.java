package com.belrebex.framework.fragments;

import android.widget.Switch;
import android.widget.TextView;

/**
 * Row holding a toggle switch and its label
 */
public final class ToggleRow
{
	public Switch toggle;
	public TextView label;
	public int index;
}
