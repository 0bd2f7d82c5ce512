package me.syvovik.app.im.datatype;

public class DTGetInviteLinkResponse extends DTRestCallBase {
	public GetInviteLinkResponse aGetInviteLinkResponse;

	@Override
	public String toString() {
		return super.toString() + " aGetInviteLinkResponse=" + aGetInviteLinkResponse;
	}
}
