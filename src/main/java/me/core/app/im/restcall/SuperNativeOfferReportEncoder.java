/*
 * Builds the aw/supernative/report request. It sends the command's json string URI-encoded as one
 * json parameter and logs both the stored commandTag and the parameters.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTSuperNativeOfferReportCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.core.app.im.restcall.RestCallEncoder;

public class SuperNativeOfferReportEncoder extends RestCallEncoder {

    /**
     * Set from the constructor argument and only used in the log line of encode; the command tag
     * placed on the request is the fixed value 2301.
     */
    public int commandTag ;
    public SuperNativeOfferReportEncoder(DTRestCallBase rcb,int commandTagues) {
        super(rcb);
        commandTag  = commandTagues;
    }

    @Override
    public DTCommonRestCallCmd encode(){
        DTCommonRestCallCmd cmd = super.encode();
        cmd.setApiName("aw/supernative/report");
        TZLog.i("SuperNativeOfferEncoder","bill sno SuperNativeOfferEncoder commandTag ="+commandTag);
        cmd.setCommandTag(2301);
        DTSuperNativeOfferReportCmd restCallCmd = (DTSuperNativeOfferReportCmd) getRestCallCmd();

        StringBuilder sb = new StringBuilder();
        // Uri.encode keeps any & or = inside the JSON from splitting the query string.
        sb.append("&json=").append(Uri.encode(restCallCmd.json));

        cmd.setApiParams(sb.toString());
        TZLog.d("SuperNativeOfferEncoder", "api params: " + sb.toString());
        return cmd;
    }
}
