package shared.app.core.im.callback;

import me.core.app.im.activity.SuperofferwallActivity;
import me.syvovik.app.im.util.DTTimer;
import me.core.app.im.superofferwall.SuperOfferwallMgr;

/**
 * Refreshes the offer list at each interval.
 */
public class RefreshTimerCallback implements DTTimer.TimerListener {

	public RefreshTimerCallback(SuperofferwallActivity activity) {
	}

	@Override
	public void onTimer(DTTimer timer) {
		SuperOfferwallMgr.getInstance().prepareSuperofferwallList();
	}
}
