/*
 * Holds attribute resource id arrays, one per named type. The order within each array fixes the
 * index used for each attribute.
 */
package com.belrebex.framework;

public abstract class AttrIds {
    public static final int[] hideablePreferenceCategory = new int[] {2130969041};
    public static final int[] overlayAttrs = new int[] {2130969052, 2130969053};
    public static final int[] noticePreference = new int[] {16842964};
    public static final int[] numberEditPreference = new int[] {2130969156};
    public static final int[] seekBarPreference = new int[] {2130969033, 2130969034, 2130969035, 2130969155, 2130969157, 2130969158};
}
