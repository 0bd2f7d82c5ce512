/*
 * Places the join call for the listener's conference. It reaches the activity through the adapter
 * and passes the dial-in number, bridge id and conference id to CallStarter.callWithBalanceCheck,
 * the same call StartMeetingRunnable makes.
 */
package me.core.app.im.adapter;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.CallStarter;
import me.core.app.im.datatype.conference.Conference;

public class JoinCallRunnable implements Runnable {
    public final JoinCallClickListener listener;

    public JoinCallRunnable(JoinCallClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        JoinCallClickListener l = listener;
        ConferenceListAdapter adapter = l.adapter;
        DTActivity activity = ConferenceListAdapter.getActivity(adapter);
        Conference conf = l.conference;
        CallStarter.callWithBalanceCheck(activity, conf.dialInNumber, conf.bridgeId, conf.conferenceId);
    }
}
