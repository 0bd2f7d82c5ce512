/*
 * Places the start-meeting call for the listener's conference. It reaches the activity through the
 * adapter and passes the dial-in number, bridge id and conference id to
 * CallStarter.callWithBalanceCheck, the same call JoinCallRunnable makes.
 */
package me.core.app.im.adapter;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.CallStarter;
import me.core.app.im.datatype.conference.Conference;

public class StartMeetingRunnable implements Runnable {
    public final StartMeetingClickListener listener;

    public StartMeetingRunnable(StartMeetingClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        StartMeetingClickListener l = listener;
        ConferenceListAdapter adapter = l.adapter;
        DTActivity activity = ConferenceListAdapter.getActivity(adapter);
        Conference conf = l.conference;
        CallStarter.callWithBalanceCheck(activity, conf.dialInNumber, conf.bridgeId, conf.conferenceId);
    }
}
