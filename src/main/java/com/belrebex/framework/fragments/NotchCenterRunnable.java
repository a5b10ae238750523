/*
 * Posted after layout; it centres the marker at half the view width (1080 gives 540) and redraws.
 */
package com.belrebex.framework.fragments;

public final class NotchCenterRunnable implements Runnable {
    public final NotchCalibrationFragment fragment;

    public NotchCenterRunnable(NotchCalibrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.markerX = fragment.calibrationView.getWidth() / 2;
        fragment.calibrationView.markerX = fragment.markerX;
        fragment.calibrationView.postInvalidate();
    }
}
