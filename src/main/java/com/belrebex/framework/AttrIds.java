package com.belrebex.framework;

/**
 * These arrays are shared and mutable: writing into one changes it for every reader.
 */
public abstract class AttrIds {
    public static final int[] attrs7f0401d1 = new int[] {2130969041};
    public static final int[] attrs7f0401dc = new int[] {2130969052, 2130969053};
    public static final int[] backgroundAttrs = new int[] {16842964};
    public static final int[] attrs7f040244 = new int[] {2130969156};
    public static final int[] attrs7f0401c9 = new int[] {2130969033, 2130969034, 2130969035, 2130969155, 2130969157, 2130969158};
}
