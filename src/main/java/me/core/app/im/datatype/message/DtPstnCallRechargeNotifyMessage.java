/*
 * PSTN call message whose constructor fixes message type 517.
 */
package me.core.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DtPstnCallCommonMessage;

public class DtPstnCallRechargeNotifyMessage extends DtPstnCallCommonMessage {

	public DtPstnCallRechargeNotifyMessage() {
		setMsgType(517);
	}
}
