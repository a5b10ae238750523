package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import e0.AdapterObserver;

import java.util.ArrayList;

/**
 * A GridView that measures to its full content height. Child heights are cached, and rows are only
 * re-measured when columns, width or layout requests invalidate them.
 */
public class StaticGridView extends GridView {

    public boolean autoColumns = true;
    public boolean useAdapterViews = true;
    public boolean columnsDirty = true;
    public boolean measureDirty = true;

    public AdapterObserver observer = null;

    public int lastWidth;
    public int contentHeight;

    public final ArrayList childHeights = new ArrayList();

    public StaticGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Before the first layout, the count comes from the adapter. Afterwards it is the count of
     * attached children.
     */
    private int getExpectedChildCount() {
        // Number of items coming from adapter might not match number of children...
        return useAdapterViews ? getAdapter().getCount() : getChildCount();
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // After the first layout, measure the existing children instead of adapter views
        useAdapterViews = false;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Maximum height measure spec for unrestricted view height.
        final int maximumHeightMeasureSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);

        final int childCount = getExpectedChildCount();
        if (childCount <= 0) {
            super.onMeasure(widthMeasureSpec, maximumHeightMeasureSpec);
            return;
        }

        // Determine whether we need to recalculate columns
        columnsDirty |= ((getNumColumns() == GridView.AUTO_FIT) && (getRequestedColumnWidth() <= 0));

        // Determine whether we need to recalculate size
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        if (columnsDirty || (lastWidth != width)) {
            measureDirty = true;
        }

        int columnWidth = 0;
        if (columnsDirty || measureDirty) {
            childHeights.ensureCapacity(childCount);
            childHeights.clear();

            for (int i = 0; i < childCount; ++i) {
                // Make measurements using adapter views or use existing children
                final View child = (useAdapterViews ? getAdapter().getView(i, null, null) : getChildAt(i));

                // Measure each view
                child.measure(widthMeasureSpec, maximumHeightMeasureSpec);

                // Find the maximum width measurement among each of child (used to automatically determine column width across the grid view)
                columnWidth = Math.max(columnWidth, child.getMeasuredWidth());

                // Store each child's measured height
                childHeights.add(child.getMeasuredHeight());
            }
        }

        // Apply column width
        if (columnsDirty) {
            // This calls super to bypass this class's setColumnWidth, which also changes
            // columnsDirty.
            super.setColumnWidth(columnWidth);
            columnsDirty = false;
        }

        // ... Avoid re-layout of children unless their measurements or the viewport width has changed
        if (measureDirty) {
            super.onMeasure(widthMeasureSpec, maximumHeightMeasureSpec);
            final int columns = getNumColumns();

            int childOffset = 0;
            int gridOffset = 0;

            while (childOffset < childCount) {
                // ... Calculate grid y by getting the maximum row height among each child in the row
                int rowHeight = 0;
                // Cells fill rows left to right, and each row is as tall as its tallest cell.
                // Heights 40, 60, 50, 30, 20 in 2 columns give 60 + 50 + 20 = 130 before padding.
                for (int i = 0; (i < columns) && (childOffset < childCount); ++i, ++childOffset) {
                    rowHeight = Math.max(rowHeight, (int)childHeights.get(childOffset));
                }
                gridOffset += rowHeight;
            }

            // ... Add view padding to the calculated size if needed
            final int height = getPaddingTop() + gridOffset + getPaddingBottom();

            // Store measures and set dimensions
            lastWidth = getMeasuredWidth();
            contentHeight = height;
            measureDirty = false;

            // Update the measured dimensions to fit the content if needed
           if (height != getMeasuredHeight()) {
               setMeasuredDimension(
                    MeasureSpec.makeMeasureSpec(lastWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
           }
        } else {
            // ... Use previous values for width and height measurement spec
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(lastWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }

        // Store newly calculated dimensions
        final ViewGroup.LayoutParams params = getLayoutParams();
        // The content height is written into the layout params so the parent keeps giving the grid
        // its full height. Layout params must already exist here.
        params.height = getMeasuredHeight();
    }

    @Override
    public final void requestLayout() {
        // Any layout request invalidates the cached heights. Columns are recomputed only while
        // they are automatic.
        columnsDirty |= autoColumns;
        measureDirty = true;

        super.requestLayout();
    }

    @Override
    public void setColumnWidth(final int columnWidth) {
        // A positive explicit width replaces automatic column sizing, so the layout request it
        // makes does not mark the columns dirty again. A zero or negative width leaves the
        // recalculation pending.
        if (columnWidth > 0) {
            columnsDirty = false;
            autoColumns = false;
        }

        super.setColumnWidth(columnWidth);
    }

    @Override
    public void setNumColumns(final int numColumns) {
        // Only AUTO_FIT keeps automatic column sizing on.
        columnsDirty = autoColumns = (numColumns == GridView.AUTO_FIT);
        measureDirty = true;

        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // One observer is created and moved between adapters. The previous adapter is unregistered
        // first. The new adapter must not be null.
        if (observer == null) {
            observer = new AdapterObserver(this, 0);
        } else if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(observer);
        }

        super.setAdapter(adapter);
        adapter.registerDataSetObserver(observer);
    }
}
