/*
 * Holds a latitude and longitude position, a distance value and address details for one location.
 * The Location constructor takes the coordinates and stores the caller's interval as the distance.
 * It then asks the Geocoder for up to ten addresses and fills each address field from the first
 * one that has it. A copy constructor and a field-by-field equals let callers duplicate and
 * compare records.
 */
package com.lantaren.nfctime;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import java.io.IOException;
import java.util.List;

////////////////////////////////////////////////////////////
/*
* 	World Geodetic System 1984 
*/

public class BaseGPSData
{
	private long ID;
	private double gpslatitude;
	private double gpslongitude;
	private double gpsdistance;
	private String country;
	private String postalcode;
	private String city;
	private String street;
	private String no;
	private String url;
	private String phone;

	public BaseGPSData()
	{		
	}
	
	public BaseGPSData(Location location, Geocoder cod, double interval)
	{
		gpslatitude = location.getLatitude();
		gpslongitude = location.getLongitude();
		// The distance is the caller's interval as given, and nothing here derives it from the
		// location.
		gpsdistance = interval;

		List<Address> addressList;
		try {
			// All strings start empty, so a lookup that fails or finds nothing still leaves them
			// non-null, as the not null gpsdata columns and equals need.
			country = "";
			postalcode = "";
			city = "";
			street = "";
			no = "";
			url = "";
			phone = "";
			// Geocoder.getFromLocation is a synchronous call, so this constructor blocks the
			// calling thread until it returns.
			addressList = cod.getFromLocation(location.getLatitude(), location.getLongitude(), 10); 
			for (Address address : addressList) 
			{
				// Each field keeps the first non-null value met in list order, so fields may come
				// from different addresses: if the first result lacks a postal code and the second
				// has one, the second's code is used.
				if (country.isEmpty()) if (address.getCountryName() != null) country = address.getCountryName();
				if (postalcode.isEmpty()) if (address.getPostalCode() != null) postalcode = address.getPostalCode();
				if (city.isEmpty()) if (address.getLocality() != null) city = address.getLocality();
				if (street.isEmpty()) if (address.getThoroughfare() != null) street = address.getThoroughfare();
				if (no.isEmpty()) if (address.getSubThoroughfare() != null) no = address.getSubThoroughfare();
				if (url.isEmpty()) if (address.getUrl() != null) url = address.getUrl();
				if (phone.isEmpty()) if (address.getPhone() != null)  phone = address.getPhone();
			}			
		} catch (IOException e) {
			// On IOException the strings keep the empty values set above.
			Log.e("NFCTime/BaseGPSData", e.toString());
		}
	}
	
	public long getId()
	{
		return ID;
	}
	
	public void setId(long id)
	{
		ID = id;
	}
	
	public void setGpsLatitude(double latitude)
	{
		gpslatitude = latitude;
	}
	
	public double getGpsLatitude()
	{
		return gpslatitude;
	}
	
	public void setGpsLongitude(double longitude)
	{
		gpslongitude = longitude;
	}
	
	public double getGpsLongitude()
	{
		return gpslongitude;
	}

	public void setGpsDistance(double distance)
	{
		gpsdistance = distance;
	}
	
	public double getGpsDistance()
	{
		return gpsdistance;
	}
	
	public void setCountry(String Country)
	{
		country = Country;
	}
		
	public String getCountry()
	{
		return country;
	}
	
	public void setPostalCode(String PostalCode)
	{
		postalcode = PostalCode;
	}
	
	public String getPostalCode()
	{
		return postalcode;
	}
	
	public void setCity(String City)
	{
		city = City;
	}
	
	public String getCity()
	{
		return city;
	}
	
	public void setStreet(String Street)
	{
		street = Street;
	}
	
	public String getStreet()
	{
		return street;
	}
	
	public void setNo(String No)
	{
		no = No;
	}
	
	public String getNo()
	{
		return no;
	}
	
	public void setUrl(String Url)
	{
		url = Url;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public void setPhone(String Phone)
	{
		phone = Phone;
	}
	
	public String getPhone()
	{
		return phone;
	}
	
	public String toString()
	{
		// The url and phone fields are not part of this text.
		return ID + " " + gpslatitude + " " + gpslongitude + " " + gpsdistance + " " + country + " " + postalcode + " " + city + " " + street + " " + no;
	}
	
	public BaseGPSData(BaseGPSData gpsdata)
	{
		this.ID = gpsdata.ID;
		this.gpslatitude = gpsdata.gpslatitude;
		this.gpslongitude = gpsdata.gpslongitude;
		this.gpsdistance = gpsdata.gpsdistance;
		this.country = gpsdata.country;
		this.postalcode = gpsdata.postalcode;
		this.city = gpsdata.city;
		this.street = gpsdata.street;
		this.no = gpsdata.no;
		this.url = gpsdata.url;
		this.phone = gpsdata.phone;
	}

	public boolean equals(BaseGPSData gpsdata)
	{
		// Doubles are compared exactly, and this object's strings must be non-null or equals
		// throws.
		return((this.ID == gpsdata.ID) && 
			(this.gpslatitude == gpsdata.gpslatitude) &&
			(this.gpslongitude == gpsdata.gpslongitude) &&
 			(this.gpsdistance == gpsdata.gpsdistance) &&
			(this.country.equals(gpsdata.country)) &&
			(this.postalcode.equals(gpsdata.postalcode)) &&
			(this.city.equals(gpsdata.city)) &&
			(this.street.equals(gpsdata.street)) &&
			(this.no.equals(gpsdata.no)) &&
			(this.url.equals(gpsdata.url)) &&
			(this.phone.equals(gpsdata.phone)));
	}
}
