/*
 * Builds the create-conference request from a DTConferenceCallCreateCmd. It takes the base command
 * from super.encode(), sets command tag 602 and the API name, then adds nine '&'-prefixed
 * parameters.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTConferenceCallCreateCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class CreateConferenceCallEncoder extends RestCallEncoder {

	public CreateConferenceCallEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd restCmd =  super.encode();
		restCmd.setCommandTag(602);
		restCmd.setApiName("conferenceCall/createConference");
		DTConferenceCallCreateCmd cmd = (DTConferenceCallCreateCmd)getRestCallCmd();

		StringBuffer param = new StringBuffer();
		// The "theme" parameter takes its value from cmd.thmem. theme, outLine and attendees are
		// URL-encoded. planTime, remind, language, platformType, fromCountryCode and confVersion
		// are appended as they are.
		param.append("&theme=").append(Uri.encode(cmd.thmem));
		param.append("&outLine=").append(Uri.encode(cmd.outLine));
		param.append("&planTime=").append(cmd.planTime);
		param.append("&remind=").append(cmd.remind);
		param.append("&language=").append(cmd.language);
		param.append("&attendees=").append(Uri.encode(cmd.attendees));
		param.append("&platformType=").append(cmd.platformType);
		param.append("&fromCountryCode=").append(cmd.fromCountryCode);
		param.append("&confVersion=").append(cmd.confVersion);

		restCmd.setApiParams(param.toString());
		return restCmd;
	}
}
