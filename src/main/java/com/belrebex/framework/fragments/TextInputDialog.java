/*
 * A plain text-entry dialog built on CommonDialogFragment, with an edit box and OK and Cancel
 * buttons. The TextInputCallbacks setters only store values in fields, and onStart later applies
 * them to the EditText, so they must be called before the dialog starts. OK, or the keyboard's
 * Done action, copies the edit box into text. Any button then reports success or failure through
 * completeTextInputWithOverlay when activity is set, and dismisses the dialog.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.LocaleInputFilter;
import com.belrebex.framework.R;

import java.util.ArrayList;

public final class TextInputDialog extends CommonDialogFragment implements TextInputCallbacks, TextView.OnEditorActionListener
{
    /**
     * Holds the default text until onStart, and the entered text after OK. Cancel leaves it
     * unchanged, so getText then returns the default.
     */
    public String text;
    /**
     * Zero or less means no length filter is added.
     */
    public int maxLength;
    public int inputType;
    public boolean restrictInput;
    public LocaleList hintLocales;
    public EditText editText;
    /**
     * When null, pressing a button only dismisses the dialog.
     */
    public FeralGameActivity activity;

    public TextInputDialog()
    {
    }

    /**
     * The argument is ignored. It only tells this constructor apart from the no-argument one.
     */
    public TextInputDialog(int ignored)
    {
    }

    @Override
    public final void setHintLocales(LocaleList hintLocales_)
    {
        hintLocales = hintLocales_;
    }

    @Override
    public final void setText(String text_)
    {
        text = text_;
    }

    @Override
    public final String getText()
    {
        return text;
    }

    @Override
    public final void setMaxLength(int maxLength_)
    {
        maxLength = maxLength_;
    }

    @Override
    public final void setInputType(int inputType_)
    {
        inputType = inputType_;
    }

    @Override
    public final void setRestrictInput(boolean restrictInput_)
    {
        restrictInput = restrictInput_;
    }

    @Override
    public final void onButtonPressed(int buttonNumber, int resultCode)
    {
        // Only BUTTON_POSITIVE counts as success, and onEditorAction passes it for Done.
        boolean success = (resultCode == DialogInterface.BUTTON_POSITIVE);

        if (success)
        {
            // editText is set in onCreateView, so a button press before the view exists would find
            // it null.
            text = editText.getText().toString();
        }

        if (activity != null)
        {
            activity.completeTextInputWithOverlay(success);
        }

        // close the dialog
        dismiss();
    }

    @Override
    public final void updateLayout()
    {
        super.updateLayout();
        // When buttonsInScroll is set, the message becomes the edit box's hint. Otherwise the hint
        // is cleared.
        editText.setHint(buttonsInScroll ? message : null);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        if (dlg.getWindow() != null)
        {
            // The keyboard is always shown with the dialog, and the window is neither resized nor
            // panned to make room for it.
            final int softInputMode =
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;

            dlg.getWindow().setSoftInputMode(softInputMode);
        }

        return dlg;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View content = inflater.inflate(R.layout.text_edit, container, false);
        setContentView(content);
        setButton(1, R.string.text_input_dialog_ok_button, DialogInterface.BUTTON_POSITIVE, null);
        setButton(2, R.string.common_dialog_cancel, DialogInterface.BUTTON_NEGATIVE, null);

        // This dialog hides the scroller view that comes with the text_edit layout.
        content.findViewById(R.id.text_edit_text_scroller).setVisibility(View.GONE);

        editText = content.findViewById(R.id.text_edit_text);
        // Adding IME_ACTION_DONE makes the keyboard's action key send Done, which onEditorAction
        // handles.
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_ACTION_DONE);
        editText.setImeHintLocales(hintLocales);
        editText.setShowSoftInputOnFocus(true);
        editText.setOnEditorActionListener(this);

        // The returned view comes from the base class, which has received the content through
        // setContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            // Done is treated like OK: the text is read and the dialog is dismissed. Returning
            // true consumes the action.
            onButtonPressed(0, DialogInterface.BUTTON_POSITIVE);
            return true;
        }

        return false;
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // TYPE_NULL means no type was set, so the layout's own input type stays.
        if (inputType != InputType.TYPE_NULL)
        {
            editText.setInputType(inputType);
        }

        ArrayList<InputFilter> filters = new ArrayList<>();

        // The filters are rebuilt on every onStart and replace any the layout set. Example:
        // maxLength 16 with restrictInput set gives a LengthFilter(16) followed by a
        // LocaleInputFilter.
        if (maxLength > 0)
        {
            filters.add(new InputFilter.LengthFilter(maxLength));
        }

        if (restrictInput)
        {
            filters.add(new LocaleInputFilter(inputType, hintLocales));
        }

        editText.setFilters(filters.toArray(new InputFilter[0]));
        // setText runs after setFilters, so the filters also apply to the default text. For
        // example, a default longer than maxLength is cut short.
        editText.setText(text);

        editText.requestFocus();
        // Selecting all the text lets the first keystroke replace the default.
        editText.selectAll();
    }
}
