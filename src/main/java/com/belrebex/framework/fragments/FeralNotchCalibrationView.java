package com.belrebex.framework.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The notch calibration area: shades the part between the nearer side edge and the marker at x =
 * side, and draws the marker.
 */
public final class FeralNotchCalibrationView extends View {
    public int side;
    public final Paint paint = new Paint();

    public FeralNotchCalibrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        boolean left = side < width - side;
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(left ? 0 : side, 0, left ? side : width, getHeight(), paint);
        paint.setColor(Color.RED);
        canvas.drawRect(side - 2, 0, side + 2, getHeight(), paint);
    }
}
