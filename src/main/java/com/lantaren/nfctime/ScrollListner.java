/*
 * Closes an attached popup and clears the id held by an attached ClickListner whenever a list's
 * scroll state changes. Both are optional and are set through the setters.
 */
package com.lantaren.nfctime;

import android.widget.AbsListView;
import android.widget.PopupWindow;

public class ScrollListner
 implements AbsListView.OnScrollListener {

	private PopupWindow    mPopupWindow = null;
	private ClickListner   mClickListner = null;
	
	public void setPopupWindow(PopupWindow pPopupWindow) {
		mPopupWindow = pPopupWindow;
	}

	public void setClickListner(ClickListner pClickListner) {
		mClickListner = pClickListner;
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	// not necessary
	}

	/**
	 * Each reference may be null, and its step is then skipped.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
    	if (mClickListner != null)
			mClickListner.clearId();
	}

}
