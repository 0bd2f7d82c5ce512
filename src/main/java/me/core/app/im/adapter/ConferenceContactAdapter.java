/*
 * Lists conference call candidates as one combined list: the selected contacts first, then every
 * contact. Each position-based method maps position p to selectedContacts[p] when p is below the
 * selected count, and otherwise to contacts[p - selected count]. Outside edit mode, rows show
 * section headers and a radio button for the selection state. In edit mode both are hidden, and
 * the conference creator gets a Remind button on each row. Selection matches contacts by type:
 * type 1 by user id, 2 by phone number, 3 by email. The adapter also updates the side bar while
 * scrolling and finds rows by first letter for the section index.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.datatype.conference.Conference;
import me.core.app.im.datatype.conference.ConferenceCallContactModel;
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

public class ConferenceContactAdapter extends BaseAdapter implements ContactSectionAdapter, SectionIndexer, AbsListView.OnScrollListener{

	/**
	 * The adapter's own list; setContacts copies into it, so the caller's list is not kept.
	 */
	public ArrayList<ConferenceCallContactModel> contacts;
	/**
	 * Shown above the contacts list, so its size offsets every position that falls in the contacts
	 * block.
	 */
	public ArrayList<ConferenceCallContactModel> selectedContacts;
	public Context context;
	public boolean editMode; //编辑模式，不可选择联系人
	/**
	 * getView reads creatorId and conferenceId from this in edit mode, so it must be set before
	 * the list draws in that mode.
	 */
	public Conference conference; //编辑模式参数传递
	/**
	 * Set through setSideBar; onScroll skips it while it is null or not shown.
	 */
	public NewContactsSideBar sideBar;

	public static class ConferenceContactHolder {
		public ImageView photo;
		public ImageView facebookBadge;
		public TextView nameView;
		public TextView phoneView;
		public RadioButton checkBox;
		public TextView headerView;
		public TextView remindButton;
	}

	public ConferenceContactAdapter(Context context, ArrayList<ConferenceCallContactModel> contacts) {
		super();
		// Both lists must exist before setContacts runs, because it clears and fills
		// this.contacts.
		this.contacts = new ArrayList<ConferenceCallContactModel>();
		selectedContacts = new ArrayList<ConferenceCallContactModel>();
		this.context = context;
		setContacts(contacts);
	}

	/**
	 * Static accessors that the anonymous Remind listener in getView uses to reach the adapter's
	 * context and conference.
	 */
	public static Context getContext(ConferenceContactAdapter adapter) {
		return adapter.context;
	}

	public static Conference getConference(ConferenceContactAdapter adapter) {
		return adapter.conference;
	}

	/**
	 * Copies under the adapter's lock, so later changes to the caller's list do not reach the
	 * adapter.
	 */
	public void setContacts(ArrayList<ConferenceCallContactModel> contacts) {
		synchronized(this) {
			this.contacts.clear();
			this.contacts.addAll(contacts);
		}
	}

	/**
	 * A null argument only empties the selection. A non-null one replaces it with a copy.
	 */
	public void setSelectedContacts(ArrayList<ConferenceCallContactModel> selectedContacts) {
		if (selectedContacts == null) {
			this.selectedContacts.clear();
			return;
		}
		synchronized(this) {
			this.selectedContacts.clear();
			this.selectedContacts.addAll(selectedContacts);
		}
	}
	
	public void selectContactAt(int position) {
		if (selectedContacts == null) {
			return;
		}
		// Converts a combined position into a contacts index. For example, with 2 selected,
		// position 5 gives contacts[3]. The position must be at or past the selected block, since
		// a smaller one gives a negative index and get throws.
		int index = position - selectedContacts.size();
		ConferenceCallContactModel contact = contacts.get(index);
		addSelected(contact);
	}
	
	public void addSelected(ConferenceCallContactModel contact) {
		// Appends without checking for duplicates, so the same contact can be in the selection
		// more than once.
		selectedContacts.add(contact);
	}

	public void clearSelected() {
		selectedContacts.clear();
	}

	public void toggleSelection(int position) {
		// Returns early when contacts is empty, even if some contacts are selected.
		if (contacts == null || contacts.isEmpty()) {
			return;
		}

		int index = position;
		
		ConferenceCallContactModel contact = null;
		if (index < selectedContacts.size()) {
			contact = selectedContacts.get(index);
		} else {
			contact = contacts.get(index - selectedContacts.size());
		}
		// The position is mapped as in getItem, and the contact is only removed, never added.
		// ArrayList.remove(Object) drops the first element that equals it, so the result depends
		// on ConferenceCallContactModel's equals.
		removeFromSelected(contact);
	}

	public void removeFromSelected(ConferenceCallContactModel contact) {
		if (selectedContacts == null || selectedContacts.isEmpty()) {
			return;
		}
		// Same removal as removeSelectedContact, but it skips the call when nothing is selected.
		selectedContacts.remove(contact);	
	}
		
	public void removeSelectedContact(ConferenceCallContactModel contactModel) {
		selectedContacts.remove(contactModel);
	}

	public int getSelectedCount() {
		if (selectedContacts != null) {
			return selectedContacts.size();
		}
		return 0;
	}
	
	/**
	 * Returns the adapter's own list, so changes the caller makes to it change what the adapter
	 * shows.
	 */
	public ArrayList<ConferenceCallContactModel> getSelectedContacts() {
		return selectedContacts;
	}

	public String getContactDisplayName(ConferenceCallContactModel contact) {
		// Prefers the non-empty display name and otherwise falls back to the UI contact name.
		String displayName = contact.getContactModel().getDisplayName();
		if (displayName != null && !displayName.isEmpty()) {
			return displayName;
		}
		return contact.getContactModel().getContactNameForUI();
	}
	
	public String getDisplayNameAt(int index) {
		String name = null;
		// Uses the combined-position mapping. It returns null when contacts is null or empty,
		// whatever is selected.
		if (contacts != null && !contacts.isEmpty()) {
			if (index < selectedContacts.size()) {
				ConferenceCallContactModel contact =  selectedContacts.get(index);
				name = getContactDisplayName(contact);
			} else {
				ConferenceCallContactModel contact = contacts.get(index - selectedContacts.size());
				name = getContactDisplayName(contact);
			}			
		}
		return name;
	}
	
	public boolean isSelectedContact(ConferenceCallContactModel contact) {
		if (selectedContacts == null || selectedContacts.isEmpty()) {
			return false;
		}

		// Only entries of the same type are compared, using that type's key. An entry whose key is
		// null, or whose type is not 1, 2 or 3, never matches.
		for (ConferenceCallContactModel selectedPerson : selectedContacts) {
			if (selectedPerson.getType() != contact.getType()) {
				continue;
			} else {
				if (selectedPerson.getType() == 1 && selectedPerson.getUserId() != null) {
					if (selectedPerson.getUserId().equals(contact.getUserId())) {
						return true;
					}
				} else if (selectedPerson.getType() == 2 && selectedPerson.getPhoneNum() != null) {
					if (selectedPerson.getPhoneNum().equals(contact.getPhoneNum())) {
						return true;
					}
				} else if (selectedPerson.getType() == 3 && selectedPerson.getEmail() != null) {
					if (selectedPerson.getEmail().equals(contact.getEmail())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isSelected(int position) {
		// When contacts is empty but some are selected, the check goes on, so rows in the selected
		// block can still be tested.
		if (contacts == null || (contacts.isEmpty() && (selectedContacts == null || selectedContacts.isEmpty()))) {
			return false;
		}

		ConferenceCallContactModel contact = null;

		// A position inside the selected block compares an entry with itself, so it is true
		// whenever that entry's key is not null.
		if (position < selectedContacts.size()) {
			contact = selectedContacts.get(position);
		} else {
			contact  = contacts.get(position - selectedContacts.size());
		}

		for (ConferenceCallContactModel selectedPerson : selectedContacts) {
			if (selectedPerson.getType() != contact.getType()) {
				continue;
			} else {
				if (selectedPerson.getType() == 1 && selectedPerson.getUserId() != null) {
					if (selectedPerson.getUserId().equals(contact.getUserId())) {
						return true;
					}
				} else if (selectedPerson.getType() == 2 && selectedPerson.getPhoneNum() != null) {
					if (selectedPerson.getPhoneNum().equals(contact.getPhoneNum())) {
						return true;
					}
				} else if (selectedPerson.getType() == 3 && selectedPerson.getEmail() != null) {
					if (selectedPerson.getEmail().equals(contact.getEmail())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public int getCount() {	
		// A contact that is both selected and in contacts is counted and shown twice.
		return contacts.size() + selectedContacts.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < selectedContacts.size()) {
			return selectedContacts.get(position);
		} else {
			return contacts.get(position - selectedContacts.size());
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConferenceContactHolder holder;
		View item;

		// The holder is built once per inflated row and found again through the tag when the row
		// is recycled.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			item = inflater.inflate(R.layout.conference_contact_list_item, null);

			holder = new ConferenceContactHolder();
			holder.photo = (ImageView) item.findViewById(R.id.compose_all_item_photo);
			holder.facebookBadge = (ImageView) item.findViewById(R.id.compose_all_item_photo_iv_fb);
			holder.nameView = (TextView) item.findViewById(R.id.compose_all_item_name);
			holder.phoneView = (TextView) item.findViewById(R.id.compose_all_item_phone_number);
			holder.checkBox = (RadioButton) item.findViewById(R.id.compose_sms_item_radio);
			holder.headerView = (TextView) item.findViewById(R.id.contact_header_text);
			holder.remindButton = (TextView) item.findViewById(R.id.compose_all_item_remind);

			item.setTag(holder);
		} else {
			item = convertView;
			holder = (ConferenceContactHolder) item.getTag();
		}
		ConferenceCallContactModel contact;
		if (position < selectedContacts.size()) {
			contact = selectedContacts.get(position);
		} else {
			contact = contacts.get(position - selectedContacts.size());
		}

		if (!editMode) {
			// A header shows at row 0 and wherever the title differs from the row above. For
			// example, titles Selected, Selected, A, A, B show headers at rows 0, 2 and 4.
			String header = getSectionTitle(position);
			if (position == 0) {
				holder.headerView.setVisibility(View.VISIBLE);
				holder.headerView.setText(header);
			} else if (header.equals(getSectionTitle(position - 1))) {
				holder.headerView.setVisibility(View.GONE);
			} else {
				holder.headerView.setVisibility(View.VISIBLE);
				holder.headerView.setText(header);
			}
		} else {
			holder.headerView.setVisibility(View.GONE);
		}

		// When both contact id and user id are 0, a local head image is drawn from the contact
		// name. Otherwise the contact head is looked up by ids, social id and photo URL.
		if ((contact.getContactModel().getContactId() == 0) && (contact.getContactModel().getUserId() == 0)) {
			HeadImgMgr.getInstance().displayHeadFile(0, HeadImgMgr.HeaderType.Local, holder.photo, contact.getContactModel().getContactName());
		} else {
			HeadImgMgr.getInstance().displayContactHead(contact.getContactModel().getContactId(), contact.getContactModel().getUserId(),
					contact.getContactModel().getSocialID(), contact.getContactModel().getPhotoUrl(), holder.photo);
		}

		// Rows with a social id above 0 show the Facebook badge.
		if (contact.getContactModel().getSocialID() > 0) {
			holder.facebookBadge.setVisibility(View.VISIBLE);
		} else {
			holder.facebookBadge.setVisibility(View.GONE);
		}

		if (editMode) {
			// Only the user whose id equals the conference's creatorId gets the Remind button.
			if (conference.creatorId.equals(DtAppInfo.getInstance().getUserIdValue())) { //会议组创建者，显示Remind按钮
				holder.remindButton.setVisibility(View.VISIBLE);

				holder.remindButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Builds the remind target from the contact type. For any other type the
						// target stays null and is passed on as null.
						Object contactRemindObj = null;
						if (contact.getType() == 1) {
							ElraniaUser dtUser = new ElraniaUser();
							dtUser.userId = contact.getUserId();
							dtUser.userName = contact.getUserName();
							contactRemindObj = dtUser;
						} else if (contact.getType() == 2) {
							PhoneUser phoneUser = new PhoneUser();
							phoneUser.phoneNumber = contact.getPhoneNum();
							// The country code comes from the contact if it has one. Otherwise it
							// is derived from the phone number, and if that fails the system
							// country code is used.
							if (contact.getCountryCode() != null && !contact.getCountryCode().isEmpty()) {
								phoneUser.countryCode = contact.getCountryCode();
							} else {
								String targetCountryCode = DtUtil.getCountryCodeByPhoneNumber(contact.getPhoneNum());
								String hostCountryCode = targetCountryCode;
								if (targetCountryCode == null || targetCountryCode.isEmpty()) {
									hostCountryCode = String.valueOf(DTSystemContext.getCountryCode());
								}
								phoneUser.countryCode = hostCountryCode;
							}
							contactRemindObj = phoneUser;
						} else if (contact.getType() == 3) {
							EmailUser emailUser = new EmailUser();
							emailUser.email = contact.getEmail();
							contactRemindObj = emailUser;
						}
						// The adapter's context is cast to DTActivity here, so in edit mode a
						// creator's list needs a DTActivity context.
						DialogUtil.ShowConferenceRemindDialog((DTActivity)getContext(ConferenceContactAdapter.this), getConference(ConferenceContactAdapter.this).conferenceId, false, contactRemindObj);
					}
				});
			} else {
				holder.remindButton.setVisibility(View.GONE);
			}
			holder.checkBox.setVisibility(View.GONE);
		} else {
			holder.remindButton.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
		}

		// The checked state is set on every bind because recycled rows keep the state of their
		// previous contact.
		if (isSelected(position)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		holder.nameView.setText(contact.getContactModel().getContactNameForUI());
		// The second line shows the id or user name for type 1, the phone number for type 2 and
		// the email for type 3. Other types leave the recycled text as it was.
		if (contact.getType() == 1) {
			if (contact.getContactModel().getElraniaId() > 0) {
				holder.phoneView.setText(context.getString(R.string.conference_call_contact_list_elrania_id) + String.valueOf(contact.getContactModel().getElraniaId()));
			} else {
				holder.phoneView.setText(context.getString(R.string.conference_call_contact_list_elrania_name) + contact.getUserName());
			}
		} else if (contact.getType() == 2) {
			holder.phoneView.setText(context.getString(R.string.conference_call_contact_list_phone) + contact.getPhoneNum());
		} else if (contact.getType() == 3) {
			holder.phoneView.setText(context.getString(R.string.conference_call_contact_list_email) + contact.getEmail());
		}

		return item;
	}

	@Override
	public String getSectionTitle(int position) {
		// Rows in the selected block share the selected title. Other rows take their catalog from
		// FavoriteManager, using the index within contacts.
		if (position < selectedContacts.size()) {
			return context.getString(R.string.conference_call_selected);
		} else {
			int index = position - selectedContacts.size();
			return FavoriteManager.getInstance().getConferenceCatalog(contacts, index);
		}
	}

	@Override
	public String getSectionTag(int position) {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		int count = getCount();
		// Scans rows in order and skips favorite catalogs and the selected title. It returns the
		// first row whose title starts with the section char, for example section 'B' matches the
		// title "B". It returns -1 if none does. Each title it checks must be non-empty, or charAt
		// throws.
		for(int i = 0; i < count; i++) {
			String tag = getSectionTitle(i);

			if (FavoriteManager.isFavoritesCatalog(tag)) {
				continue;
			}

			if (tag.equals(context.getString(R.string.conference_call_selected))) {
				continue;
			}

			char c = tag.charAt(0);
			if (c == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0, and getSections returns an empty array.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	@Override
	public void setSideBar(NewContactsSideBar sideBar) {
		this.sideBar = sideBar;	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//do nothing	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Shows the title of the first visible row on the side bar while it is visible.
		if (sideBar != null && sideBar.isShown()) {
			sideBar.showCatalog(getSectionTitle(firstVisibleItem));
		}
	}

	/**
	 * Returns an index within contacts only, not a combined position, so add the selected count to
	 * get the row. It matches with the same type and key rules as isSelectedContact and returns -1
	 * when nothing matches.
	 */
	public int indexOfContact(ConferenceCallContactModel contact) {
		for (int i = 0; i < contacts.size(); i++) {
			ConferenceCallContactModel selectedPerson = contacts.get(i);
			if (selectedPerson.getType() != contact.getType()) {
				continue;
			} else {
				if (selectedPerson.getType() == 1 && selectedPerson.getUserId() != null) {
					if (selectedPerson.getUserId().equals(contact.getUserId())) {
						return i;
					}
				} else if (selectedPerson.getType() == 2 && selectedPerson.getPhoneNum() != null) {
					if (selectedPerson.getPhoneNum().equals(contact.getPhoneNum())) {
						return i;
					}
				} else if (selectedPerson.getType() == 3 && selectedPerson.getEmail() != null) {
					if (selectedPerson.getEmail().equals(contact.getEmail())) {
						return i;
					}
				}
			}
		}

		return -1;
	}

}
