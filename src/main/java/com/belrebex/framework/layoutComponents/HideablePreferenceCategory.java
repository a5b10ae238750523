/*
 * Preference category that reads a preference key from its styled attributes and, at construction,
 * stores the boolean that native code returns for that key in the public hidden flag; nothing here
 * acts on the flag.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

import com.belrebex.framework.AttrIds;

public class HideablePreferenceCategory extends PreferenceCategory {

    public boolean hidden = false;

    public HideablePreferenceCategory(final Context context) {
        this(context, null);
    }

    public HideablePreferenceCategory(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceCategoryStyle);
    }

    public HideablePreferenceCategory(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, AttrIds.hideablePreferenceCategory, defStyle, 0);

        // Index 0 is the first attribute in AttrIds.hideablePreferenceCategory; when the attribute
        // is absent the key is null and is handed to native code unchanged.
        final String hiddenKey = styledAttrs.getString(0);
        styledAttrs.recycle();

        hidden = nativeGetPreferenceBool(hiddenKey);
    }

    private static native boolean nativeGetPreferenceBool(final String key);
}
