/*
 * Starts a scheduled conference from a list row. On click it takes the adapter's activity, wraps
 * itself in a StartMeetingRunnable and passes both to CallPurchaseHelper.ensureCallPrivilege,
 * which receives the runnable that places the call.
 */
package me.core.app.im.adapter;

import android.view.View;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.datatype.conference.Conference;

public class StartMeetingClickListener implements View.OnClickListener {
    public final ConferenceListAdapter adapter;
    public final Conference conference;

    public StartMeetingClickListener(
            ConferenceListAdapter adapter,
            Conference conference) {
        this.adapter = adapter;
        this.conference = conference;
    }

    @Override
    public void onClick(View v) {
        DTActivity activity = ConferenceListAdapter.getActivity(adapter);
        StartMeetingRunnable runnable = new StartMeetingRunnable(this);
        CallPurchaseHelper.ensureCallPrivilege(activity, runnable);
    }
}
