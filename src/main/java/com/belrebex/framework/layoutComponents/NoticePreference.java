/*
 * Preference whose bound row view gets a background drawable chosen once at construction: the
 * styled noticePreference drawable if given, otherwise a solid colour from the f_warning resource.
 * Subclasses such as BuildInfoPreference inherit this background.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.belrebex.framework.AttrIds;
import com.belrebex.framework.R;

public class NoticePreference extends Preference {

    public final Drawable noticeBackground;

    public NoticePreference(final Context context) {
        this(context, null);
    }

    public NoticePreference(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.preferenceStyle);
    }

    public NoticePreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray styledAttrs = context.obtainStyledAttributes(attrs, AttrIds.noticePreference, defStyle, 0);
        Drawable background = styledAttrs.getDrawable(0);
        // getDrawable returns null when the attribute is unset, so the fallback colour drawable
        // keeps noticeBackground non-null.
        if (background == null) {
            final Resources resources = context.getResources();
            background = new ColorDrawable(resources.getColor(R.color.f_warning, null));
        }
        noticeBackground = background;
        styledAttrs.recycle();
    }

    @Override
    public final void onBindView(final View view) {
        super.onBindView(view);
        // Applied after the superclass binds, replacing any background the row layout set; the
        // same drawable instance is set on every bound view.
        view.setBackground(noticeBackground);
    }
}
