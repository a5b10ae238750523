/*
 * Displays a notice-styled preference whose summary is the build-information string returned by
 * native code, ignoring any summary set in XML or code.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.util.AttributeSet;

public class BuildInfoPreference extends NoticePreference {

    public BuildInfoPreference(final Context context) {
        this(context, null);
    }

    public BuildInfoPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public BuildInfoPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final CharSequence getSummary() {
        // Fetched from native code on every call, so the text is never cached in this object.
        return nativeGetBuildInfo();
    }

    private static native String nativeGetBuildInfo();
}
