package com.belrebex.framework.layoutComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Lays the buttons out in one row while they fit the available width, and stacks them vertically
 * at full width once they do not.
 */
public class ButtonBarLayout extends LinearLayout {

    public int totalWidth = 0;

    public ButtonBarLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Layout params are only touched when the orientation actually changes. Gone children are
     * skipped and keep their width.
     */
    private void setStacked(final boolean isStacked) {
        final boolean isVertical = (getOrientation() == LinearLayout.VERTICAL);
        if (isVertical != isStacked) {
            final int children = getChildCount();
            for (int i = 0; i < children; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != View.GONE) {
                    final ViewGroup.LayoutParams childParams = child.getLayoutParams();
                    if (childParams != null) {
                        childParams.width = isStacked ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
                        child.setLayoutParams(childParams);
                    }
                }
            }
            setOrientation(isStacked ? VERTICAL : HORIZONTAL);
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The row width is measured once and then cached. Setting totalWidth back to 0 forces the
        // children to be measured again on the next pass.
        if (totalWidth == 0) {
            // Maximum measure spec for unrestricted view width.
            final int maximumWidth = View.MEASURED_SIZE_MASK;
            final int maximumMeasureSpec = MeasureSpec.makeMeasureSpec(maximumWidth, MeasureSpec.AT_MOST);

            totalWidth = getPaddingLeft() + getPaddingRight();

            final int children = getChildCount();
            for (int i = 0; i < children; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                // Each child is measured against a very large AT_MOST width, so it reports its
                // natural single-row width rather than a share of the bar.
                child.measure(maximumMeasureSpec, heightMeasureSpec);
                final LayoutParams childParams = (LayoutParams) child.getLayoutParams();
                // The sum includes both margins and the bar's own padding. For example, padding
                // 8+8 and two 100px buttons with 4px margins on each side give 232.
                totalWidth += childParams.leftMargin + child.getMeasuredWidth() + childParams.rightMargin;
            }

            // Start off with the horizontal layout; the checks below stack the buttons if they don't fit.
            setStacked(false);

            // This call to setMinimumWidth has the effect of setting minWidth properly for subsequent layout passes
            setMinimumWidth(totalWidth);
        }

        final boolean isVertical = (getOrientation() == LinearLayout.VERTICAL);

        final int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The comparisons are strict, so at exactly the available width the current orientation is
        // kept.
        if (!isVertical && (totalWidth > availableWidth)) {
            setStacked(true);

            // Make sure the minimum width here is 0 for the stacked orientation - all the buttons will be stacked and
            // expand to fill the whole window width.
            setMinimumWidth(0);
        } else if (isVertical && (totalWidth < availableWidth)) {
            setStacked(false);

            // Set total width as minimum in case all the buttons now fit in one row.
            setMinimumWidth(totalWidth);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stack the buttons if they no longer fit in one row, or put them back in a row once they fit again.
        final boolean isVertical = (getOrientation() == LinearLayout.VERTICAL);
        // This applies the same rule as onMeasure, but against the final width. setOrientation
        // requests another layout for the change to show.
        if (!isVertical && (totalWidth > w)) {
            setStacked(true);
        } else if (isVertical && (totalWidth < w)) {
            setStacked(false);
        }
    }

    /**
     * An unchanged value is skipped because View.setMinimumWidth requests a layout on every call,
     * and this is called from inside onMeasure.
     */
    @Override
    public void setMinimumWidth(final int minWidth) {
        if (getMinimumWidth() != minWidth) {
            super.setMinimumWidth(minWidth);
        }
    }
}
