/*
 * Reacts to taps on list rows. A tap on an event row opens a popup for that event, or closes it if
 * that event's popup is already open, and the adapter is then told to redraw. Id records which
 * event owns the open popup, with -1 meaning none.
 */
package com.lantaren.nfctime;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

public class ClickListner implements AdapterView.OnItemClickListener
{
	private long Id = -1;  //item with open popwindow
	private EventAdapter mAdapter = null;
	private View mPopupView = null;
	private PopupWindow mPopupWindow = null;
	
	public void setAdapter(EventAdapter adapter)
	{
		mAdapter = adapter;
	}

	public void setPopupView(View popupView)
	{
		mPopupView = popupView;
	}

	public void setPopupWindow(PopupWindow popupWindow)
	{
		mPopupWindow = popupWindow;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{	
		// Rows must be EventView instances, which is what EventAdapter.getView returns.
		EventView evtview = (EventView)v;
		
		if (evtview.mEvent.Clickable()) 
		{
			if (Id != evtview.mEvent.getEvent().getId()) //window not installed
			{
				if (mPopupWindow != null) mPopupWindow.dismiss();
				
				Id = evtview.mEvent.getEvent().getId();
				
				int[] LocationOnScreen = new int[2];
				v.getLocationOnScreen(LocationOnScreen);
				int heightEvtView = evtview.getHeight();
				
				int heightPopUp = 20;
				if (mPopupView != null) heightPopUp = mPopupView.getMeasuredHeight();
				
				// Worked case: with a popup 100 high, a row at screen y 10 gets the popup just
				// below it, and a row at y 500 gets it at y 400.
				int ypopup = LocationOnScreen[1] < heightPopUp ? LocationOnScreen[1]+heightEvtView :  LocationOnScreen[1] - heightPopUp;
				if (mPopupWindow  != null)  mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 45, ypopup);
			} else
			{
				Id = -1;
				if (mPopupWindow != null) mPopupWindow.dismiss();
			}
			
			if (mAdapter != null) mAdapter.notifyDataSetChanged();
		}
	}
	
	long getId()
	{	
		return Id;
	}
	
	void clearId()
	{
		Id = -1;
		mAdapter.notifyDataSetChanged();
	}
}
