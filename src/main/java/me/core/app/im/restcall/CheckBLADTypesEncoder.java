/*
 * Builds the command for the gwebsvr/checkBLADTypes call with tag 106, adding the device's last
 * known coordinates when there are any. With no location the parameter string is empty, and only a
 * log line records that.
 */
package me.core.app.im.restcall;

import me.core.app.im.util.app.GoogleApiLocationHelper;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.core.app.im.restcall.RestCallEncoder;

public class CheckBLADTypesEncoder extends RestCallEncoder {
    /**
     * Log tag used by both messages in encode.
     */
    public final static String CHECK_BLAD_TYPES_TAG = "CheckBLADTypesEncoder";
    public CheckBLADTypesEncoder(final DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        commonRestCallCmd.setCommandTag(106);
        commonRestCallCmd.setApiName("gwebsvr/checkBLADTypes");
        StringBuffer apiParams = new StringBuffer();

        // Longitude is appended before latitude, as plain double text; for lng 120.5 and lat 30.25
        // the parameters read "&lng=120.5&lat=30.25".
        if (GoogleApiLocationHelper.getInstance().getLastLocation() != null) {
            double lng = GoogleApiLocationHelper.getInstance().getLastLocation().getLongitude();
            double lat = GoogleApiLocationHelper.getInstance().getLastLocation().getLatitude();
            apiParams.append("&lng=");
            apiParams.append(lng);
            apiParams.append("&lat=");
            apiParams.append(lat);
            TZLog.i(CHECK_BLAD_TYPES_TAG, "appWall checkBLADTypes  lng=" + lng + " lat=" + lat);
        } else {
            TZLog.i(CHECK_BLAD_TYPES_TAG, "appWall checkBLADTypes getLastLocation is null");
        }
        commonRestCallCmd.setApiParams(apiParams.toString());
        return commonRestCallCmd;
    }
}
