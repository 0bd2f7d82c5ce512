/*
 * Decodes the invite-link reply into a holder with the main URL, key, QQ URL and a list of extra
 * URLs. It attaches the holder to the DT response and passes that response to TpClient.
 */
package me.core.app.im.restcall;

import java.util.ArrayList;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTGetInviteLinkResponse;
import me.syvovik.app.im.datatype.GetInviteLinkResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetInviteLinkDecoder extends RestCallDecoder
{
	public GetInviteLinkDecoder(String tag, int requestCommandTag)
	{
		super(tag, requestCommandTag);
		mRestCallResponse = new DTGetInviteLinkResponse();
	}

	@Override
	public void decodeResponseData(JSONObject jsonObj)
	{
		// The holder is created first but attached only after every field has parsed. On an error
		// code or an exception, the DT response keeps whatever link data it held before.
		GetInviteLinkResponse aGetInviteLinkResponse = new GetInviteLinkResponse();
		if (mRestCallResponse.getErrCode() == 0) {
			try {
				String inviteUrl = jsonObj.getString("InviteUrl");
				String inviteKey = jsonObj.getString("InviteKey");
				// optString returns an empty string when InviteUrl_qq is absent, while the two
				// getString calls above throw and abort the parse.
				String inviteUrlQq = jsonObj.optString("InviteUrl_qq");

				aGetInviteLinkResponse.inviteUrl = inviteUrl;
				aGetInviteLinkResponse.inviteKey = inviteKey;
				aGetInviteLinkResponse.inviteUrl_QQ = inviteUrlQq;

				final JSONArray jarr = jsonObj.optJSONArray("InviteUrleEx");
				ArrayList<String> inviteStringArray = new ArrayList<String>();
				// A missing InviteUrleEx array leaves an empty list, not null.
				if (jarr != null) {
					for (int i = 0; i < jarr.length(); i++) {
						String element = jarr.getString(i);
						inviteStringArray.add(element);
					}
				}
				aGetInviteLinkResponse.vectorInviteUrlList = inviteStringArray;
				((DTGetInviteLinkResponse)mRestCallResponse).aGetInviteLinkResponse = aGetInviteLinkResponse;
			} catch (Exception e1) {

				TZLog.e("GetInviteLinkDecoder","decodeResponseData exception e"+ org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e1) );	

			}
		}
	}

	@Override
	public void onRestCallResponse()
	{
		TpClient.getInstance().onGetInviteLinkResponse((DTGetInviteLinkResponse)mRestCallResponse);
	}

}
