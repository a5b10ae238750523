package com.belrebex.framework.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;

/**
 * The framework's common dialog: a CommonDialogFragment whose button presses go to a
 * DialogActionListener (through DialogActionTask), optionally with a progress bar and subtitle or
 * with component lists (checkboxes, tables) below the message.
 */
public class FeralCommonDialog extends CommonDialogFragment
{
    /**
     * A part of the dialog below the message; the engine fills the fields of its subclasses.
     */
    public static class Component
    {
    }

    /**
     * A list of rows: rows with an ID are switches, others labels (or selectable table rows).
     */
    public static class ComponentCheckboxes extends Component
    {
        public String[] mLabels;
        public String[] mIDs;
        public boolean[] mValues;
        public boolean[] mIsDisabled;
        public boolean mTableItemsAllowSelection;
        public int[] mLabelColors;
    }

    public DialogActionListener actionListener;
    /**
     * Set while a press is being handled, so a second press is not reported.
     */
    public boolean actionPending;
    public Component[] components;

    public boolean progressStyle;
    /**
     * 0 to 1; negative shows an indeterminate bar.
     */
    public float progress;
    public String subtitle;
    public ProgressBar progressBar;
    public TextView subtitleView;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public FeralCommonDialog()
    {
    }

    /**
     * A dialog the engine knows by dialogId (see CommonDialogFragment.instances).
     */
    public FeralCommonDialog(int dialogId)
    {
        super(dialogId);
    }

    /**
     * A question with up to two buttons: button 1 (result 1) and button 2 (result 2).
     */
    public static FeralCommonDialog showDialog(FeralGameActivity activity, DialogActionListener listener, String title, String message, String button1, String button2)
    {
        return showDialog(0, activity, listener, title, message, button1,
                button2 != null ? new String[] { button2 } : null, null, null);
    }

    /**
     * A dialog with button 1 (result 1) and up to two more buttons from options, whose results are
     * optionValues (or their button number), and the given components below the message. A
     * non-zero dialogId is the id it is registered under (the engine's), 0 gives it a new one.
     */
    public static FeralCommonDialog showDialog(int dialogId, FeralGameActivity activity, DialogActionListener listener, String title, String message,
                                               String button, String[] options, int[] optionValues, Component[] components)
    {
        FeralCommonDialog dialog = dialogId != 0 ? new FeralCommonDialog(dialogId) : new FeralCommonDialog();
        dialog.title = title;
        dialog.message = message;
        dialog.actionListener = listener;
        dialog.components = components;
        dialog.setButton(1, 0, 1, button);
        for (int i = 0; options != null && i < options.length && i < 2; i++)
        {
            dialog.setButton(i + 2, 0, (optionValues != null && i < optionValues.length) ? optionValues[i] : i + 2, options[i]);
        }
        dialog.show(activity.getFragmentManager(), "FeralCommonDialog");
        return dialog;
    }

    /**
     * A progress dialog: title, message, a bar with a subtitle, and button 2 (e.g. Cancel) with the
     * given result.
     */
    public static FeralCommonDialog showProgress(int style, FeralGameActivity activity, DialogActionListener listener, float progress,
                                                 String title, String message, String subtitle, String button2Label, int button2ResultCode)
    {
        FeralCommonDialog dialog = new FeralCommonDialog();
        dialog.title = title;
        dialog.message = message;
        dialog.actionListener = listener;
        dialog.progressStyle = true;
        dialog.progress = progress;
        dialog.subtitle = subtitle;
        dialog.setButton(2, 0, button2ResultCode, button2Label);
        dialog.show(activity.getFragmentManager(), "FeralProgressDialog");
        return dialog;
    }

    /**
     * Progress dialog: text is the subtitle, longText the message, value the progress. Other
     * dialogs: text is the message, longText the footer, and a positive value is the countdown in
     * seconds after which button autoCloseButton (1..3) is pressed.
     */
    public void updateText(String text, String longText, float value, int autoCloseButton)
    {
        if (progressStyle)
        {
            if (text != null)
            {
                subtitle = text;
            }
            if (longText != null)
            {
                message = longText;
                if (messageView != null)
                {
                    setTextOrHide(messageView, message);
                }
            }
            progress = value;
            applyProgress();
            return;
        }

        if (text != null)
        {
            message = text;
            if (messageView != null)
            {
                setTextOrHide(messageView, message);
            }
        }
        if (longText != null)
        {
            footer = longText;
            if (footerView != null)
            {
                setTextOrHide(footerView, footer);
                updateLayout();
            }
        }
        handler.removeCallbacksAndMessages(null);
        if (value > 0 && autoCloseButton > 0 && autoCloseButton <= buttonInfos.length)
        {
            handler.postDelayed(() -> {
                if (buttonInfos[autoCloseButton - 1] != null && instances.containsKey(instanceId))
                {
                    onButtonPressed(autoCloseButton, buttonInfos[autoCloseButton - 1].resultCode);
                }
            }, Math.round(value * 1000.0f));
        }
    }

    public void applyProgress()
    {
        if (progressBar != null)
        {
            progressBar.setIndeterminate(progress < 0);
            progressBar.setProgress(Math.round(Math.max(0, Math.min(1, progress)) * progressBar.getMax()));
        }
        if (subtitleView != null)
        {
            setTextOrHide(subtitleView, subtitle);
        }
    }

    /**
     * A colour of 0 keeps the row's own colour.
     */
    public void applyLabelColor(TextView view, int color)
    {
        if (color != 0)
        {
            view.setTextColor(color);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (progressStyle)
        {
            View content = inflater.inflate(R.layout.dialog_progress, container, false);
            progressBar = content.findViewById(R.id.progress_bar);
            subtitleView = content.findViewById(R.id.text_subtitle);
            applyProgress();
            setContentView(content);
        }
        else if (components != null && components.length > 0)
        {
            // Rows are added to a plain vertical layout, since the content already scrolls.
            LinearLayout content = new LinearLayout(inflater.getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            for (Component component : components)
            {
                if (component instanceof ComponentCheckboxes)
                {
                    ComponentCheckboxAdapter adapter = new ComponentCheckboxAdapter(inflater, (ComponentCheckboxes) component, this);
                    for (int i = 0; i < adapter.getCount(); i++)
                    {
                        content.addView(adapter.getView(i, null, content));
                    }
                }
            }
            setContentView(content);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Reports the press to the listener (which decides whether the dialog stays); without a
     * listener the dialog just closes.
     */
    @Override
    public void onButtonPressed(int buttonNumber, int resultCode)
    {
        if (actionListener == null)
        {
            dismiss();
            return;
        }
        if (actionPending)
        {
            return;
        }
        actionPending = true;
        handler.removeCallbacksAndMessages(null);
        new DialogActionTask(this, buttonNumber, resultCode, components).run();
    }
}
