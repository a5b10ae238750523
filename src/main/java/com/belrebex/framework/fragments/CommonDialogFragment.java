/*
 * Builds a dialog from R.layout.base_dialog with an optional title, message, footer and custom
 * content view, plus up to three buttons. Each instance enters a static id map when constructed,
 * so other code can find it with getInstance until dismissal. Values set before the view exists
 * are applied in onCreateView, which hides empty text and unconfigured buttons; setButton and
 * setContentView also update live views afterwards. A tap calls onButtonPressed with the button's
 * configured result code. A layout listener moves the button bar into the scroll view when space
 * runs short and back when it fits, with updateLayout recomputing the paddings. Creating the
 * dialog adds focus to the activity, and dismissal takes it away.
 */
package com.belrebex.framework.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.framework.R;
import com.belrebex.framework.Utilities;

public class CommonDialogFragment extends BaseDialogFragment
        implements View.OnClickListener, View.OnLayoutChangeListener
{
    /**
     * Each instance registers itself when constructed and is removed in dismiss() or once its
     * dialog is dismissed, so getInstance finds it until then.
     */
    public static final ArrayMap<Integer, CommonDialogFragment> instances = new ArrayMap<>();

    public final int instanceId;
    /**
     * Slot i holds button number i + 1; a null slot means that button is hidden.
     */
    public final ButtonConfig buttonInfos[] = new ButtonConfig[3];

    public ScrollView scrollView;
    public ViewGroup buttonBar;
    public FrameLayout contentFrame;
    /**
     * Filled in onCreateView with the same indexing as buttonInfos; null before then, which
     * setButton checks.
     */
    public Button buttons[];
    public View contentView;

    public TextView titleView;
    public TextView messageView;
    public TextView footerView;
    public String title;
    public String message;
    public String footer;

    /**
     * True while the button bar sits inside the scroll view's child; updateLayout reads it to
     * choose paddings.
     */
    public boolean buttonsInScroll = false;
    /**
     * Pixel values read in onAttach; zero before the fragment is attached.
     */
    public int horizontalPadding;
    public int verticalPadding;
    /**
     * The bottom recorded when the bar moved into the scroll view. Moving it back needs oldBottom
     * to differ from this, so the layout pass caused by the move, whose old bottom equals it, does
     * not undo the move; -1 means no move yet.
     */
    public int savedBottom = -1;
    /**
     * The scroll child's original focusable setting, read in onCreateView and used in
     * onLayoutChange.
     */
    public int savedFocusable;

    public CommonDialogFragment()
    {
        instanceId = Utilities.nextId();
        instances.put(instanceId, this);
    }

    /**
     * Registers under an id the caller chose (one it handed to the engine) instead of a new one.
     */
    public CommonDialogFragment(int instanceId)
    {
        this.instanceId = instanceId;
        // A repeated id replaces the earlier entry, so getInstance returns the newest instance
        // under that id.
        instances.put(instanceId, this);
    }

    public static CommonDialogFragment getInstance(int instanceId)
    {
        // Returns null when the id is unknown or has already been removed.
        return instances.getOrDefault(instanceId, null);
    }

    public static void setTextOrHide(TextView tv, String text)
    {
        if (text != null && !text.isEmpty())
        {
            // Text of only spaces passes the check above and leaves the view visible but blank.
            // For "  Hi\nthere ", trimming and replacing gives "Hi<br/>there", which becomes "Hi"
            // and "there" on two lines.
            text = text.trim();
            // Newlines become br tags before the text goes through Html.fromHtml.
            text = text.replace("\n", "<br/>");
            // toString drops styling spans, so markup affects only line breaks and entities.
            tv.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString());
            tv.setVisibility(View.VISIBLE);
        }
        else
        {
            tv.setText(null);
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);

        // getDimension returns float pixels; the cast truncates them.
        horizontalPadding = (int) getResources().getDimension(R.dimen.dialog_horizontal_margin);
        verticalPadding = (int) getResources().getDimension(R.dimen.dialog_vertical_margin);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.base_dialog, container, false);

        scrollView = rootView.findViewById(R.id.view_scroller);
        buttonBar = rootView.findViewById(R.id.layout_button_bar);
        titleView = rootView.findViewById(R.id.text_title);
        messageView = rootView.findViewById(R.id.text_message);
        footerView = rootView.findViewById(R.id.text_footer);
        contentFrame = rootView.findViewById(R.id.layout_contents);

        if (titleView != null)
        {
            setTextOrHide(titleView, title);
        }
        if (messageView != null)
        {
            setTextOrHide(messageView, message);
        }
        if (footerView != null)
        {
            setTextOrHide(footerView, footer);
            // Also runs from setContentView below when the content frame exists.
            updateLayout();
        }

        // Places a content view set before view creation into the newly inflated frame.
        setContentView(contentView);

        if (buttonBar != null)
        {
            buttons = new Button[buttonInfos.length];

            for (int childIdx = 0, childCount = buttonBar.getChildCount(); childIdx < childCount; ++childIdx)
            {
                final View child = buttonBar.getChildAt(childIdx);
                if (child instanceof Button)
                {
                    final Button button = (Button) child;
                    // Every Button child needs a numeric String tag or parseInt throws. The tag is
                    // then replaced by an Integer, which onClick reads.
                    final int buttonNumber = Integer.parseInt((String) button.getTag());

                    boolean needHide = true;

                    // Only numbers 1 to 3 are stored; any other number leaves the button hidden.
                    if (buttonNumber > 0 && buttonNumber <= buttons.length)
                    {
                        final int buttonIndex = buttonNumber - 1;

                        button.setTag(buttonNumber);

                        if (buttonInfos[buttonIndex] != null)
                        {
                            // An explicit label wins over the resource id.
                            final String label = buttonInfos[buttonIndex].label != null ? buttonInfos[buttonIndex].label :
                                    getActivity().getResources().getString(buttonInfos[buttonIndex].labelResId);

                            needHide = false;

                            button.setText(label);
                            button.setEnabled(buttonInfos[buttonIndex].enabled);
                            button.setVisibility(View.VISIBLE);
                            button.setOnClickListener(this);
                        }

                        buttons[buttonIndex] = button;
                    }

                    if (needHide)
                    {
                        button.setText(null);
                        button.setEnabled(false);
                        button.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The layout must have view_scroller with a first child, since neither is null-checked
        // here or in onLayoutChange.
        scrollView.addOnLayoutChangeListener(this);

        View scrollChild = scrollView.getChildAt(0);
        savedFocusable = scrollChild.getFocusable();
        // With a non-auto setting the child gives up focus, and onLayoutChange decides the scroll
        // view's focusability instead.
        if (savedFocusable != View.FOCUSABLE_AUTO)
        {
            scrollChild.setFocusable(false);
        }

        return rootView;
    }

    @Override
    public final void onClick(View v)
    {
        if (v instanceof Button)
        {
            // The Integer tag was set in onCreateView; only configured buttons got this listener,
            // so the slot read below is filled.
            final int buttonNumber = (int) v.getTag();
            if (buttonNumber > 0 && buttonNumber <= buttonInfos.length)
            {
                onButtonPressed(buttonNumber, buttonInfos[buttonNumber - 1].resultCode);
            }
        }
    }

    public void updateLayout()
    {
        if (scrollView != null)
        {
            final boolean hasMessage = messageView != null && messageView.getVisibility() == View.VISIBLE;
            final boolean hasFooter = footerView != null && footerView.getVisibility() == View.VISIBLE;
            final boolean hasContent = contentFrame != null && contentFrame.getVisibility() == View.VISIBLE;

            // Tests contentView rather than hasContent, so a content view set before the frame
            // exists still keeps the scroll view visible.
            final boolean scrollEmpty = !hasMessage && !hasFooter && contentView == null;

            scrollView.setVisibility(scrollEmpty ? View.GONE : View.VISIBLE);

            // Inside the scroll view the buttons follow the text, so vertical padding spaces the
            // sections; otherwise horizontal padding is used.
            int defaultPadding = buttonsInScroll ? verticalPadding : horizontalPadding;

            if (hasFooter)
            {
                int padTop = defaultPadding;
                // With the bar outside and no content, the footer gets padding (h, h, h, 0) and
                // the scroll child adds a bottom padding of h below it.
                int padBottom = (!hasContent && !buttonsInScroll) ? 0 : defaultPadding;
                footerView.setPadding(horizontalPadding, padTop, horizontalPadding, padBottom);
            }

            if (hasContent)
            {
                // When a footer is shown, the content drops its top padding and the footer's
                // bottom padding supplies the gap.
                int padTop = hasFooter ? 0 : defaultPadding;
                int padBottom = buttonsInScroll ? defaultPadding : 0;
                contentFrame.setPadding(horizontalPadding, padTop, horizontalPadding, padBottom);
            }

            LinearLayout scrollChild = (LinearLayout) scrollView.getChildAt(0);
            if (scrollChild != null)
            {
                // With the buttons inside, they end the child, so it needs no bottom padding of
                // its own.
                scrollChild.setPadding(0, 0, 0, buttonsInScroll ? 0 : horizontalPadding);
            }
        }
    }

    public final void setButton(int buttonNumber, int labelId, int resultCode, String label)
    {
        final int buttonIndex = buttonNumber - 1;
        // Ignored unless the number is 1 to 3 and there is either a label or a non-zero resource
        // id.
        if (buttonIndex >= 0 && buttonIndex < buttonInfos.length && (labelId != 0 || (label != null && !label.isEmpty())))
        {
            ButtonConfig btnInfo = new ButtonConfig();
            btnInfo.label = label;
            btnInfo.labelResId = labelId;
            btnInfo.resultCode = resultCode;
            btnInfo.enabled = true;

            buttonInfos[buttonIndex] = btnInfo;

            // After the view exists, the live button is updated at once; before that, onCreateView
            // applies the stored config.
            if (buttons != null && buttons.length > buttonIndex && buttons[buttonIndex] != null)
            {
                buttons[buttonIndex].setText(label != null ? label : buttons[buttonIndex].getResources().getString(labelId));
                buttons[buttonIndex].setEnabled(true);
                buttons[buttonIndex].setVisibility(View.VISIBLE);
                buttons[buttonIndex].setOnClickListener(this);
            }
        }
    }

    public final void setContentView(View view)
    {
        contentView = view;

        if (contentFrame != null)
        {
            // Removes any earlier content; a view that still has another parent makes addView
            // throw.
            contentFrame.removeAllViews();

            if (contentView != null)
            {
                contentFrame.addView(contentView);
                contentFrame.setVisibility(View.VISIBLE);
            }
            else
            {
                contentFrame.setVisibility(View.GONE);
            }

            updateLayout();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null)
        {
            window.setWindowAnimations(forceShow ? R.style.ForceShowDialog : R.style.Dialog);
        }

        // Each start scrolls back to the top.
        scrollView.scrollTo(0, 0);
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        int scrollHeight = scrollView.getHeight();
        int contentHeight = scrollView.getChildAt(0).getHeight();
        // Resource dimension converted to whole pixels.
        final int stackThreshold = (int) getActivity().getResources().getDimension(R.dimen.dialog_stackable_button_threshold);

        // Move the button bar into the scroll view when the dialog is too small, and back when it fits again
        if (scrollHeight < contentHeight && scrollHeight < stackThreshold)
        {
            // A null tag means the bar is still in its original parent. Setting the parent as the
            // tag records where to return it.
            if (buttonBar.getTag() == null && buttonBar.getParent() instanceof LinearLayout)
            {
                savedBottom = bottom;

                ViewGroup parent = (ViewGroup) buttonBar.getParent();
                ViewGroup scrollChild = (ViewGroup) scrollView.getChildAt(0);
                if (parent != null && scrollChild != null)
                {
                    buttonBar.setTag(parent);
                    parent.removeView(buttonBar);
                    // The bar is appended at the end of the scroll child.
                    scrollChild.addView(buttonBar);

                    buttonsInScroll = true;
                    updateLayout();
                }
            }
        }
        else
        {
            if (oldBottom != savedBottom && buttonBar.getTag() != null)
            {
                ViewGroup parent = (ViewGroup) buttonBar.getTag();
                ViewGroup scrollChild = (ViewGroup) scrollView.getChildAt(0);
                if (parent != null && scrollChild != null)
                {
                    buttonBar.setTag(null);
                    scrollChild.removeView(buttonBar);
                    // The bar returns to the end of its original parent.
                    parent.addView(buttonBar);

                    buttonsInScroll = false;
                    updateLayout();
                }
            }
        }

        switch (savedFocusable)
        {
            case View.FOCUSABLE_AUTO:
                // leave the scroll view's focusability unchanged
                break;
            default:
            {
                boolean needFocus = true;

                if (savedFocusable == View.NOT_FOCUSABLE)
                {
                    // A non-focusable child makes the scroll view focusable only when content
                    // overflows, for example height 300 against a content height of 500 plus
                    // padding; an originally focusable child always gives true.
                    needFocus = scrollView.getHeight() <
                            scrollView.getChildAt(0).getHeight() +
                            scrollView.getPaddingTop() +
                            scrollView.getPaddingBottom();
                }

                scrollView.setFocusable(needFocus);
                break;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), forceShow ? R.style.ForceShowDialog : R.style.Dialog);
        Window window = dialog.getWindow();
        if (window != null)
        {
            int gravity = Gravity.CENTER;

            // Force-shown dialogs fill both directions; others fill vertically and stay centred
            // horizontally.
            gravity |= forceShow ? Gravity.FILL : Gravity.FILL_VERTICAL;

            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(gravity);
        }

        ((FeralGameActivity) getActivity()).addDialogFocus(true);

        return dialog;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // A dialog that goes without dismiss(), such as with its activity, leaves the registry too.
        instances.remove(instanceId);

        FeralGameActivity activity = (FeralGameActivity) getActivity();
        if (activity != null) {
            activity.addDialogFocus(false);
        }
    }

    @Override
    public final void dismiss()
    {
        // Removed here even when the base class only drops a queued dialog from pendingDialogs, in
        // which case onDismiss never runs.
        instances.remove(instanceId);
        super.dismiss();
    }
}
