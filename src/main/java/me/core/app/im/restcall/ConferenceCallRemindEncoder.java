/*
 * Builds the conferenceCall/remindAttendees request with tag 606 from a DTConferenceCallRemindCmd,
 * sending the conference id, remind type and caller country code.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.datatype.DTConferenceCallRemindCmd;
import me.core.app.im.restcall.RestCallEncoder;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Conference call remind encoder.
 */
public class ConferenceCallRemindEncoder extends RestCallEncoder{

	public ConferenceCallRemindEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode(){
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(606);
        cmd.setApiName("conferenceCall/remindAttendees");
        DTConferenceCallRemindCmd conferenceCallRemindCmd = (DTConferenceCallRemindCmd)getRestCallCmd();

        StringBuilder sb = new StringBuilder();
        sb.append("&conferenceId=");
        sb.append(conferenceCallRemindCmd.conferenceId);
        sb.append("&remindType=");
        sb.append(conferenceCallRemindCmd.remindType);
        sb.append("&fromCountryCode=");
        sb.append(conferenceCallRemindCmd.fromCountryCode);
        // Attendees are added only when remindType is 0, and they are percent-encoded with
        // Uri.encode. For example, remindType 1 yields only conferenceId, remindType and
        // fromCountryCode.
        if(conferenceCallRemindCmd.remindType == 0) {
            sb.append("&attendees=");
            sb.append(Uri.encode(conferenceCallRemindCmd.attendees));
        }

        cmd.setApiParams(sb.toString());
		return cmd;
	}

}
