/*
 * Enumerates the four row kinds a DisplayEvent can be, TMONTH through TEVENT.
 */
package com.lantaren.nfctime;

public enum EntryTyp
{
	TMONTH,
	TWEEK,
	TDAY,
	TEVENT
}
