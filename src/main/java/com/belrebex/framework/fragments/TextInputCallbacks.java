/*
 * Shared setters and getters that let one builder configure, read and dismiss either text-entry
 * dialog.
 */
package com.belrebex.framework.fragments;

import android.os.LocaleList;

public interface TextInputCallbacks
{
    public void setHintLocales(LocaleList hintLocales);
    public void setText(String text);
    public String getText();
    public void setInputType(int inputType);
    public void setRestrictInput(boolean restrictInput);
    public void setMaxLength(int maxLength);
    public void dismiss();
}
