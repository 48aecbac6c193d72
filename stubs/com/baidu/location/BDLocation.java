// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: one
// location fix with its address.
package com.baidu.location;

public class BDLocation {
	String time;
	int locType;
	double latitude, longitude;
	String country, province, city, district, street, streetNumber;

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}
