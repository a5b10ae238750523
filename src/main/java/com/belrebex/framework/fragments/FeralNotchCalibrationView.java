package com.belrebex.framework.fragments;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The notch calibration area: shades the part between the nearer side edge and the marker at x =
 * markerX, and draws the marker.
 */
public final class FeralNotchCalibrationView extends View {
    public int markerX;
    public final Paint paint = new Paint();

    public FeralNotchCalibrationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        boolean left = markerX < width - markerX;
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(left ? 0 : markerX, 0, left ? markerX : width, getHeight(), paint);
        paint.setColor(Color.RED);
        canvas.drawRect(markerX - 2, 0, markerX + 2, getHeight(), paint);
    }
}
