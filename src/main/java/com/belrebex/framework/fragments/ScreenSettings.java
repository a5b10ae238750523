/*
 * Plain data describing one settings screen: key, title, preference resources and a header flag.
 */
package com.belrebex.framework.fragments;

public final class ScreenSettings {
    public FeralSettingsScreen screen;
    public String key;
    public int titleResId;
    public int preferencesResId;
    public int secondaryPreferencesResId;
    public boolean header;
}
