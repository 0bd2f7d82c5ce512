package me.syvovik.app.im.datatype.message;

public interface ILocation {
	double getLongitude();
	void setLongitude(double longitude);
	double getLatitude();
	void setLatitude(double latitude);
	int getZoomLevel();
	void setZoomLevel(int zoomLevel);
	String getLocationName();
	void setLocationName(String locationName);
	String getThoroughfare();
	void setThoroughfare(String thoroughfare);
}
