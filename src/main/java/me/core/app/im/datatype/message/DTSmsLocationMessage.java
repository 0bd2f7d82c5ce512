/*
 * SMS/MMS message that also carries a map location: longitude, latitude, zoom level, place name
 * and street. fromJson and toJson extend the parent's JSON object with these five keys, so the
 * location survives the same round trip as the base fields.
 */
package me.core.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.ILocation;

import org.json.JSONException;
import org.json.JSONObject;

public class DTSmsLocationMessage extends DTSmsMmsMessage implements ILocation{
    
    private double longitude;
    private double latitude;
    private int zoomLevel;
    private String locationName;
    private String thoroughfare;
    public DTSmsLocationMessage() {
    }
    @Override
    public void fromJson(JSONObject jsonObj) {
        // The parent reads its keys first, and the location keys are then read from the same
        // object.
        super.fromJson(jsonObj);
        // With org.json, a missing key gives NaN for the coordinates, 0 for zoomLevel and "" for
        // the two names, so a partial object still loads.
        longitude = jsonObj.optDouble("longitude");
        latitude = jsonObj.optDouble("latitude");
        zoomLevel = jsonObj.optInt("zoomLevel");
        locationName = jsonObj.optString("locationName");
        thoroughfare = jsonObj.optString("thoroughfare");
    }
    @Override
    public double getLatitude() {
        return latitude;
    }
    @Override
    public String getLocationName() {
        return locationName;
    }
    @Override
    public double getLongitude() {
        return longitude;
    }
    @Override
    public String getThoroughfare() {
        return thoroughfare;
    }
    @Override
    public int getZoomLevel() {
        return zoomLevel;
    }
    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    @Override
    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    @Override
    public void setThoroughfare(String thoroughfare) {
        this.thoroughfare = thoroughfare;
    }
    @Override
    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
    @Override
    public JSONObject toJson() throws JSONException {
        // The location keys are added to the parent's object. A parent key with the same name
        // would be overwritten.
        JSONObject jsonObj = super.toJson();
        jsonObj.put("longitude", longitude);
        jsonObj.put("latitude", latitude);
        jsonObj.put("zoomLevel", zoomLevel);
        // org.json drops a key whose value is null. A null name is therefore absent from the
        // output and reads back as "".
        jsonObj.put("locationName", locationName);
        jsonObj.put("thoroughfare", thoroughfare);
        return jsonObj;
    }
    
}
