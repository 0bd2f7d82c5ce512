/*
 * Shows one ListView row per participant of a DTCall, reading the count and items live from the
 * call's participant callback, so each redraw reflects the call's current state. Each row shows a
 * name and, depending on the participant's state, either a call, calling or busy area, or mute and
 * end controls. The row's click handlers delegate to toggleSpeaker, endCall and
 * handleCallButtonClick. Those issue commands on the shared call object, and only
 * handleCallButtonClick redraws the list.
 */
package me.core.app.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.core.app.im.call.CallParticipant;
import me.core.app.im.call.DTCall;
import me.core.app.im.manager.ContactUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;

public class GroupCallControlAdapter extends BaseAdapter {

    /**
     * Stored as the tag of the call image so the click handler knows whether to place a call or
     * cancel one.
     */
    public  enum CallButtonState {
        INIT,
        CALLING,
    }

	public DTCall call;
    public  GroupCallControlAdapter(DTCall c) {
    	this.call = c;
    }
       
    public class GroupCallItemHolder {
    	public TextView nameView;
    	public LinearLayout rightLayout;
    	public ImageView muteView;
    	public ImageView endView;
    	public LinearLayout callLayout;
    	public ImageView callImageView;
    	public TextView callTextView;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
         View v = convertView;
         GroupCallItemHolder holder;
         // Views and child lookups are created only for new rows; recycled rows get their holder
         // back from the view tag.
         if (convertView == null) {
			 LayoutInflater inflater = LayoutInflater.from(DTApplication.getInstance());
			 // With a null root, the layout params declared on the XML root are not applied.
			 v = inflater.inflate(R.layout.group_call_control_list_item, null);

             holder = new GroupCallItemHolder();
			 holder.nameView = (TextView) v.findViewById(R.id.groupcall_item_name);
			 holder.rightLayout = (LinearLayout) v.findViewById(R.id.group_call_control_right_layout);
			 holder.muteView = (ImageView) v.findViewById(R.id.group_call_control_mute);
			 holder.endView = (ImageView) v.findViewById(R.id.group_call_control_end);
			 holder.callLayout = (LinearLayout) v.findViewById(R.id.group_call_control_right_layout_call);
			 holder.callImageView = (ImageView) v.findViewById(R.id.group_call_control_call_img);
			 holder.callTextView = (TextView) v.findViewById(R.id.group_call_control_call_text);
			
			 v.setTag(holder);
         } else {
			 holder = (GroupCallItemHolder)v.getTag();
         }

         // The participant is fetched fresh by position, and it is final so that this row's click
         // listeners capture it.
         final CallParticipant participant = this.call.getParticipantCallback().getParticipant(position);
         String name = ToolsForMessage.GetNameForUserIdForCallActivity(participant.getParticipantId());
         if (name != null) {
        	 holder.nameView.setText(name);
         } else {
        	 holder.nameView.setText(R.string.unknown);
         }

		// Only INIT, CALLING, INCALL and BUSY are handled; any other state leaves the visibility
		// settings the row had from its previous use.
		if (participant.getState() == CallParticipant.CallParticipantState.INIT) {
			holder.rightLayout.setVisibility(View.GONE);
			holder.callLayout.setVisibility(View.VISIBLE);
			holder.callImageView.setTag(CallButtonState.INIT);
			holder.callImageView.setVisibility(View.VISIBLE);
			holder.callTextView.setVisibility(View.GONE);
		} else if (participant.getState() == CallParticipant.CallParticipantState.CALLING) {
			holder.rightLayout.setVisibility(View.GONE);
			holder.callLayout.setVisibility(View.VISIBLE);
			holder.callImageView.setTag(CallButtonState.CALLING);
			holder.callImageView.setVisibility(View.GONE);
			holder.callTextView.setText(R.string.call_calling);
			holder.callTextView.setVisibility(View.VISIBLE);
		} else if (participant.getState() == CallParticipant.CallParticipantState.INCALL) {
			// In the INCALL state the mute and end controls replace the call area, and the mute
			// icon follows the call's current mute flag for this participant.
			boolean isMuted = call.isUserMuted(participant.getParticipantId());
			if (isMuted) {
				holder.rightLayout.setVisibility(View.VISIBLE);
				holder.callLayout.setVisibility(View.GONE);
				holder.muteView.setImageResource(R.drawable.icon_mute_normal);
			} else {
				holder.rightLayout.setVisibility(View.VISIBLE);
				holder.callLayout.setVisibility(View.GONE);
				holder.muteView.setImageResource(R.drawable.icon_sound_normal);
			}
		} else if (participant.getState() == CallParticipant.CallParticipantState.BUSY) {
			holder.rightLayout.setVisibility(View.GONE);
			holder.callLayout.setVisibility(View.VISIBLE);
			holder.callImageView.setVisibility(View.GONE);
			holder.callTextView.setText(R.string.call_busy);
			holder.callTextView.setVisibility(View.VISIBLE);
		}
         

         // Listeners are replaced on every bind so that a recycled row acts on its current
         // participant.
         holder.muteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSpeaker(participant);				
			}
        	 
         });
         
         holder.endView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				endCall(participant);				
			}
        	 
         });
         
         holder.callImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				handleCallButtonClick(participant, v);
			}
        	 
         });
         
         
         return v;
     }
   
    /**
     * A muted participant is unmuted only while fewer than 8 speakers are active; with 8 active a
     * toast appears and nothing changes. Muting is unconditional. The list is not refreshed here.
     */
    public final void toggleSpeaker(CallParticipant participant) {
    	if (call.isUserMuted(participant.getParticipantId())) {
    		// Unmute the participant, check the limit
    		int activeSpeakerCount = call.getActiveSpeakerCount();
    		if (activeSpeakerCount >= 8) {
    			// Reached the limit of active speakers
    			Toast.makeText(DTApplication.getInstance(), R.string.call_promote_speaker_failed, Toast.LENGTH_LONG).show();
    			return;
    		}
    		call.unmuteUser(participant.getParticipantId());
    	} else {
    		call.muteUser(participant.getParticipantId());
    	}
    }
     
    public final void handleCallButtonClick(CallParticipant participant, View v) {
		// Reads the state that getView stored on the image.
		CallButtonState buttonState = (CallButtonState) v.getTag();

		switch (buttonState) {
			case INIT:
				// Only participants found in the contact cache are called; otherwise nothing
				// happens and the tag stays INIT.
				if (ContactUtil.getContactFromCache(participant.getParticipantId()) != null) {
					this.call.callUser(participant.getParticipantId());
					// The tag changes at once so that a second tap cancels even before the list
					// redraws.
					v.setTag(CallButtonState.CALLING);
				}
				break;
			case CALLING:
				this.call.handleUserCanceled(participant.getParticipantId());
				v.setTag(CallButtonState.INIT);
				break;
			default:
				break;
		}
		// Redraws in every case; getView then sets the tag again from the participant's real
		// state.
		notifyDataSetChanged();
     }
    
    public final void endCall(CallParticipant participant) {
    	// Passes only the participant id to the call; no local state changes and the list is not
    	// refreshed here.
    	this.call.sendCallSignal8(participant.getParticipantId());
     }

	@Override
	public int getCount() {
		return this.call.getParticipantCallback().getParticipantCount();
	}

	@Override
	public Object getItem(int position) {
		return this.call.getParticipantCallback().getParticipant(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids shift whenever the participant list changes.
		return position;
	}

}
