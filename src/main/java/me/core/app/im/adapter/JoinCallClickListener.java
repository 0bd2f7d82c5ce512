/*
 * Starts joining a conference call from a list row. On click it takes the adapter's activity,
 * wraps itself in a JoinCallRunnable and passes both to CallPurchaseHelper.ensureCallPrivilege,
 * which receives the runnable that places the call.
 */
package me.core.app.im.adapter;

import android.view.View;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.datatype.conference.Conference;

public class JoinCallClickListener implements View.OnClickListener {
    public final ConferenceListAdapter adapter;
    public final Conference conference;

    public JoinCallClickListener(
            ConferenceListAdapter adapter,
            Conference conference) {
        this.adapter = adapter;
        this.conference = conference;
    }

    @Override
    public void onClick(View v) {
        DTActivity activity = ConferenceListAdapter.getActivity(adapter);
        JoinCallRunnable runnable = new JoinCallRunnable(this);
        CallPurchaseHelper.ensureCallPrivilege(activity, runnable);
    }
}
