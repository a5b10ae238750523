/*
 * Text preference that stores an integer as a string and shows it through the summary, which acts
 * as a format pattern. Both reading and saving clamp negatives to 0 unless allowNegative is set,
 * and text that is not an integer becomes 0.
 */
package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.belrebex.framework.AttrIds;
import com.belrebex.framework.Utilities;

public class NumberEditPreference extends EditTextPreference {

    public final boolean allowNegative;

    public NumberEditPreference(final Context context) {
        this(context, null);
    }

    public NumberEditPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextPreferenceStyle);
    }

    public NumberEditPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.numberEditPreference, defStyle, 0);
        allowNegative = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    public final CharSequence getSummary() {
        // The summary is used as a format pattern with the parsed value as its single argument,
        // e.g. "%d items" with stored "-5" and allowNegative false gives "0 items".
        final CharSequence summary = super.getSummary();
        if (summary == null) {
            return null;
        }

        final String valueStr = getText();

        int value;
        try {
            value = Integer.parseInt(valueStr);
            if (!allowNegative && (value < 0)) {
                value = 0;
            }
        } catch (final NumberFormatException e) {
            value = 0;
        }

        return String.format(summary.toString(), value);
    }

    @Override
    public final void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (!positiveResult) {
            return;
        }

        final String valueStr = getEditText().getText().toString();

        // An empty field is offered to listeners as 0 but saved as the empty string, which
        // getSummary then shows as 0.
        if (valueStr.isEmpty()) {
            if (callChangeListener(0)) {
                setText("");
            }

            return;
        }

        // Text that does not match Utilities.integerPattern is treated as 0 rather than rejected.
        final boolean validInt = Utilities.integerPattern.matcher(valueStr).matches();

        int value = 0;
        if (validInt) {
            value = Integer.parseInt(valueStr);

            if (!allowNegative && (value < 0)) {
                value = 0;
            }
        }

        // The listener sees the already clamped value, and the text is saved only if it accepts,
        // e.g. input -7 without allowNegative is saved as "0".
        if (callChangeListener(value)) {
            if (!allowNegative && (value < 0)) {
                value = 0;
            }

            setText(Integer.toString(value));
        }
    }
}
