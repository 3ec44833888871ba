/*
 * Represents one row of the time list: a month, week, day or event entry with a calendar date, an
 * optional event and GPS record, a saldo in milliseconds and a bit set of errors. strSaldo turns
 * the saldo into hours and minutes or into decimal hours, and prints #:## whenever an error bit is
 * set.
 */
package com.lantaren.nfctime;

import java.util.Date;

public class DisplayEvent
{
	private EntryTyp mType;
	private long mSaldo;
	private BaseEvent mEvent;
	private BaseGPSData mGPS;
	private DateAndTime mDateTime;
	private int mError;
	private boolean mDecimal;
	
	public DisplayEvent()
	{
		mDateTime = new DateAndTime();
		mEvent = null;
		mGPS = null;
		mSaldo = 0;
		mDecimal = false;
	}

	public DisplayEvent(EntryTyp entrytyp, int year, int month, int day, boolean decimal)
	{
		mDateTime = new DateAndTime();
		mEvent = null;
		mGPS = null;
		mSaldo = 0;
		mDecimal = false;
		mDateTime.setYear(year);
		mDateTime.setMonth(month);
		mDateTime.setDay(day);
		mDecimal = decimal;
		mType = entrytyp;
		mSaldo = 0;
		mError = 0;
	}
	
	public DisplayEvent(EntryTyp entrytyp, BaseEvent event, boolean decimal)
	{
		mDateTime = new DateAndTime();
		// This constructor keeps the event only for event rows; other types use it just for its
		// date, so event must not be null.
		if (entrytyp == EntryTyp.TEVENT)
		{
			mEvent = event;
		} else
		{
			mEvent = null;			
		}
		
		mGPS = null; 
		mDateTime.setYear(event.getDateTime().getYear());
		mDateTime.setMonth(event.getDateTime().getMonth());
		mDateTime.setDay(event.getDateTime().getDay());
		mType = entrytyp;
		mSaldo = 0;
		mError = 0;
		mDecimal = decimal;
	}
	
	public void setType(EntryTyp type)
	{
		mType = type;
	}
	
	public EntryTyp getType()
	{
		return mType;
	}
	
	public void setSaldo(long saldo)
	{
		mSaldo = saldo;
	}
	
	public double getSaldo()
	{
		return mSaldo;
	}
		
	public void addSaldo(long saldo)
	{
		mSaldo += saldo;
	}
		
	public String strSaldo()
	{
		long lminutes;
		String s = "";
		
		if (mError == 0)
		{
			if (validSaldo() == true)
			{
				long millis = Math.abs(mSaldo);
			    // Worked case: a saldo of -5,430,000 ms gives 1 hour and 1,830,000 ms left over,
			    // which is 30.5 minutes and rounds to 31, so the text is -01:31.
			    long lHour = (long) Math.floor(millis / (1000.0 * 60.0 * 60.0));
			    millis -= lHour * (1000 * 60 * 60);
			    // remaining milliseconds rounded to whole minutes
			    lminutes = Math.abs(Math.round(Math.floor(millis) / (1000.0 * 60.0)));
			    // Rounding can reach 60 minutes, as with 3,599,999 ms, which then reads 01:00
			    // instead of 00:60.
			    if (lminutes >= 60)
			    {
			    	lHour++;
			    	lminutes -= 60;
			    }	
			    
				if (mDecimal == false)
				{
					s = String.format("%02d", lHour) + ":" + String.format("%02d", lminutes);
			    } else
			    {
					// In decimal mode the minutes become a fraction of an hour, and the last three
					// characters (separator and two digits) follow the hours: 31 minutes gives
					// 0.52, so the text is 01.52. The separator follows the default locale.
					double minute = lminutes / 60.0;
					String mi = String.format("%.2f", minute);
					s = String.format("%02d", lHour) + mi.substring(mi.length() - 3);
			    }
				// a negative saldo is formatted by its size, then given its sign: "-01:30"
				if (mSaldo < 0) s = "-" + s;
			} 
		} else
		{
			s = "#:##";
		}
		return s;
	}
	
	public boolean validSaldo()
	{
		// A zero saldo counts as no saldo, so strSaldo returns an empty string for it.
		if (mSaldo != 0) return true;
		else return false;
	}

	public boolean Clickable()
	{
		return (mType == EntryTyp.TEVENT);
	}
	
	public void setError(int error)
	{
		mError = error;
	}

	public int getError()
	{
		return mError;
	}
	
	public void addError(int error)
	{
		mError = mError | error;
	}
		
	public void setGPS(BaseGPSData gps)
	{
		mGPS = gps;
	}
	
	public BaseGPSData getGPS()
	{
		return mGPS;
	}

	public void setEvent(BaseEvent event)
	{
		mEvent = event;
	}
	
	public BaseEvent getEvent()
	{
		return mEvent;
	}
	
	public DateAndTime getDateTime()
	{
		return mDateTime;
	}

	public boolean equals(DisplayEvent event)
	{
		// Compares date, error bits, saldo and type only; the event, the GPS data and the decimal
		// flag are ignored.
		return ((mDateTime.getYear() == event.getDateTime().getYear()) &&
				(mDateTime.getMonth() == event.getDateTime().getMonth()) &&
				(mDateTime.getDay() == event.getDateTime().getDay()) &&
				(mError == event.mError) &&
				(mSaldo == event.mSaldo) &&
				(mType == event.mType));
	}
	
	public String toString()
	{
		switch (getType())
		{
			case TMONTH : return "MONTH " + mDateTime.DateToString();
			case TWEEK : return "WEEK " + mDateTime.DateToString();
			case TDAY : return "DAY " + mDateTime.DateToString();
			case TEVENT : return "EVENT " + mDateTime.DateToString();
			default: return "Error";
		}
	}
	
	public Date toDate()
	{
		if (mEvent == null)
		{
			return mDateTime.toDate();
		} else
		{
			return mEvent.getDateTime().toDate();
		}
	}
}
