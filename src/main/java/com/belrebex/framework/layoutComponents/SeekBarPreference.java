/*
 * Dialog preference that edits a number with a seek bar, either as a whole number or as a float in
 * steps of 0.01. The seek bar counts progress from offset, so valueToProgress converts values to
 * progress, and onProgressChanged and onDialogClosed convert back. currentValue is the shared
 * state: onSetInitialValue sets it from storage or the default, the dialog reloads it from storage
 * when persisting, setCurrentValue writes it back, and it is shown in the row's value text.
 * onPrepareDialogBuilder must run before onProgressChanged or onDialogClosed, because it creates
 * the seek bar and dialog text they use.
 */
package com.belrebex.framework.layoutComponents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrebex.framework.AttrIds;
import com.belrebex.framework.R;

import e0.SeekBarSavedState;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    public SeekBar seekBar;
    public TextView dialogValueText;
    public TextView valueText;
    /**
     * True rounds values to whole numbers and maps one progress step to 1; false maps one step to
     * 0.01.
     */
    public final boolean integerMode;
    /**
     * Lowest selectable value; progress 0 corresponds to it.
     */
    public final float offset;
    /**
     * Highest selectable value; the seek bar maximum is valueToProgress(maxValue).
     */
    public final float maxValue;
    /**
     * Starting currentValue, and the result of readPersistedValue when reading storage throws.
     */
    public final float defaultValue;
    /**
     * Pixel size for the dialog value text, taken from the styled attribute or, when that is zero
     * or absent, from TextAppearance_Large.
     */
    public final float textSize;
    /**
     * Pattern with one argument: an int in integer mode, otherwise a string produced by
     * DecimalFormat.
     */
    public String valueFormat;
    public float currentValue;
    /**
     * Makes the first setCurrentValue call persist and refresh even when the value equals
     * currentValue.
     */
    public boolean initialized;

    public SeekBarPreference(final Context context) {
        this(context, null);
    }

    public SeekBarPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public SeekBarPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        setWidgetLayoutResource(R.layout.f_preference_widget_seekbar);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.seekBarPreference, defStyle, 0);
        // Attribute indexes follow the order of AttrIds.seekBarPreference.
        integerMode = typedArray.getBoolean(3, true);
        offset = typedArray.getFloat(2, 0.0f);
        maxValue = typedArray.getFloat(1, 1.0f);
        defaultValue = typedArray.getFloat(0, 0.5f);
        valueFormat = typedArray.getString(4);
        float styledTextSize = typedArray.getDimensionPixelSize(5, 0);
        typedArray.recycle();

        // An absent or empty format falls back to %s, which accepts both the int and the string
        // argument.
        if ((valueFormat == null) || valueFormat.isEmpty()) {
            valueFormat = "%s";
        }

        if (styledTextSize <= 0) {
            final TypedArray appearanceResource = context.obtainStyledAttributes(android.R.style.TextAppearance_Large, new int[] { android.R.attr.textSize });
            styledTextSize = appearanceResource.getDimensionPixelSize(0, 0);
            appearanceResource.recycle();
        }
        textSize = styledTextSize;

        currentValue = defaultValue;
    }

    /**
     * Integer mode truncates value and offset, e.g. value 7.9 with offset 2 gives progress 5;
     * float mode counts hundredths and rounds, e.g. value 0.75 with offset 0.25 gives 50.
     */
    public final int valueToProgress(final Float value) {
        if (integerMode) {
            return value.intValue() - (int)offset;
        }

        return Math.round((value * 100.0f) - (offset * 100.0f));
    }

    /**
     * Uses currentValue as the fallback when the key is absent; any exception while reading is
     * printed and defaultValue returned.
     */
    public final float readPersistedValue() {
        try {
            if (integerMode) {
                // In integer mode the current value is truncated to serve as the int fallback.
                return getPersistedInt((int)currentValue);
            } else {
                return getPersistedFloat(currentValue);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Rounds to the nearest integer in integer mode, e.g. 3.6 becomes 4; the change check compares
     * the unrounded input, so 3.6 against a current 4 still persists and notifies.
     */
    public final void setCurrentValue(final float value) {
        final boolean changed = (currentValue != value);

        if (changed || !initialized) {
            if (integerMode) {
                final int intValue = Math.round(value);
                persistInt(intValue);
                currentValue = intValue;
            } else {
                persistFloat(value);
                currentValue = value;
            }

            initialized = true;

            updateValueText();

            if (changed) {
                // Asks the hosting list to rebind the row, so the summary reflects the new value.
                notifyChanged();
            }
        }
    }

    public final void updateValueText() {
        // valueText exists only after onBindView has looked it up, so calls before binding do
        // nothing.
        if (valueText == null) {
            return;
        }

        final String textStr;
        if (integerMode) {
            textStr = String.format(valueFormat, (int)currentValue);
        } else {
            // Shows at most two decimals with trailing zeros dropped, e.g. 0.50 displays as 0.5
            // and 1.0 as 1.
            final NumberFormat numberFormat = new DecimalFormat("#.##");
            textStr = String.format(valueFormat, numberFormat.format(currentValue));
        }

        valueText.setText(textStr);
    }

    @Override
    public final float getPersistedFloat(final float defaultReturnValue) {
        try {
            return super.getPersistedFloat(defaultReturnValue);
        } catch (final ClassCastException ex) {
            final String prefKey = getKey();
            final SharedPreferences.Editor editor = super.getSharedPreferences().edit();

            editor.remove(prefKey).putFloat(prefKey, defaultReturnValue).apply();
            return defaultReturnValue;
        }
    }

    @Override
    public final int getPersistedInt(final int defaultReturnValue) {
        try {
            return super.getPersistedInt(defaultReturnValue);
        } catch (final ClassCastException ex) {
            final String prefKey = getKey();
            final SharedPreferences.Editor editor = super.getSharedPreferences().edit();

            editor.remove(prefKey).putInt(prefKey, defaultReturnValue).apply();
            return defaultReturnValue;
        }
    }

    @Override
    public final CharSequence getSummary() {
        // The pattern receives currentValue as a float, so it needs a specifier such as %s or %.1f
        // even in integer mode.
        final CharSequence summary = super.getSummary();
        return (summary != null ? (String.format(summary.toString(), currentValue)) : null);
    }

    @Override
    public final void onBindView(final View view) {
        super.onBindView(view);

        final TextView rangeText = view.findViewById(R.id.preference_range_text);
        if (rangeText != null) {
            final String rangeDesc;
            if (integerMode) {
                // Shows offset and maxValue, truncated in integer mode, e.g. "(0 - 10)".
                rangeDesc = String.format("(%d - %d)", (int)offset, (int)maxValue);
            } else {
                final NumberFormat numberFormat = new DecimalFormat("#.##");
                rangeDesc = "(" + numberFormat.format(offset) + " - " + numberFormat.format(maxValue) + ")";
            }
            rangeText.setText(rangeDesc);
        }

        // Replaced on each bind so setCurrentValue refreshes the row that is currently shown.
        valueText = view.findViewById(R.id.preference_value_text);
        updateValueText();
    }

    @Override
    public final void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (!positiveResult) {
            return;
        }

        // Integer mode adds the truncated offset; float mode divides by 100 first, e.g. progress
        // 50 with offset 0.25 gives 0.75.
        final int value = seekBar.getProgress();
        final Number newValue;
        if (integerMode) {
            newValue = value + (int)offset;
        } else {
            newValue = value / 100.f + offset;
        }

        // The value is stored only when the change listener accepts it.
        if (callChangeListener(newValue)) {
            setCurrentValue(newValue.floatValue());
        }
    }

    @Override
    public final Object onGetDefaultValue(final TypedArray a, final int index) {
        float returnValue;

        // Always returns a boxed Float, which onSetInitialValue casts back; integer mode reads the
        // attribute as an integer first.
        if (integerMode) {
            returnValue = a.getInteger(index, 0);
        } else {
            returnValue = a.getFloat(index, 0);
        }

        return returnValue;
    }

    @Override
    public final void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        final LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Padding values here are raw pixels.
        linearLayout.setPadding(22, 6, 22, 0);

        dialogValueText = new TextView(getContext());
        dialogValueText.setGravity(Gravity.CENTER);
        dialogValueText.setPadding(0, 6, 0, 0);

        if (textSize > 0) {
            dialogValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        linearLayout.addView(dialogValueText,
             new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(getContext());
        // This object receives progress changes, so the text above the bar follows the thumb.
        seekBar.setOnSeekBarChangeListener(this);
        linearLayout.addView(seekBar,
             new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Re-reads storage so the dialog starts from the stored value.
        if (shouldPersist()) {
            currentValue = readPersistedValue();
        }

        // The maximum is set before the progress because setProgress clamps to the current
        // maximum.
        seekBar.setMax(valueToProgress(maxValue));

        final int progressValue = valueToProgress(currentValue);

        seekBar.setProgress(progressValue);
        // Called directly because setProgress may not notify the listener when progress is
        // unchanged, which would leave the dialog text empty.
        onProgressChanged(seekBar, progressValue, false);

        // The preference handles both buttons, and DialogPreference passes which one was pressed
        // to onDialogClosed.
        builder.setView(linearLayout)
            .setPositiveButton(R.string.f_ok, this)
            .setNegativeButton(R.string.f_cancel, this);
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBarIn, final int progress, final boolean fromUser) {
        final Number displayValue;

        // Uses the same progress-to-value conversion as onDialogClosed, but updates only the
        // dialog text, not currentValue or storage.
        if (integerMode) {
            displayValue = progress + (int)offset;
        } else {
            displayValue = progress / 100.0f + offset;
        }

        final String displayTextStr;

        if (integerMode) {
            displayTextStr = String.format(valueFormat, displayValue.intValue());
        } else {
            final NumberFormat numberFormat = new DecimalFormat("#.##");
            displayTextStr = String.format(valueFormat, numberFormat.format(displayValue.floatValue()));
        }

        dialogValueText.setText(displayTextStr);
    }

    @Override
    public final void onRestoreInstanceState(final Parcelable state) {
        // Only a SeekBarSavedState, made by onSaveInstanceState for non-persistent preferences,
        // carries a value; any other state goes straight to the superclass.
        if ((state == null) || (!state.getClass().equals(SeekBarSavedState.class))) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SeekBarSavedState savedState = (SeekBarSavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Goes through setCurrentValue, so the restored value is also persisted and the row
        // notified.
        setCurrentValue(savedState.value);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        // Persistent preferences reload from storage, so only non-persistent ones keep
        // currentValue in the saved state.
        if (isPersistent()) {
            return superState;
        }

        final SeekBarSavedState savedState = new SeekBarSavedState(superState);
        savedState.value = currentValue;
        return savedState;
    }

    @Override
    public final void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
        // Restores from storage, otherwise uses the default, otherwise 0; the cast relies on the
        // default being the Float from onGetDefaultValue, and integer mode truncates it, e.g. 3.7
        // becomes 3.
        float value = 0.0f;

        if (restoreValue) {
            value = readPersistedValue();
        }

        if (!restoreValue && (defaultValue != null)) {
            if (integerMode) {
                value = ((Float)defaultValue).intValue();
            } else {
                value = (Float)defaultValue;
            }
        }

        setCurrentValue(value);
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
