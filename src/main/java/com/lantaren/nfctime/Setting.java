/*
 * Holds user settings as plain fields: names, email, personal id, a decimal flag, GPS and WOL
 * flags, and a MAC string. PureMAC reduces the MAC string to twelve hex digits, and RealMAC turns
 * those into six bytes.
 */
package com.lantaren.nfctime;

import android.util.Log;

public class Setting
{
	private boolean mDecimal;
	private String  mEmail;
	private String  mFirstName;
	private String  mLastName;
	private String  mMAC;
	private boolean mUseGPS;
	private boolean mUseWOL;
	private String  mPersonalID;
	
	public void setWOL(boolean pBool) { mUseWOL = pBool; }
	public boolean getWOL() { return mUseWOL; }
	public void setMAC(String pMAC) { mMAC = pMAC; }
	public String getMAC() { return mMAC; }
	public void setGPS(boolean pBool) { mUseGPS = pBool; }
	public boolean getGPS() { return mUseGPS; }	
	public void setEmail(String pStr) { mEmail = pStr; }
	public String getEmail() { return mEmail; }
	public void setDecimal(boolean pBool) { mDecimal = pBool; }
	public boolean getDecimal() { return mDecimal; }
	public void setFirstName(String pStr) { mFirstName = pStr; }
	public String getFirstName() { return mFirstName; }
	public void setLastName(String pStr) { mLastName = pStr; }
	public String getLastName() { return mLastName; }
	public void setPersonalID(String pStr) { mPersonalID = pStr; }
	public String getPersonalID() { return mPersonalID; }
	
	public String PureMAC()
	{
		// Upper-casing first lets lowercase hex digits pass the filter below, so "00:1a:2B-3c.4d
		// 5e" becomes "001A2B3C4D5E". A null mMAC throws here.
		String lMAC = mMAC.toUpperCase();
		StringBuilder lResult = new StringBuilder();
		int i;
				
		for (i = 0; i < lMAC.length(); i++)
		{
			if (((lMAC.charAt(i) >= 'A') && (lMAC.charAt(i) <= 'F')) ||
				((lMAC.charAt(i) >= '0') && (lMAC.charAt(i) <= '9')))
			{
				lResult = lResult.append(lMAC.charAt(i));
				
			}
		}
		// Any count other than twelve hex digits yields an empty string, so the result is either a
		// full address or empty.
		if (lResult.length() != 12)
		{
			lResult = new StringBuilder();
		}
		return lResult.toString();  		
	}
	
	
	public byte[] RealMAC()
	{
		// Stays all zeros when PureMAC returns no valid address.
		byte[]     lDigits = {0,0,0,0,0,0};
		String lMAC = PureMAC();
		
		if (lMAC.length() == 12)
		{
			for (int i = 0; i < 6; i++)
			{
				try {
					// Each pair of hex characters becomes one byte, e.g. "1A" gives 26. byteValue
					// wraps values above 127, so "FF" gives -1.
					lDigits[i] = (Integer.decode("0x" + lMAC.substring(i * 2, i * 2 + 2)).byteValue());	
				} catch (Exception e) {
					Log.e("NFCTime/DecodeMAC", e.toString());
				}
			}
		}
		return lDigits;
	}
}
