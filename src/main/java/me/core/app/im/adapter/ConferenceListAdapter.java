/*
 * Binds conference records to list rows. Each row gets either a history layout (status 2, 3 or 4)
 * or an upcoming layout, then a live-call banner when the current internet call belongs to this
 * conference, and last the attendee line. Row actions lead out of the adapter. Reuse opens
 * ConferenceScheduleActivity for a result, and delete records selectedPosition before showing the
 * delete dialog. Start and join go through StartMeetingClickListener or JoinCallClickListener,
 * which reach the activity through getActivity.
 */
package me.core.app.im.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import me.core.app.im.activity.ConferenceScheduleActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.DTCall;
import me.core.app.im.call.InternetPstnCall;
import me.core.app.im.call.PSTNCallManager;
import me.core.app.im.datatype.conference.Conference;
import me.core.app.im.datatype.conference.ElraniaUser;
import me.core.app.im.datatype.conference.EmailUser;
import me.core.app.im.datatype.conference.PhoneUser;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.view.RoundTimeView;
import me.elrania.app.im.core.R;

public class ConferenceListAdapter extends BaseAdapter {
    public DTActivity activity;
    /**
     * The adapter's own copy of the caller's list; setConferences replaces its contents, never the
     * reference.
     */
    public ArrayList<Conference> conferences = new ArrayList<>();
    /**
     * Written only by the delete action, just before the confirm dialog is shown; it starts at 0.
     */
    public int selectedPosition;

    public ConferenceListAdapter(DTActivity activity, ArrayList<Conference> conferences) {
        setConferences(conferences);
        this.activity = activity;
    }

    /**
     * Static accessor the click listeners and runnables use to reach the hosting activity.
     */
    public static DTActivity getActivity(ConferenceListAdapter adapter) {
        return adapter.activity;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen here. No refresh is triggered, so notifyDataSetChanged is left to the caller.
     */
    public void setConferences(ArrayList<Conference> conferences) {
        this.conferences.clear();
        this.conferences.addAll(conferences);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return conferences.size();
    }

    @Override
    public Object getItem(int position) {
        return conferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConferenceViewHolder viewHolder = null;
        final Conference conference = conferences.get(position);

        // A new row is inflated and its child views are looked up once and kept in the tag. A
        // recycled row reuses that holder, so every view state and listener below is set again on
        // each bind to replace the previous conference's values.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.activity_conference_call_list_item, null);
            viewHolder = new ConferenceViewHolder();

            viewHolder.timeView = (RoundTimeView) convertView.findViewById(R.id.conference_call_list_item_time);
            viewHolder.themeText = (TextView) convertView.findViewById(R.id.conference_call_list_item_theme);
            viewHolder.hostText = (TextView) convertView.findViewById(R.id.conference_call_list_item_host);
            viewHolder.attendeesText = (TextView) convertView.findViewById(R.id.conference_call_list_item_attendees);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.conference_call_list_item_date);
            viewHolder.timeHistoryIcon = (ImageView) convertView.findViewById(R.id.conference_call_list_item_time_history);
            viewHolder.startMeetingText = (TextView) convertView.findViewById(R.id.conference_call_list_item_start_meeting);
            viewHolder.remindText = (TextView) convertView.findViewById(R.id.conference_call_list_item_remind);
            viewHolder.callingLayout = (RelativeLayout) convertView.findViewById(R.id.conference_call_list_item_calling_layout);
            viewHolder.callingText = (TextView) convertView.findViewById(R.id.conference_call_list_item_calling_text);
            viewHolder.callingIcon = (ImageView) convertView.findViewById(R.id.conference_call_list_item_calling_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ConferenceViewHolder) convertView.getTag();
        }

        // planTime is scaled by 1000L to milliseconds before it is compared with the current time,
        // and the long literal keeps the product in long arithmetic.
        long currentTime = System.currentTimeMillis();
        boolean isToday = ToolsForTime.isSameDay(
                currentTime, conference.planTime * 1000L);
        if (isToday) {
            viewHolder.dateText.setText(activity.getString(R.string.conference_call_date) +
                    activity.getString(R.string.conference_call_today));
        } else {
            viewHolder.dateText.setText(activity.getString(R.string.conference_call_date) +
                    ToolsForTime.GetSystemTimeForShortDate(conference.planTime * 1000L));
        }

        // creatorId must be non-null here; when it matches the signed-in user id, the host is
        // shown as the current user instead of the stored name.
        if (conference.creatorId.equals(DtAppInfo.getInstance().getUserIdValue())) {
            viewHolder.hostText.setText(activity.getString(R.string.conference_call_host) +
                    activity.getString(R.string.me));
        } else {
            viewHolder.hostText.setText(activity.getString(R.string.conference_call_host)
                    + conference.creatorName);
        }

        // A null or whitespace-only theme falls back to the generic conference title.
        if (null != conference.theme && !conference.theme.trim().isEmpty()) {
            viewHolder.themeText.setText(conference.theme);
        } else {
            viewHolder.themeText.setText(R.string.conference_call);
        }

        // Statuses 2, 3 and 4 get the history layout: the countdown view is hidden, status 2 shows
        // icon_history, 3 or 4 show icon_history_no, and the two actions become reuse and delete.
        if (conference.status == 2
                || conference.status == 3
                || conference.status == 4) {
            viewHolder.timeHistoryIcon.setVisibility(View.VISIBLE);
            viewHolder.timeView.setVisibility(View.GONE);

            if (conference.status != 2) {
                viewHolder.timeHistoryIcon.setImageResource(R.drawable.icon_history_no);
            } else {
                viewHolder.timeHistoryIcon.setImageResource(R.drawable.icon_history);
            }
            viewHolder.startMeetingText.setVisibility(View.VISIBLE);
            viewHolder.startMeetingText.setText(R.string.conference_call_reuse);
            viewHolder.startMeetingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ConferenceScheduleActivity.class);
                    intent.putExtra(ConferenceScheduleActivity.IS_REUSE, true);
                    intent.putExtra(ConferenceScheduleActivity.CONFERENCE, conference);
                    // The activity receives request code 1000 in its result callback for a reused
                    // schedule.
                    activity.startActivityForResult(intent, 1000);
                }
            });
            viewHolder.remindText.setVisibility(View.VISIBLE);
            viewHolder.remindText.setText(R.string.conference_call_delete);
            viewHolder.remindText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is recorded before the dialog opens so the result handling can read
                    // it through getSelectedPosition.
                    setSelectedPosition(position);
                    DialogUtil.ShowConferenceDeleteDialog(activity, conference.conferenceId);
                }
            });

        } else {
            viewHolder.timeHistoryIcon.setVisibility(View.GONE);
            viewHolder.timeView.setVisibility(View.VISIBLE);
            // The countdown is blue only when the start is at least 3600000 ms (one hour) ahead
            // and not today; otherwise it is red. For example, a start tomorrow two hours from now
            // is blue. A start later today is red even if it is hours away, and a past start gives
            // a negative difference and is red.
            if (conference.planTime * 1000L - System.currentTimeMillis() >= 3600000L && !isToday) {
                viewHolder.timeView.setTextColor(activity.getResources().getColor(R.color.app_theme_base_blue));
                viewHolder.timeView.setCircleColor(activity.getResources().getColor(R.color.app_theme_base_blue));
            } else {
                viewHolder.timeView.setTextColor(Color.RED);
                viewHolder.timeView.setCircleColor(Color.RED);
            }
            viewHolder.timeView.setTime(ToolsForTime.GetSystemTimeForConference(new Date(conference.planTime * 1000L), true));

            viewHolder.startMeetingText.setVisibility(View.VISIBLE);
            viewHolder.startMeetingText.setText(R.string.conference_call_start_meeting);
            // Start passes through CallPurchaseHelper.ensureCallPrivilege via the listener before
            // StartMeetingRunnable places the call.
            viewHolder.startMeetingText.setOnClickListener(new StartMeetingClickListener(this, conference));
            // Only the creator sees the remind action; for everyone else it is hidden, so a
            // recycled row does not show it.
            if (conference.creatorId.equals(DtAppInfo.getInstance().getUserIdValue())) {
                viewHolder.remindText.setVisibility(View.VISIBLE);
                viewHolder.remindText.setText(R.string.conference_call_remind);
                viewHolder.remindText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.ShowConferenceRemindDialog(activity, conference.conferenceId, true, null);
                    }
                });
            } else {
                viewHolder.remindText.setVisibility(View.GONE);
            }
        }

        // The banner applies only when a conference call is in progress and its caller id equals
        // this conference's id. The whole action row is hidden through startMeetingText's parent,
        // which must be a LinearLayout for the cast.
        InternetPstnCall pstnCall = PSTNCallManager.getInstance().getInternetCall();
        if (pstnCall != null && pstnCall.isConferenceCall() && pstnCall.getCallerId().equals(conference.conferenceId)) {
            ((LinearLayout) viewHolder.startMeetingText.getParent()).setVisibility(View.GONE);
            viewHolder.callingLayout.setVisibility(View.VISIBLE);
            viewHolder.callingLayout.setOnClickListener(new JoinCallClickListener(this, conference));
            // The calling icon's background must be an AnimationDrawable for this cast, and it is
            // started on every bind that shows the banner.
            AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.callingIcon.getBackground();
            animationDrawable.start();
            // The on-call text appears only once the underlying call reports CONNECTED; a missing
            // call object or any other state shows the calling text.
            if (pstnCall.getDtCall() != null && pstnCall.getDtCall().getCallState() == DTCall.CallState.CONNECTED) {
                viewHolder.callingText.setText(R.string.conference_call_on_call);
            } else {
                viewHolder.callingText.setText(R.string.conference_call_calling);
            }
        } else {
            ((LinearLayout) viewHolder.startMeetingText.getParent()).setVisibility(View.VISIBLE);
            viewHolder.callingLayout.setVisibility(View.GONE);
        }

        // Joins user names, phone numbers and emails, in that order, each followed by a comma; all
        // three lists must be non-null.
        StringBuffer attendees = new StringBuffer();
        for (ElraniaUser u : conference.elraniaUsers) {
            attendees.append(u.userName);
            attendees.append(",");
        }
        for (PhoneUser p : conference.phoneUsers) {
            attendees.append(p.phoneNumber);
            attendees.append(",");
        }
        for (EmailUser e : conference.emailUsers) {
            attendees.append(e.email);
            attendees.append(",");
        }
        // Text is set only when something was appended, and cleared otherwise. A single comma
        // alone is also treated as nothing appended.
        if (attendees.length() > 1) {
            // Drops the trailing comma. For user A and phone 123 the buffer holds A,123, so the
            // row shows the attendees label followed by A,123.
            String attendeesString = attendees.toString().substring(0, attendees.length() - 1);
            viewHolder.attendeesText.setText(activity.getString(R.string.conference_call_attendees) + attendeesString);
        } else {
            viewHolder.attendeesText.setText("");
        }

        return convertView;
    }

    /**
     * Caches a row's child views so the lookups happen only when the row is first inflated.
     */
    public static class ConferenceViewHolder {
        public RoundTimeView timeView;
        public TextView themeText;
        public TextView hostText;
        public TextView attendeesText;
        public TextView dateText;
        public ImageView timeHistoryIcon;
        public TextView startMeetingText;
        public TextView remindText;
        public RelativeLayout callingLayout;
        public TextView callingText;
        public ImageView callingIcon;
    }
}
