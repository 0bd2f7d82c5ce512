/*
 * Encodes the conferenceCall/setConference call, tagged 605. It reads a DTConferenceCallModifyCmd
 * through getRestCallCmd inside encode, so the cast happens at encode time rather than at
 * construction.
 */
package me.core.app.im.restcall;

import android.net.Uri;

import me.core.app.im.restcall.RestCallEncoder;
import me.core.app.im.datatype.DTConferenceCallModifyCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class SetConferenceEncoder extends RestCallEncoder {
    public SetConferenceEncoder(DTRestCallBase restCallCmd) {
        super(restCallCmd);
    }

    @Override
    public DTCommonRestCallCmd encode() {
        DTCommonRestCallCmd encoder = super.encode();
        encoder.setCommandTag(605);
        encoder.setApiName("conferenceCall/setConference");
        DTConferenceCallModifyCmd conferenceCallModifyCmd = (DTConferenceCallModifyCmd) getRestCallCmd();
        StringBuffer sb = new StringBuffer();
        sb.append("&conferenceId=").append(conferenceCallModifyCmd.conferenceId);
        // Only the free-text fields (theme from thmem, outLine and attendees) go through
        // Uri.encode. It escapes '&' and '=', so a theme "A&B" becomes "A%26B" instead of
        // splitting the parameter list. conferenceId, planTime, remind, language, platformType and
        // fromCountryCode are appended as they are.
        sb.append("&theme=").append(Uri.encode(conferenceCallModifyCmd.thmem));
        sb.append("&outLine=").append(Uri.encode(conferenceCallModifyCmd.outLine));
        sb.append("&planTime=").append(conferenceCallModifyCmd.planTime);
        sb.append("&remind=").append(conferenceCallModifyCmd.remind);
        sb.append("&language=").append(conferenceCallModifyCmd.language);
        sb.append("&attendees=").append(Uri.encode(conferenceCallModifyCmd.attendees));

        sb.append("&platformType=").append(conferenceCallModifyCmd.platformType);
        sb.append("&fromCountryCode=").append(conferenceCallModifyCmd.fromCountryCode);

        encoder.setApiParams(sb.toString());
        return encoder;
    }
}
