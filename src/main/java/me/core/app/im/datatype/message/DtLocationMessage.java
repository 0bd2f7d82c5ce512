/*
 * Shared-content message carrying a map location: longitude, latitude, zoom level, place name and
 * street. fromJson and toJson add these five keys to the parent's JSON object, and the getters and
 * setters implement ILocation over the same fields.
 */
package me.core.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.ILocation;

import org.json.JSONException;
import org.json.JSONObject;

public class DtLocationMessage extends DtSharingContentMessage implements ILocation{
    
    private double longitude;
    private double latitude;
    private int zoomLevel;
    private String locationName;
    private String thoroughfare;
    public DtLocationMessage() {
    }
    @Override
    public void fromJson(JSONObject jsonObj) {
        // The parent's keys are read first, from the same JSON object.
        super.fromJson(jsonObj);
        // With org.json, missing coordinates become NaN, a missing zoomLevel becomes 0, and
        // missing names become "".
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
        // The location keys are merged into the parent's object; a parent key with the same name
        // would be replaced.
        JSONObject jsonObj = super.toJson();
        jsonObj.put("longitude", longitude);
        jsonObj.put("latitude", latitude);
        jsonObj.put("zoomLevel", zoomLevel);
        // org.json omits a null value, so a null name reads back as "" after a round trip.
        jsonObj.put("locationName", locationName);
        jsonObj.put("thoroughfare", thoroughfare);
        return jsonObj;
    }
    
}
