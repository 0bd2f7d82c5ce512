package me.syvovik.app.im.datatype;

import java.util.ArrayList;

public class GetInviteLinkResponse {
	public String inviteUrl;
	public String inviteKey;
	public String inviteUrl_QQ;
	public ArrayList<String> vectorInviteUrlList;

	@Override
	public String toString() {
		return "inviteUrl=" + inviteUrl + " inviteKey=" + inviteKey + " inviteUrl_QQ=" + inviteUrl_QQ +
				" vectorInviteUrlList=" + vectorInviteUrlList;
	}
}
