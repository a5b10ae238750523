package com.belrebex.framework.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills the mouse overlay and draws the engine's cursor bitmap at (cursorX, cursorY), in the size
 * of cursorBounds. With cursorClamp set, the positioner keeps the cursor inside this view.
 */
public final class FeralMouseCaptureView extends View {
    public Bitmap cursorBitmap;
    public Rect cursorBounds;
    public boolean cursorClamp;
    public float cursorX;
    public float cursorY;

    public FeralMouseCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCursorClamp(boolean clamp) {
        cursorClamp = clamp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cursorBitmap != null) {
            Rect size = cursorBounds != null ? cursorBounds : new Rect(0, 0, cursorBitmap.getWidth(), cursorBitmap.getHeight());
            canvas.drawBitmap(cursorBitmap, null, new RectF(cursorX, cursorY, cursorX + size.width(), cursorY + size.height()), null);
        }
    }
}
