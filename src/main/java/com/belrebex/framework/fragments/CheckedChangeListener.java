/*
 * Declares one callback that takes an item index and that item's new checked state.
 */
package com.belrebex.framework.fragments;

public interface CheckedChangeListener
{
	void onCheckedChanged(int index, boolean checked);
}
