/*
 * Builds the conference detail request from the base command plus one conferenceId pair taken from
 * the DTConferenceCallDetailCmd; it uses command tag 601 and the API name
 * conferenceCall/conferenceDetail.
 */
package me.core.app.im.restcall;

import me.core.app.im.datatype.DTConferenceCallDetailCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class ConferenceCallDetailEncoder extends RestCallEncoder{

    public ConferenceCallDetailEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd commonRestCallCmd = super.encode();
        commonRestCallCmd.setCommandTag(601);
        commonRestCallCmd.setApiName("conferenceCall/conferenceDetail");

        DTConferenceCallDetailCmd cmd = (DTConferenceCallDetailCmd) getRestCallCmd();

        StringBuilder sb = new StringBuilder();
        sb.append("&conferenceId=");
        // The id is appended as it is, so an id of 12345 gives the parameter string
        // "&conferenceId=12345".
        sb.append(cmd.conferenceId);

        commonRestCallCmd.setApiParams(sb.toString());

        return commonRestCallCmd;
    }
}
