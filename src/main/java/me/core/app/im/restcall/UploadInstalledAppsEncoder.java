/*
 * Encodes the ad/uploadDeviceAppInfo call, tagged 901. It sends the JSON text held by a
 * DTUploadInstallAppsInfoCmd, which the constructor casts and keeps.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTUploadInstallAppsInfoCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class UploadInstalledAppsEncoder extends RestCallEncoder {
    public static String logTag = "UploadInstalledAppsEncoder";
    public DTUploadInstallAppsInfoCmd uploadInfo;

    public UploadInstalledAppsEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
        uploadInfo = (DTUploadInstallAppsInfoCmd) restCallCmd;
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd encoder = super.encode();
        encoder.setCommandTag(901);
        encoder.setApiName("ad/uploadDeviceAppInfo");
        StringBuffer sb = new StringBuffer();
        sb.append("&json=");
        // The JSON is URL-encoded so its own characters cannot break the parameter list. The info
        // log that follows prints the encoded form, which can be large for a long app list.
        sb.append(Uri.encode(uploadInfo.json));
        TZLog.i(logTag, "UploadInstalledAppsEncoder Apps json>>" +sb.toString());
        encoder.setApiParams(sb.toString());
        return encoder;
    }
}
