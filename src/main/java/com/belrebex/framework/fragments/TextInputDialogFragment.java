/*
 * Collects text from the soft keyboard through an EditText in a nearly invisible dialog and
 * reports it to the game activity. The setters only store configuration, and onStart applies it on
 * every start: input type, filters, initial text and focus. Each edit passes through
 * onTextChanged, where the activity may rewrite the text, and afterTextChanged writes any rewrite
 * back into the field. An editor action in single-line mode marks the input submitted and
 * dismisses. onDismiss notifies native code and the activity, releases the dialog focus taken at
 * creation and cancels any held touch.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.LocaleInputFilter;
import com.belrebex.framework.R;

import java.util.ArrayList;

public final class TextInputDialogFragment extends BaseDialogFragment
                                     implements TextInputCallbacks, TextWatcher, TextView.OnEditorActionListener {
    /**
     * Holds the authoritative text. onStart and every edit replace null with an empty string.
     */
    public String text = "";
    public int inputType;
    public int maxLength;
    public boolean restrictInput;
    public boolean multiline;
    /**
     * Set only by an editor action, reported in onDismiss and reset both there and in onStart.
     */
    public boolean submitted;
    public LocaleList locales;
    public EditText editText;
    /**
     * If this is set when the dialog closes, onDismiss sends it to native code as ACTION_CANCEL
     * and clears it.
     */
    public MotionEvent pendingTouch = null;

    public boolean dismissOnEnterKey;

    /**
     * Receives text updates and completion. When null, text simply mirrors the field.
     */
    public FeralGameActivity activity;

    public TextInputDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new SoftKeyboardDialog(this, this, getActivity());

        Window window = dialog.getWindow();
        if (window != null) {
            // ADJUST_NOTHING stops the window from resizing for the keyboard. STATE_ALWAYS_VISIBLE
            // asks for the keyboard whenever the window gains focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                              WindowManager.LayoutParams.FLAG_BLUR_BEHIND |
                              WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // Keep the dialog window practically invisible.
            window.getAttributes().dimAmount = 0.f;
            // An alpha near zero keeps the field out of sight while still letting it hold focus
            // and receive keyboard input.
            window.getAttributes().alpha = 0.001f;
        }

        ((FeralGameActivity) getActivity()).addDialogFocus(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_text_input, container, false);

        editText = v.findViewById(R.id.editText);
        editText.setShowSoftInputOnFocus(true);
        // locales must already be set here, because the IME hints are read only when the view is
        // created.
        editText.setImeHintLocales(this.locales);
        editText.setOnEditorActionListener(this);
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Native code learns the keyboard closed before the activity gets the submitted result.
        FeralGameActivity.nativeEventKeyboardClosed();

        if (this.activity != null) {
            this.activity.completeTextInput(submitted);
        }

        // Reset so that a later dismiss without an editor action reports false.
        submitted = false;

        FeralGameActivity parentActivity = (FeralGameActivity) getActivity();
        if (parentActivity != null) {
            // Balances the addDialogFocus(true) made in onCreateDialog. getActivity can return
            // null once the fragment is detached, hence the check.
            parentActivity.addDialogFocus(false);
        }

        if (pendingTouch != null) {
            pendingTouch.setAction(MotionEvent.ACTION_CANCEL);
            FeralGameActivity.nativeOnTouchEvent(pendingTouch);
            pendingTouch = null;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Applies only to single-line input. Any action id other than IME_NULL submits. IME_NULL,
        // which comes from the Enter key, submits only when dismissOnEnterKey is set and a key
        // event came with it. Returning false leaves the view's own handling in place.
        if (!multiline && (actionId != EditorInfo.IME_NULL || dismissOnEnterKey && event != null)) {
            submitted = true;
            dismiss();
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if (window != null) {
            // The window has to accept focus before the requestFocus below can bring up the
            // keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        // TYPE_NULL keeps the layout's input type. Otherwise the field is limited to one line
        // unless the multi-line flag is set.
        if (inputType != InputType.TYPE_NULL) {
            editText.setInputType(inputType);
            if ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
                editText.setMaxLines(1);
            }
        }

        ArrayList<InputFilter> filters = new ArrayList<InputFilter>();
        if (maxLength > 0) {
            filters.add(new InputFilter.LengthFilter(maxLength));
        }
        if (restrictInput) {
            filters.add(new LocaleInputFilter(inputType, locales));
        }
        // The filter list is rebuilt on every start and replaces the old one, so an empty list
        // removes all filters.
        editText.setFilters(filters.toArray(new InputFilter[0]));

        if (multiline) {
            editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_ACTION_NONE);
        }

        if (text == null) {
            text = "";
        }
        // One left from an earlier start comes off first, so a restart neither passes the text
        // through it nor adds it twice.
        editText.removeTextChangedListener(this);
        editText.setText(text);
        editText.addTextChangedListener(this);
        editText.setEnabled(true);
        editText.requestFocus();
        // Puts the cursor after the restored text.
        editText.setSelection(editText.getText().length());

        submitted = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // empty
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity != null) {
            // The activity computes the new text from the old text and the change. Typing "b"
            // after "a" gives s = "ab", start 1, before 0, count 1.
            text = activity.updateTextInput(text, s, start, before, count);
        } else {
            text = s.toString();
        }
        if (text == null) {
            text = "";
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // In multiline mode a trailing newline clears the text, and the check below then empties
        // the field.
        if (s.length() > 0 && multiline && s.charAt(s.length() - 1) == '\n') {
            text = "";
        }

        // Writes back only when the text was rewritten. The watcher is detached around setText so
        // the write-back does not re-enter onTextChanged.
        if (!text.contentEquals(s.toString())) {
            editText.removeTextChangedListener(this);

            editText.setText(text);
            editText.setSelection(editText.getText().length());

            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void setHintLocales(LocaleList locales) {
        // Read when the view is created for IME hints and in onStart for the restriction filter.
        this.locales = locales;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setInputType(int inputType) {
        // Like the other setters, this only stores the value, and it takes effect at the next
        // onStart.
        this.inputType = inputType;
    }

    @Override
    public void setRestrictInput(boolean restrictInput) {
        this.restrictInput = restrictInput;
    }

    @Override
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void setText(String text) {
        // A null value is turned into an empty string at the next onStart.
        this.text = text;
    }

}
