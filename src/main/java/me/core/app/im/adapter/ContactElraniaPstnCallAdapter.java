/*
 * Lists call-history records with favourite contacts first and other known contacts after. reload
 * copies the records from CallHistoryManager and sorts them; the constructor runs it once, and
 * reload itself does not call notifyDataSetChanged. Each row resolves its contact by number, or by
 * user id when the call type is 0, and that contact drives the avatar, name, favourite star, and
 * the call and message buttons. Row clicks route through openFavoriteRecord, and button clicks
 * through onFavoriteCallClick and onFavoriteMsgClick, which send a tracker event and then act.
 */
package me.core.app.im.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.stats.GaTracker;
import app.callhistory.CallHistoryManager;
import app.callhistory.HistoryItem;
import app.callhistory.db.CallHistoryDbUtil;
import app.callhistory.db.FavoriteManager;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForSMS;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class ContactElraniaPstnCallAdapter extends BaseAdapter {
	public MainElrania activity;
	/**
	 * Owned by the adapter; after reload it holds only the records that sortRecordsByFavorite
	 * keeps.
	 */
	public ArrayList<CallRecord> records = new ArrayList<CallRecord>();
	public static String TAG = "ContactElraniaPstnCallAdapter";

	public ContactElraniaPstnCallAdapter(MainElrania activity) {
		this.activity = activity;
		reload();
	}
	
	public void reload() {
		// Clearing first makes repeated calls replace the list rather than append to it.
		records.clear();
		records.addAll(CallHistoryManager.getInstance().getCallRecordList());
        sortRecordsByFavorite();
	}

    // favorites first, then other known contacts; records without a known user or contact are dropped
    public final void sortRecordsByFavorite() {
        final ArrayList<CallRecord> favoriteContactRecords = new ArrayList<CallRecord>();
        final ArrayList<CallRecord> nonfavoriteContactRecords = new ArrayList<CallRecord>();
        // Relative order from the history list is kept inside each group, since records are
        // appended in iteration order.
        for (CallRecord record : records) {
            String rawNum = null;
            if (record != null) {
                rawNum = record.getCallId();
            }
            // Records that are null or lack a call id are logged and dropped.
            if (rawNum == null || "".equals(rawNum)) {
                TZLog.e(TAG, "sortRecordDataByFavorite rawNum = " + rawNum);
                continue;
            }

            long userId = 0;
            long contactId = 0;

            ContactListItemModel cModel = ContactDataManager.getInstance().findContactByNumber(rawNum);

            // Type 0 non-group calls carry a numeric user id as the call id, and Long.parseLong
            // throws NumberFormatException if it is not numeric. The id is kept only when a
            // contact exists for that user, otherwise it becomes 0.
            if (record.getCallType() == 0 && !record.isGroupCall()) {
                userId = Long.parseLong(rawNum);
                ContactListItemModel ucModel = ContactDataManager.getInstance().getContactByUserId(userId);
                if (ucModel != null) {
                    userId = ucModel.getUserId();
                } else {
                    userId = 0;
                }
            }

            if (cModel != null) {
                contactId = cModel.getContactId();
            }

            // Example: a type 0 record whose user has a non-favourite contact and whose number
            // matches no contact gives userId > 0 and contactId 0, so it joins the non-favourite
            // group; a record of another type matching no contact has both ids 0 and is dropped.
            if (FavoriteManager.getInstance().isDtFavorite(userId) || FavoriteManager.getInstance().isLocalFavorite(contactId)) {
                favoriteContactRecords.add(record);
            } else if( userId > 0 || contactId > 0) {
                nonfavoriteContactRecords.add(record);
            }
        }

        // Rebuilt in place so getCount and getView read the sorted list.
        records.clear();
        records.addAll(favoriteContactRecords);
        records.addAll(nonfavoriteContactRecords);

        favoriteContactRecords.clear();
        nonfavoriteContactRecords.clear();
    }
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PstnCallViewHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.contacts_elrania_pstncall_list_item, null);
		    holder = new PstnCallViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.callLayout = convertView.findViewById(R.id.fl_call_layout);
			holder.callIcon = (ImageView) convertView.findViewById(R.id.iv_call);
			holder.msgIcon = (ImageView) convertView.findViewById(R.id.iv_msg);
			holder.msgLayout = convertView.findViewById(R.id.fl_msg_layout);
            convertView.setTag(holder);
		} else {
			holder = (PstnCallViewHolder) convertView.getTag();
		}
		
		final CallRecord record = records.get(position);
		String number = record.getCallId();
        ContactListItemModel contactItem = ContactDataManager.getInstance().findContactByNumber(number);
        
        // For type 0 the user-id lookup replaces the number lookup even when it returns null.
        if (record.getCallType() == 0) {
            contactItem = ContactDataManager.getInstance().getContactByUserId(Long.parseLong(number));
        }
		
		if (contactItem != null) {
            HeadImgMgr.getInstance().displayContactHead(contactItem.getContactId(), contactItem.getUserId(), contactItem.getSocialID(), contactItem.getPhotoUrl(), holder.photo);
		} else {
			// Without a contact the number is tried as a user id for the avatar; a non-numeric
			// number leaves it at 0.
			long userId = 0;
			try {
				userId = Long.parseLong(number);
			} catch (NumberFormatException e) {
			}

            HeadImgMgr.getInstance().displayHeadById(userId, HeadImgMgr.HeaderType.Elrania, holder.photo);
		}
		

		final ContactListItemModel finalContact = contactItem;

		// The formatted number is the fallback name when there is no contact or its display name
		// is empty.
		String nameForShow = DtUtil.getFormatedPhoneNumber(number);
		
		if (finalContact != null) {
			String name = finalContact.getDisplayName();

			if (name == null || "".equals(name)) {
				holder.nameText.setText(nameForShow);
			} else {
				holder.nameText.setText(name);
			}

			if (FavoriteManager.getInstance().isDtFavorite(finalContact.getUserId()) || 
					FavoriteManager.getInstance().isLocalFavorite(finalContact.getContactId())) {
				// setCompoundDrawables uses the drawable's bounds, so they are set to its
				// intrinsic size first; the else branch clears a star left by a recycled row.
				Drawable drawable= activity.getResources().getDrawable(R.drawable.profile_fav_icon);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				holder.nameText.setCompoundDrawables( null, null, drawable, null);
			} else {
				holder.nameText.setCompoundDrawables( null, null, null, null);
			}

			// Reset to visible for recycled rows, then hidden when the description is empty, as
			// for call types outside 0 to 4.
			holder.descText.setVisibility(View.VISIBLE);

			if (getRecordDescription(record).isEmpty()) {
				holder.descText.setVisibility(View.GONE);
			} else {
				holder.descText.setText(getRecordDescription(record));
			}
		} else {
			holder.nameText.setText(nameForShow);
			holder.descText.setVisibility(View.GONE);
		}

        // Buttons are shown by default and hidden only for non-type-0 records whose contact is
        // missing or has no phone numbers.
        holder.callLayout.setVisibility(View.VISIBLE);
        holder.msgLayout.setVisibility(View.VISIBLE);

       if(record.getCallType() != 0 &&
               (contactItem == null || (contactItem.getPhoneNumberArray() == null || contactItem.getPhoneNumberArray().isEmpty()))) {
			holder.callLayout.setVisibility(View.GONE);
			holder.msgLayout.setVisibility(View.GONE);
		}

		// Listeners are replaced on every bind so they capture this row's record and contact; the
		// call and message handlers ignore clicks when the contact is null.
		holder.callLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFavoriteCallClick(finalContact, record);
			}
		});

		holder.msgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFavoriteMsgClick(finalContact, record);
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRecordClick(ContactElraniaPstnCallAdapter.this, record);
			}
		});

		return convertView;
	}

	
	public static void onRecordClick(ContactElraniaPstnCallAdapter adapter, CallRecord record) {
		adapter.openFavoriteRecord(record);
	}


	/**
	 * Type 0 gives the localized history-call label, types 1 to 4 give the formatted call id, and
	 * any other type gives an empty string, which getView treats as no description.
	 */
	public final String getRecordDescription(CallRecord record) {
		int callType = record.getCallType();
		String description = "";
		if (record.getCallType() == 0) {
	        description = activity.getString(R.string.history_call);
			return description;
		}
		
		if (callType == 4) {
			return DtUtil.getFormatedPrivatePhoneNumber(record.getCallId());
		} else if (callType == 1
				|| callType == 2
				|| callType == 3) {
            return DtUtil.getFormatedPrivatePhoneNumber(record.getCallId());
		}
		
		return description;
	}
	
	public class PstnCallViewHolder {
		public ImageView photo;
		
		public TextView nameText;
		
		public TextView descText;
		
		public View callLayout;
		
		public ImageView callIcon;
		
		public ImageView msgIcon;
		
		public View msgLayout;
	}
	
	/**
	 * Does nothing without both a contact and a record; type 0 goes to
	 * CallStarter.startFreeCallAfterCheck with the contact's user id, other types to
	 * CallActionHelper.callContact.
	 */
	public void onFavoriteCallClick(ContactListItemModel contactItem, CallRecord record) {
		if (contactItem == null || record == null) {
			return;
		}
		GaTracker.getInstance().sendRoutedEvent("historyTabView", "clickFavoriteCall", null, 0L);
		if(record.getCallType() == 0) {
			CallStarter.startFreeCallAfterCheck(this.activity, contactItem.getUserId());
		} else {
            CallActionHelper.callContact(this.activity, contactItem);
		}
	}
	
	/**
	 * Looks the record up by its built key in the in-memory history items first; on a miss it
	 * queries the database for that call id between the start and end of the record's start day,
	 * and if both miss nothing opens.
	 */
	public final void openFavoriteRecord(CallRecord record) {
		GaTracker.getInstance().sendRoutedEvent("historyTabView", "clickFavoriteListItem", null, 0L);
		String key = CallHistoryManager.getInstance().buildItemKey(record);
		HistoryItem item = (HistoryItem) CallHistoryManager.getInstance().getHistoryItems().get(key);
		if (item != null) {
			CallHistoryManager.getInstance().openHistoryDetail(item, activity);
		} else {
			long start = CallHistoryDbUtil.getStartOfDay(record.getStartTime());
			long end = CallHistoryDbUtil.getEndOfDay(record.getStartTime());
			item = CallHistoryDbUtil.queryCallSummaryForCall(start, end, record.getCallId());
			if (item != null) {
				CallHistoryManager.getInstance().openHistoryDetail(item, activity);
			}
		}
	}
	
	/**
	 * Type 0 opens an in-app chat keyed by the user id as a string; other types open an SMS chat
	 * with the contact.
	 */
	public void onFavoriteMsgClick(ContactListItemModel contactItem, CallRecord callRecord) {
		if (contactItem == null || callRecord == null) {
			return;
		}

		GaTracker.getInstance().sendRoutedEvent("historyTabView", "clickFavoriteMsg", null, 0L);
		if(callRecord.getCallType() == 0) {
            ChatMgr.getInstance().changeViewToChat(contactItem.getUserId()+"", this.activity);
		} else {
			ToolsForSMS.startSMSChat(this.activity, contactItem);
		}
	}

}
