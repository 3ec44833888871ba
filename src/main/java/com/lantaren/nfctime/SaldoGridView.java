package com.lantaren.nfctime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

// extended GridView class
// it is used to adjust the height automatically according the number of rows
public class SaldoGridView extends GridView {

	public SaldoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SaldoGridView(Context context) {
		super(context);
	}

	public SaldoGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}    

	/**
	 * MAX_VALUE >> 1 keeps the size within the 30 bits MeasureSpec leaves beside the mode bits;
	 * the parent's height limit is ignored.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST height lets the grid grow to show all of its rows.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST));
	}
	    
}
