/*
 * Feeds DisplayEvent rows to a list view. refreshDisplayList empties mDisplay, refills it from a
 * CalcSaldo built with the current setting and run on the data source, then notifies the view.
 * getCount, getItem and getView read that list, and getView returns EventView rows wired to the
 * shared ClickListner.
 */
package com.lantaren.nfctime;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends BaseAdapter
{
	private Context mContext = null;
	private ClickListner mListen = null;
	private long selindex = -1;
	public List<DisplayEvent> mDisplay = null; 
	private EventDataSource mDataSource = null;
	private EvtBitmaps mEvtBitmaps = null;
	private Setting mSetting;


	
	public EventAdapter(Context c, ClickListner l, EventDataSource mds, EvtBitmaps eb, Setting sett)
	{
		mContext = c;
		mListen = l;
		mDataSource = mds;
		mDisplay = new ArrayList<DisplayEvent>();	
		mEvtBitmaps = eb;
		mSetting = sett;
	}

	/**
	 * Returns the index of the first day row with the given date, or -1 if none matches; month,
	 * week and event rows are skipped.
	 */
	public int findBydate(int year, int month, int day)
	{
		int count = 0;
		int find = -1;
		for (DisplayEvent disp : mDisplay)
		{
			if ((disp.getType() == EntryTyp.TDAY) && (disp.getDateTime().getYear() == year) &&
				(disp.getDateTime().getMonth() == month) && (disp.getDateTime().getDay() == day))
			{
				find = count;
				break;	
			}
			count++;
		}
		
		return find;
	}
	
	public int getCount() 
	{
		if (mDisplay != null) return mDisplay.size();
		else return 0;
	}

	public void refreshDisplayList()
	{
		mDisplay.clear();
		
		CalcSaldo calsaldo = new CalcSaldo(mSetting);
		for (DisplayEvent p : calsaldo.DoCalcSaldo(mDataSource))
		{
			Log.i("EVENT", p.toString());	
			mDisplay.add(p);	
		}

		// Notifying after the rebuild makes the view read the new count and rows.
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) 
	{
		if (mDisplay != null) return mDisplay.get(position);
		else return null;
	}

	@Override
	public long getItemId(int position)
	{
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		EventView evtview = (EventView)view;
		
		if (mDisplay != null)
		{
			DisplayEvent disp = mDisplay.get(position);
		
			if (disp != null)
			{
				if (evtview != null) 
				{
					if (evtview.mEvent.equals(disp.getEvent()) == false) evtview = new EventView(mContext, disp, mListen, mEvtBitmaps);
				}
				else evtview = new EventView(mContext, disp, mListen, mEvtBitmaps);
		
				// selindex only mirrors the listener's open-popup id.
				if (mListen.getId() != selindex) selindex = mListen.getId();
				return evtview;
			}		
		}	
		// Null is returned only when the list, or its entry at this position, is null.
		return null;
	}
}
