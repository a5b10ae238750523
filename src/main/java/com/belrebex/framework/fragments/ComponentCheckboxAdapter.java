/*
 * List adapter over the parallel arrays of a FeralCommonDialog.ComponentCheckboxes, one row per
 * label. A row is a switch when the table does not allow selection and the row has a non-empty ID;
 * otherwise it is a text label. Switch changes are written into mValues and reported to the
 * optional listener. In selection mode, tapping a label sets that row's value true and presses the
 * dialog's positive button with result 1. Row views are recycled through a ToggleRow holder kept
 * as the view's tag, and the holder also carries the row index the callbacks use.
 */
package com.belrebex.framework.fragments;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrebex.framework.R;

public final class ComponentCheckboxAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
    public static final int TYPE_SWITCH = 0;
    private static final int TYPE_TEXT_LABEL = 1;

    public  final FeralCommonDialog   dialog;
    public  final FeralCommonDialog.ComponentCheckboxes checkboxes;
    public  final LayoutInflater      inflater;
    public        CheckedChangeListener listener;

    public ComponentCheckboxAdapter(LayoutInflater inflater, FeralCommonDialog.ComponentCheckboxes checkboxes, FeralCommonDialog dialog)
    {
        this.inflater = inflater;
        this.checkboxes = checkboxes;
        this.dialog = dialog;

        listener = null;
    }

    @Override
    public final int getCount()
    {
        // mIDs and mValues are indexed by the same position, so they must be at least as long as
        // mLabels.
        return checkboxes.mLabels.length;
    }

    @Override
    public final Object getItem(int index)
    {
        // Rows are only addressed by position, so no item object is provided.
        return null;
    }

    @Override
    public final long getItemId(int index)
    {
        return index;
    }

    @Override
    public final View getView(int index, View view, ViewGroup parent)
    {
        // Items with an ID are shown as switches, unless the table allows selection
        final int viewType = (!checkboxes.mTableItemsAllowSelection && checkboxes.mIDs[index] != null &&
                !checkboxes.mIDs[index].isEmpty()) ? TYPE_SWITCH : TYPE_TEXT_LABEL;
        // A row is enabled unless mIsDisabled marks it; a missing or shorter array leaves the row
        // enabled.
        final boolean enabled = checkboxes.mIsDisabled == null || checkboxes.mIsDisabled.length <= index ||
                !checkboxes.mIsDisabled[index];
        TextView item;
        // A recycled view brings its holder; a fresh one gets a new holder.
        ToggleRow holder = (view == null) ? new ToggleRow() : (ToggleRow) view.getTag();

        if (viewType == TYPE_SWITCH)
        {
            // A recycled label row has no toggle, so a toggle row is inflated anew instead of
            // reusing it.
            if (view == null || holder.toggle == null)
            {
                view = inflater.inflate(R.layout.list_item_component_checkbox_toggle, parent, false);

                holder.toggle = view.findViewById(R.id.view_item);
                holder.toggle.setOnCheckedChangeListener(this);
            }

            item  = holder.toggle;
            holder.label = null;
            // A recycled toggle's change callback reads the index, so it is this row's before the
            // checked state is set: the value then matches and nothing is reported.
            holder.index = index;
            holder.toggle.setChecked(checkboxes.mValues[index]);
        }
        else
        {
            if (view == null || holder.label == null)
            {
                view = inflater.inflate(
                        checkboxes.mTableItemsAllowSelection ? R.layout.list_item_table_single_selection :
                                                               R.layout.list_item_table,
                        parent, false);

                holder.label = view.findViewById(R.id.text_item);
            }

            item  = holder.label;
            holder.toggle = null;

            // Only selection tables give labels a click handler.
            if (checkboxes.mTableItemsAllowSelection)
            {
                item.setOnClickListener(this);
            }
        }

        item.setText(checkboxes.mLabels[index]);
        item.setEnabled(enabled);

        view.setTag(holder);

        // Colours are optional and may cover only the first rows.
        if (checkboxes.mLabelColors != null && checkboxes.mLabelColors.length > index)
        {
            dialog.applyLabelColor(item, checkboxes.mLabelColors[index]);
        }

        holder.index = index;

        return view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        ToggleRow holder = (ToggleRow) buttonView.getTag();
        if (holder != null &&
                (checkboxes.mValues[holder.index] != isChecked))
        {
            checkboxes.mValues[holder.index] = isChecked;

            if (listener != null) {
                listener.onCheckedChanged(holder.index, isChecked);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        ToggleRow holder = (ToggleRow) v.getTag();
        if (holder != null) {
            // Only the tapped row is set true; other rows keep their values.
            checkboxes.mValues[holder.index] = true;
            dialog.onButtonPressed(DialogInterface.BUTTON_POSITIVE, 1);
        }
    }
}
