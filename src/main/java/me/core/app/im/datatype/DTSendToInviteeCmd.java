package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.SendToInviteeParam;

public class DTSendToInviteeCmd extends DTRestCallBase {
	public SendToInviteeParam param;
}
