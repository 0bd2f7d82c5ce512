/*
 * Encodes the trial-number info request, command 801, from a DTFreeChanceCmd carrying client
 * version, API version and two country codes.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTFreeChanceCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class TrialNumberInfoEncoder extends RestCallEncoder {
    public TrialNumberInfoEncoder(DTRestCallBase dtRestCallCmd) {
        super(dtRestCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd base = super.encode();

        base.setCommandTag(801);
        base.setApiName("/pstn/share/requestTrialNumberInfo");

        // The cast is made at encode time, so a command of another class throws ClassCastException
        // here.
        DTFreeChanceCmd cmd = (DTFreeChanceCmd) getRestCallCmd();

        StringBuffer params = new StringBuffer();

        // Every value is percent-encoded, unlike in some sibling encoders, so spaces or ampersands
        // in them cannot break the query.
        params.append("&clientversion=").append(Uri.encode(cmd.clientversion));
        params.append("&apiVersion=").append(Uri.encode(cmd.apiVersion));
        params.append("&countryCode=").append(Uri.encode(cmd.countryCode));
        params.append("&isoCountryCode=").append(Uri.encode(cmd.isoCountryCode));

        base.setApiParams(params.toString());

        return base;
    }
}
