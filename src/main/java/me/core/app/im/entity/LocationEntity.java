package me.core.app.im.entity;

/**
 * The JSON body of a location message.
 */
public class LocationEntity {
    public double longtitude;
    public double latitude;
    public int zoomLevel;
    public String locationName;
    public String thoroughfare;

    public double getLongtitude() { return longtitude; }

    public double getLatitude() { return latitude; }

    public int getZoomLevel() { return zoomLevel; }

    public String getLocationName() { return locationName; }

    public String getThoroughfare() { return thoroughfare; }
}
