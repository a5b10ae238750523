package com.belrebex.framework.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Never drawn and ignores touch, but still reports itself as a text editor so it receives keyboard
 * input.
 */
public class InvisibleEditText extends EditText
{
	public final void onDraw(Canvas canvas) {}
	public final boolean onCheckIsTextEditor()
	{
		return true;
	}
	public final void onSelectionChanged(int selStart, int selEnd)
	{
        setSelection(length(), length()); // always keep the cursor after the last char
	}
	public final boolean dispatchTouchEvent(MotionEvent event)
	{
		return false; // touch events are never handled here
	}
	public InvisibleEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
