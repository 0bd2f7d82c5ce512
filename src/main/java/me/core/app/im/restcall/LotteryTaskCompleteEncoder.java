package me.core.app.im.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Tag 3202: the same parameters as the complete-ad request, for a lottery task.
 */
public class LotteryTaskCompleteEncoder extends LotteryCompleteADEncoder {

	public LotteryTaskCompleteEncoder(DTRestCallBase restCallCmd) {
		super(restCallCmd);
	}

	@Override
	public DTCommonRestCallCmd encode() {
		DTCommonRestCallCmd cmd = super.encode();
		cmd.setCommandTag(3202);
		cmd.setApiName("lottery/taskComplete");
		return cmd;
	}
}
