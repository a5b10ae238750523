package com.belrebex.framework.fragments;

/**
 * Marks the activity that receives the notch calibration result (FeralGameActivity, through
 * setNotchSizeOverride).
 */
public interface NotchCalibrationListener {
}
