/*
 * Builds the text-entry dialog fragment for a request made of a focus type, a bit set of flags, a
 * length limit, hint locales and an optional default text. It picks either TextInputDialogFragment
 * or the plain TextInputDialog and applies the settings that belong only to that type. It then
 * configures whichever was chosen through the shared TextInputCallbacks interface. toInputType
 * maps the focus type and flags to Android InputType bits.
 */
package com.belrebex.framework.fragments;

import android.os.LocaleList;
import android.text.InputType;

public final class InputDialogBuilder
{
    /**
     * The built fragment. The builder does not show it.
     */
    public final BaseDialogFragment dialog;

    public InputDialogBuilder(boolean useFancyTextBox, int focusType, int flags, boolean restrictInput, String title, String defaultValue, int maxLength, LocaleList locales)
    {
        TextInputCallbacks callbacks;
        BaseDialogFragment fragment;

        if (useFancyTextBox)
        {
            TextInputDialogFragment fancyDialog = new TextInputDialogFragment();
            callbacks = fancyDialog;
            fragment = fancyDialog;

            // Flag bit 2 makes the fancy box multiline, and bit 0x10 makes it dismiss on Enter.
            // The plain dialog ignores both here, though bit 2 still feeds into toInputType.
            if ((flags & 2) != 0)
            {
                fancyDialog.multiline = true;
            }

            if ((flags & 0x10) != 0)
            {
                fancyDialog.dismissOnEnterKey = true;
            }
        }
        else
        {
            TextInputDialog plainDialog = new TextInputDialog(0);
            callbacks = plainDialog;
            fragment = plainDialog;

            // The plain dialog shows the title as its message. If messageView already exists, the
            // text is also applied to it right away.
            plainDialog.message = title;
            if (plainDialog.messageView != null)
            {
                CommonDialogFragment.setTextOrHide(plainDialog.messageView, title);
            }
        }

        callbacks.setInputType(InputDialogBuilder.toInputType(focusType, flags));
        callbacks.setRestrictInput(restrictInput);
        callbacks.setMaxLength(maxLength);
        callbacks.setHintLocales(locales);

        if (defaultValue != null)
        {
            callbacks.setText(defaultValue);
        }

        dialog = fragment;
    }

    public static int toInputType(int inputMode, int inputFlags)
    {
        int inputType = InputType.TYPE_NULL;

        switch (inputMode)
        {
            case 2:
            {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                break;
            }
            case 3:
            {
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            }
            case 4:
            {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            }
            case 5:
            {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            }
            // Text modes other than 2 to 5 land here. Example: flags 0 give CLASS_TEXT plus
            // CAP_SENTENCES. Flags 4 also add CAP_CHARACTERS. Flags 8 leave out CAP_SENTENCES.
            default:
            {
                if ((inputFlags & 4) != 0)
                {
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                }
                else
                {
                    inputType = InputType.TYPE_CLASS_TEXT;
                }
                if ((inputFlags & 8) == 0)
                {
                    inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                }
            }
        }

        // Mask 3 means bit 1 or bit 2 adds MULTI_LINE for every mode, including password and
        // number. Bit 2 also ORs in NO_SUGGESTIONS and the VISIBLE_PASSWORD variation bits.
        // Example: mode 4 with flags 2 gives CLASS_TEXT, URI, MULTI_LINE, NO_SUGGESTIONS and
        // VISIBLE_PASSWORD.
        if ((inputFlags & 3) != 0)
        {
            inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        if ((inputFlags & 2) != 0)
        {
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        return inputType;
    }
}
