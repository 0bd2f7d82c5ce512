/*
 * Builds the common rest call that lists conference calls. It uses tag 600, which
 * RestCallDecoderFactory maps to ConferenceCallListDecoder, and adds an isOwner parameter read
 * from the wrapped command.
 */
package me.core.app.im.restcall;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTConferenceCallListCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ConferenceListEncoder  extends RestCallEncoder {

    public ConferenceListEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        commonRestCallCmd.setCommandTag(600);
        commonRestCallCmd.setApiName("conferenceCall/conferenceList");
        // The cast requires the wrapped command to be a DTConferenceCallListCmd. The parameter
        // starts with '&', like the other encoders' params.
        commonRestCallCmd.setApiParams("&isOwner=" + ((DTConferenceCallListCmd)getRestCallCmd()).isOwner);
        return commonRestCallCmd;
    }
}
