/*
 * Sizes the spinner and its dropdown from the widest of up to the last 15 adapter items.
 * setAdapter keeps a reference to the adapter so calculateDropdownWidth can inflate and measure
 * item views with it. onMeasure uses that width only when the parent gives an AT_MOST width: it
 * widens the spinner up to the parent's limit and sets the dropdown width.
 */
package com.allevia.quran;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * 	 Custom spinner that sets dropdown view width to the width of the largest of the
 *	last 15 items in the list.
 */
public class QuranSpinner extends AppCompatSpinner
{
	public SpinnerAdapter adapter;
	/**
	 * Shared by every instance and overwritten on each call, so it holds only the latest
	 * background padding.
	 */
	public final static Rect paddingRect = new Rect();

	public QuranSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

    /**
     * Returns the widest measured item plus the background's left and right padding, scaled by 1.1
     * and truncated; returns 0 when no adapter is set. Example: widest item 200 and padding 8 + 8
     * gives 216 * 1.1 = 237.6, so 237.
     */
    public final int calculateDropdownWidth()
    {
        int width = 0;
        View itemView = null;
        int itemType = 0;

        if (adapter == null) {
			return width;
		}

        final int widthMeasureSpec
                = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec
                = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.UNSPECIFIED);

        int adapterCount = adapter.getCount();

        // Only the last 15 items are measured
        int positionsToCheck = Math.min(15, adapterCount);

        // Example: 40 items gives start 25 and measures positions 25 to 39; 10 items gives start 0
        // and measures all of them.
        int start = Math.max(0, adapterCount - positionsToCheck);

        for (int i = start; i < adapterCount; i++) {

            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                // If the adapter has different item types, reset the cached view
                itemType = positionType;
                itemView = null;
            }

            // The previous view is passed back as the convert view so the adapter can reuse one
            // view for every item of the same type.
            itemView = adapter.getView(i, itemView, this);
            if (itemView.getLayoutParams() == null)
                itemView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            final int itemWidth = itemView.getMeasuredWidth();

			width = Math.max(width, itemWidth);


		}

        // Add padding for background of dropdown
        Drawable popupBackground = getBackground();
        if (popupBackground != null) {
            popupBackground.getPadding(paddingRect);
            width += paddingRect.left + paddingRect.right;
        }

        return (int) (width * 1.1f);  // Add little padding so we don't reach the end
    }

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With EXACTLY or UNSPECIFIED widths the measurement from super stands and the dropdown
        // width is left unchanged.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // Account for drop down width
            int optimalWidth = this.calculateDropdownWidth();
            final int measuredWidth = this.getMeasuredWidth();
            if (optimalWidth > measuredWidth) {
                // The spinner is clamped to the parent's limit while the dropdown keeps the full
                // width. Example: optimal 300 and limit 250 give a 250 spinner and a 300 dropdown.
                widthMeasureSpec = Math.min(optimalWidth, MeasureSpec.getSize(widthMeasureSpec));
                this.setMeasuredDimension(widthMeasureSpec, this.getMeasuredHeight());
                this.setDropDownWidth(optimalWidth);
                // Writes the clamped pixel width into the layout params, fixing it for later
                // layout passes.
                this.getLayoutParams().width = widthMeasureSpec;
            } else {
                this.setDropDownWidth(measuredWidth);
            }
        }
	}
	
	@Override
	public void setAdapter(SpinnerAdapter adapter)
	{
		super.setAdapter(adapter);
		// Kept after super so calculateDropdownWidth measures the same adapter the spinner shows.
		this.adapter = adapter;
	}
}
