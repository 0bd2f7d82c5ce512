/*
 * Supplies a list view with conference-call participants, each a ConferenceCallContactModel copied
 * into the adapter's own contacts list. getView inflates or reuses a row and fills it with the
 * participant's avatar and a type-dependent identifier line. It also shows a remind button when
 * showRemind is on and the current user created the conference, and a notify-state label. That
 * label is driven by conference and by the notifications list set from outside, so setConference
 * must be called before rows are drawn with showRemind enabled. Section titles come from
 * FavoriteManager, and getPositionForSection scans them to serve the fast-scroll index.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.datatype.conference.Conference;
import me.core.app.im.datatype.conference.ConferenceCallContactModel;
import me.core.app.im.datatype.conference.ConferenceNotifycation;
import me.core.app.im.datatype.conference.ElraniaUser;
import me.core.app.im.datatype.conference.EmailUser;
import me.core.app.im.datatype.conference.PhoneUser;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import app.callhistory.db.FavoriteManager;

public class ConferenceCallContactAdapter extends BaseAdapter implements ContactSectionAdapter, SectionIndexer {
	/**
	 * Owned by the adapter; setContacts replaces its contents rather than the list object, so the
	 * same instance stays referenced.
	 */
	public ArrayList contacts = new ArrayList();
	public Context context;
	public boolean showRemind;
	public Conference conference;
	/**
	 * List of ConferenceNotifycation objects, stored by reference; while null or empty, no row is
	 * marked as read.
	 */
	public ArrayList notifications;
	
	public static class ConferenceViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView phoneNumber;
		public TextView remindButton;
		public TextView notifyState;
	}
	
	public ConferenceCallContactAdapter(Context context, ArrayList contacts) {
		this.context = context;
		this.setContacts(contacts);
	}
	
	public void setContacts(ArrayList contacts) {
        // The clear and the refill happen under the adapter's monitor, so other code locking this
        // adapter never sees the list half-replaced.
        synchronized (this) {
            this.contacts.clear();
            this.contacts.addAll(contacts);
        }
    }
	
	public void setConference(Conference conference) {
		this.conference = conference;
	}

	public void setShowRemind(boolean showRemind) {
		this.showRemind = showRemind;
	}
	
	public void setNotifications(ArrayList notifications) {
		this.notifications = notifications;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	@Override
	public String getSectionTitle(int position) {
		// The title for a row is computed by FavoriteManager from the whole list and the position,
		// so it can depend on neighbouring rows.
		return FavoriteManager.getInstance().getConferenceCatalog(contacts, position);
	}

	@Override
	public String getSectionTag(int position) {
		return null;
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getPositionForSection(int section) {
		// Linear scan returning the first row whose title starts with the section character,
		// compared by char code. Favorites titles and the "selected" header are skipped. For
		// titles ["Selected", "Anna", "Bob"] and section 'B', this returns 2; with no match it
		// returns -1.
		for (int i = 0, count = getCount(); i < count; ++i) {
			String p = getSectionTitle(i);
			if (FavoriteManager.isFavoritesCatalog(p))
				continue;
			
			if (p.equals(context.getString(R.string.conference_call_selected)))
				continue;

			if (p.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConferenceViewHolder holder;
		View retView = convertView;
		if (convertView == null) {
			retView = LayoutInflater.from(context).inflate(R.layout.conference_remind_item, null);
			holder = new ConferenceViewHolder();
			holder.photo = (ImageView)retView.findViewById(R.id.compose_all_item_photo);
			holder.name = (TextView)retView.findViewById(R.id.compose_all_item_name);
			holder.phoneNumber = (TextView)retView.findViewById(R.id.compose_all_item_phone_number);
			holder.remindButton = (TextView)retView.findViewById(R.id.compose_all_item_remind);
			holder.notifyState = (TextView)retView.findViewById(R.id.conference_call_notify_state);
			// The layout's default text and compound drawables are saved in the label's tag. A
			// recycled row that last showed "creator" or "read" can then be reset to them.
			holder.notifyState.setTag(new Object[]{holder.notifyState.getText(), holder.notifyState.getCompoundDrawables()});
			retView.setTag(holder);
		} else {
			holder = (ConferenceViewHolder) retView.getTag();
		}

		// Every entry in contacts must be a ConferenceCallContactModel, or this cast throws.
		final ConferenceCallContactModel contact = (ConferenceCallContactModel) contacts.get(position);
		// With neither a contact id nor a user id, the avatar is drawn locally from the contact
		// name. Otherwise it is looked up by ids, social id and photo URL.
		if(contact.getContactModel().getContactId() == 0 && contact.getContactModel().getUserId()==0){
			HeadImgMgr.getInstance().displayHeadFile(0L, HeadImgMgr.HeaderType.Local, holder.photo, contact.getContactModel().getContactName());
		}else{
			HeadImgMgr.getInstance().displayContactHead(contact.getContactModel().getContactId(), contact.getContactModel().getUserId(), contact.getContactModel().getSocialID(),
			contact.getContactModel().getPhotoUrl(), holder.photo);
		}

		
		if (showRemind) {
			// With showRemind on, conference must not be null here. The button appears only when
			// the logged-in user is the conference creator; any other case hides it so a recycled
			// row doesn't keep a stale button.
			if (this.conference.creatorId.equals(DtAppInfo.getInstance().getUserIdValue())) {
				holder.remindButton.setVisibility(View.VISIBLE);
				holder.remindButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The remind target depends on contact type: 1 becomes an ElraniaUser, 2 a
						// PhoneUser and 3 an EmailUser. Any other type leaves remindObject null
						// when it is handed to the dialog.
						Object remindObject = null;
						
						// elrania user
						if (contact.getType() == 1) {
							remindObject = new ElraniaUser();
							ElraniaUser du = (ElraniaUser)remindObject;
							du.userId = contact.getUserId();
							du.userName = contact.getUserName();
						} else if (contact.getType() == 2) {
							remindObject = new PhoneUser();
							PhoneUser pu = (PhoneUser)remindObject;
							pu.phoneNumber = contact.getPhoneNum();
							// The country code falls back in order: the contact's own code, then
							// one derived from the phone number, then the system country code as a
							// string.
							if (contact.getCountryCode() == null || contact.getCountryCode().isEmpty()) {
								String countryCode = DtUtil.getCountryCodeByPhoneNumber(contact.getPhoneNum());
								if (countryCode == null || countryCode.isEmpty()) {
									countryCode = String.valueOf(DTSystemContext.getCountryCode());
								}
								pu.countryCode = countryCode;
							} else {
								pu.countryCode = contact.getCountryCode();
							}
						} else if (contact.getType() == 3) {
							remindObject = new EmailUser();
							EmailUser eu = (EmailUser)remindObject;
							eu.email = contact.getEmail();
						}
						
						// Assumes the adapter's context is a DTActivity, since the dialog needs it
						// cast that way.
						DialogUtil.ShowConferenceRemindDialog((DTActivity)context, conference.conferenceId, false, remindObject);
					}
				});
			} else {
				holder.remindButton.setVisibility(View.GONE);
			}
		} else {
			holder.remindButton.setVisibility(View.GONE);
		}
		holder.name.setText(contact.getContactModel().getContactNameForUI());
		// The second line gets a type-specific prefix. For type 1 it shows the elrania id when
		// positive, else the user name. For types other than 1 to 3 the text is left untouched, so
		// a recycled row keeps its old value.
		if (contact.getType() == 1) {
			if(contact.getContactModel().getElraniaId()>0){
			holder.phoneNumber.setText(context.getString(R.string.conference_call_contact_list_elrania_id)+String.valueOf(contact.getContactModel().getElraniaId()));
			}else{
				holder.phoneNumber.setText(context.getString(R.string.conference_call_contact_list_elrania_name)+contact.getUserName());
			}
		} else if (contact.getType() == 2) {
			holder.phoneNumber.setText(context.getString(R.string.conference_call_contact_list_phone)+contact.getPhoneNum());
		} else if (contact.getType() == 3){
			holder.phoneNumber.setText(context.getString(R.string.conference_call_contact_list_email)+contact.getEmail());
		} 
		
		// The creator's own row, or every row when no conference is set, shows the "creator" label
		// with no icons. It returns early, skipping the read-state logic.
		if (conference == null || conference.creatorId.equals(contact.getUserId())) {      // creator
			holder.notifyState.setVisibility(View.VISIBLE);
			holder.notifyState.setText(context.getString(R.string.conference_call_creator));
			holder.notifyState.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			return retView;
		}
		
		// Only the creator sees read states. The saved defaults are restored first, so a recycled
		// row doesn't inherit a "read" mark from another participant.
		if (this.conference.creatorId.equals(DtAppInfo.getInstance().getUserIdValue())) {
			Object[] defaults = (Object[]) holder.notifyState.getTag();
			Drawable[] icons = (Drawable[]) defaults[1];
			holder.notifyState.setText((CharSequence) defaults[0]);
			holder.notifyState.setCompoundDrawablesWithIntrinsicBounds(icons[0], icons[1], icons[2], icons[3]);

			// The first matching notification wins. Types 1 and 3 match by user id and email
			// equality. Type 2 matches when the notification's number contains the contact's
			// number, so "8613800000000" matches a contact stored as "13800000000".
			if (notifications != null && notifications.size() > 0) {
				for (Object o : notifications) {
					ConferenceNotifycation notification = (ConferenceNotifycation)o;
					if (contact.getType() == 1 && contact.getUserId().equals(notification.userId)) {
						holder.notifyState.setText(context.getString(R.string.conference_notify_state_read));
						holder.notifyState.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_conference_notify_read), null, null, null);
						break;
					}
					
					if (contact.getType() == 3 && contact.getEmail().equals(notification.email)) {
						holder.notifyState.setText(context.getString(R.string.conference_notify_state_read));
						holder.notifyState.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_conference_notify_read), null, null, null);
						break;
					}
					
					if (contact.getType() == 2 && notification.phoneNum != null && notification.phoneNum.contains(contact.getPhoneNum())) {
						holder.notifyState.setText(context.getString(R.string.conference_notify_state_read));
						holder.notifyState.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_conference_notify_read), null, null, null);
						break;
					}
				}
			}
		} else {
			// Non-creators never see a notify state, so the label is hidden and its icons cleared.
			holder.notifyState.setVisibility(View.GONE);
			holder.notifyState.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		return retView;
	}

	@Override
	public void setSideBar(NewContactsSideBar sideBar) {
		
	}
}
