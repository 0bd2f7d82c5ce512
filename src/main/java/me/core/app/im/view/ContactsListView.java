/*
 * Shows a pickable list of contacts and groups under a search-and-pick bar, and keeps the bar's
 * chips in step with the list adapter's selection. loadContactsList chooses one of two loaders.
 * Each builds the group rows on a background thread, then on the main thread appends the
 * non-excluded contacts after the groups and installs the adapter and the index side bar. Typed
 * text starts a one-at-a-time background search whose results swap a search adapter into the same
 * ListView; clearing the text swaps the full adapter back. Most chip keys end in ":position", the
 * row in the full list, so deleting a chip can deselect that row.
 */
package me.core.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.group.GroupServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.callhistory.db.ContactDbManager;
import app.callhistory.db.FavoriteManager;
import me.core.app.im.adapter.BaseContactAdapter;
import me.core.app.im.adapter.ComposeAllAdapter;
import me.core.app.im.adapter.ContactAndGroupAdapter;
import me.core.app.im.adapter.ElraniaUserListAdapter;
import me.core.app.im.datatype.ContactAndGroupModel;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.FreeTrialPeriodGuidePaymentManager;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.PhoneNumberUtils;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.contactpicker.ContactPickerView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class ContactsListView extends FrameLayout {

	/**
	 * Index letters taken from the loaded adapter; set only when the list has at least 15 rows.
	 */
	private String[] sideBarCatalogs;
	
	private ContactPickerView pickerView;

	private TextView inputToTextView;
	
	private ListView listView;

	private NewContactsSideBar sideBar;
	
	private View noResultView;
	
	private Toast tipToast;

	//search task
	private ContactSearchTask searchTask;
	/**
	 * Holds only the newest text typed while searchTask runs, so fast typing collapses into one
	 * follow-up search.
	 */
	private ContactSearchTask pendingSearchTask; //current Task in waiting list

	//contacts list
	private BaseContactAdapter selectedAdapter;
	private ComposeAllAdapter searchAdapter;

	/**
	 * Contacts with favorites first, minus any excluded ones; the search source and the list that
	 * typed numbers are matched against.
	 */
	private ArrayList<ContactListItemModel> allContacts;

	private boolean contactsLoaded = false;

	/**
	 * Updated by onSizeChanged; while true the side bar stays invisible even when enabled.
	 */
	private boolean keyboardShown;
	/**
	 * True only when setSideBar found enough rows and index entries to show the side bar.
	 */
	private boolean sideBarEnabled;
	private boolean fromSmsView;
	//1: groups of type 8 are added to the contact list; 2: the SMS list shows only groups of type 7
	private int groupShowFlag = 1;

	/**
	 * Contacts equal to an entry here are dropped from allContacts while the list loads, so set it
	 * before loadContactsList.
	 */
	private ArrayList<ContactListItemModel> excludeList;
	
	/**
	 * 1 for the app-user list, 2 for the SMS list; also picks the search adapter's mode.
	 */
	private int contactType;
	
	private String lastInputText = "";
	
	private boolean showSelectTip = false;
	
	/**
	 * Count of group rows placed before the contacts; added to a contact's index in allContacts to
	 * get its row in the full list.
	 */
	private int groupItemCount;

	public ContactsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflates into this FrameLayout, so every findViewById below searches the inflated
		// layout.
		LayoutInflater.from(context).inflate(R.layout.layout_contacts_list, this);

		pickerView = (ContactPickerView) findViewById(R.id.view_contact_picker);
		listView = (ListView)findViewById(R.id.listview);
		sideBar = (NewContactsSideBar)findViewById(R.id.v_sidebar);
		// Hidden until setSideBar decides the loaded list is long enough.
		sideBar.setVisibility(View.GONE);
		noResultView = findViewById(R.id.tv_no_result);
		inputToTextView = (TextView) findViewById(R.id.contact_pick_input_to_tv);
		sideBar.setOnTouchingLetterChangedListener(sideBarListener);
		listView.setOnItemClickListener(itemClickListener);
		pickerView.setPickerTextWatcher(pickerTextListener);
		pickerView.setOnContactDelListener(contactDelListener);
		pickerView.setOnContactAddListener(contactAddListener);
	}

	/**
	 * Builds the SMS picker list: group rows first, then contacts with a phone number, with
	 * favorites first.
	 */
	private void loadSMSList() {
		ArrayList<GroupModel> sourceGroups = new ArrayList<GroupModel>();
		// Copied on the calling thread so the background loop works on a snapshot of the group
		// list.
		sourceGroups.addAll(GroupServiceManager.getInstance().getGroupListInContactList());

		DTBackgroundThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ContactListItemModel> allPhoneFriends = new ArrayList<ContactListItemModel>();
				final ArrayList<ContactListItemModel> phoneFriends = ContactDataManager.getInstance().getContactsWithPhone();

				// Fills allPhoneFriends from phoneFriends with favorites first; allPhoneFriends
				// becomes allContacts on the main thread.
				FavoriteManager.getInstance().groupFavoritesFirst(phoneFriends, allPhoneFriends);

				groupItemCount = 0;
				final ArrayList<ContactAndGroupModel> allContactsList = new ArrayList<ContactAndGroupModel>();
				if (sourceGroups != null && !sourceGroups.isEmpty()) {
					final ArrayList<ContactAndGroupModel> otherGroup = new ArrayList<ContactAndGroupModel>();
					final ArrayList<ContactAndGroupModel> familyGroup = new ArrayList<ContactAndGroupModel>();
					for (GroupModel group : sourceGroups) {
						// Type 8 groups never appear in this list, whatever the flag.
						if(group.getGroupType() == 8) {
							continue;
						}

						// With flag 2 only type 7 groups are listed, in source order, and each one
						// counts toward groupItemCount.
						if (groupShowFlag == 2) {
							if (group.getGroupType() == 7) {
								ContactAndGroupModel groupModel = new ContactAndGroupModel();
								groupModel.groupModel = group;
								allContactsList.add(groupModel);
								groupItemCount++;
							}
							continue;
						}

						ContactAndGroupModel groupModel = new ContactAndGroupModel();
						groupModel.groupModel = group;
						
						// Otherwise type 7 groups go before type 9 groups. groupItemCount rises
						// for every group that gets this far, whatever its type.
						if (group.getGroupType() == 7) {
							familyGroup.add(groupModel);
						} else if(group.getGroupType() == 9){
							otherGroup.add(groupModel);
						}
						
						// add group model
						groupItemCount++;
					}

					// add contact models
					if(!familyGroup.isEmpty()){
						allContactsList.addAll(familyGroup);
					}
					if(!otherGroup.isEmpty()){
						allContactsList.addAll(otherGroup);
					}
				}

				// The exclusion pass and the adapter setup run on the main thread because they
				// assign the shared fields and touch views.
				DTApplication.getInstance().executeInMainthread(new Runnable() {
					@Override
					public void run() {
						allContacts = allPhoneFriends;
						if(allContacts != null && !allContacts.isEmpty()){
							Iterator<ContactListItemModel> it = allContacts.iterator();
							while (it.hasNext()) {
								ContactListItemModel contact = it.next();
								// remove Excluded contacts
								ArrayList<ContactListItemModel> excluded = excludeList;
								// A matching contact is removed from allContacts as well as left
								// out of the rows, so searches and typed-number matches skip it
								// too.
								if (excluded != null && !excluded.isEmpty() && excludeList.contains(contact)) {
									it.remove();
								} else {
									// add contact model
									ContactAndGroupModel contactModel = new ContactAndGroupModel();
									contactModel.contactModel = contact;
									allContactsList.add(contactModel);
								}
							}
						}

						selectedAdapter = new ContactAndGroupAdapter(getContext(), allContactsList);
						selectedAdapter.setSideBar(sideBar);
						listView.setAdapter(selectedAdapter);
						listView.setOnScrollListener(selectedAdapter);

						// Marks the list as ready for hasContactsLoaded; setSideBar needs
						// selectedAdapter, which is set just above.
						contactsLoaded = true;
						setSideBar();
					}
				});
			}
		});
	}
	
	/**
	 * Builds the app-user list: groups first, then all contacts with favorites first. Unlike
	 * loadSMSList, it reads the contacts and partitions them on the calling thread.
	 */
	private void loadElraniaList() {
		allContacts = new ArrayList<ContactListItemModel>();
		
		final ArrayList<ContactListItemModel> phoneFriends = ContactDataManager.getInstance().getAllContacts();
		
		FavoriteManager.getInstance().partitionFavoritesFirst(phoneFriends, allContacts);
		
		final ArrayList<GroupModel> group = new ArrayList<GroupModel>();
		// A null result just leaves the group list empty.
		ArrayList<GroupModel> groups = ContactDataManager.getInstance().getGroups();
		if (groups != null) {
			group.addAll(groups);
		}
		DTBackgroundThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// With the default flag 1, type 8 groups from the contact-list groups are appended
				// after the regular groups.
				if (groupShowFlag == 1) {
					ArrayList<GroupModel> contactGroup = new ArrayList<GroupModel>(GroupServiceManager.getInstance().getGroupListInContactList());
					for (GroupModel groupModel : contactGroup) {
						if(groupModel.getGroupType() == 8) {
							group.add(groupModel);
						}
					}
				}
				
				// Every group becomes a row here, so row groupItemCount is the first contact.
				groupItemCount = (group != null) ? group.size() : 0;
				final ArrayList<ContactAndGroupModel> allContactsList = new ArrayList<ContactAndGroupModel>();
				if (group != null && !group.isEmpty()) {
					for(GroupModel model : group) {
						ContactAndGroupModel groupModel = new ContactAndGroupModel();
						groupModel.groupModel = model;
						allContactsList.add(groupModel);
					}
				}
				
				DTApplication.getInstance().executeInMainthread(new Runnable() {
					@Override
					public void run() {
						// add contact models
						if (allContacts != null && !allContacts.isEmpty()) {
							Iterator<ContactListItemModel> it = allContacts.iterator();
							while (it.hasNext()) {
								ContactListItemModel contact = it.next();
								// remove Excluded contacts
								ArrayList<ContactListItemModel> excluded = excludeList;
								if(excluded != null && !excluded.isEmpty()) {
									// Removing the excluded contact from allContacts keeps contact
									// indexes in allContacts in line with their rows after the
									// groups.
									if (excludeList.contains(contact)) {
										it.remove();
										continue;
									}
								}
								
								// add contact model
								ContactAndGroupModel contactModel = new ContactAndGroupModel();
								contactModel.contactModel = contact;
								allContactsList.add(contactModel);
							}
						}
						
						// Uses the same scroll and side bar wiring as the SMS list, only with a
						// different adapter.
						selectedAdapter = new ElraniaUserListAdapter(getContext(), allContactsList);
						selectedAdapter.setSideBar(sideBar);
						listView.setAdapter(selectedAdapter);
						listView.setOnScrollListener(selectedAdapter);
						
						contactsLoaded = true;
						setSideBar();
					}
				});
			}
		});
	}
	
	/**
	 * Jumps the list to the touched index entry. The entry matched by this escape has no section,
	 * so it jumps to row groupItemCount, the first contact after the group rows.
	 */
	private NewContactsSideBar.OnTouchingLetterChangedListener sideBarListener = new NewContactsSideBar.OnTouchingLetterChangedListener() {
		@Override
		public void onTouchingLetterChanged(String s) {
			if (selectedAdapter != null) {
				if (s.equals("\u2729")) {
					listView.setSelection(groupItemCount);
				} else {
					int position = selectedAdapter.getSectionPosition(s);
					// -1 means the adapter has no section for that letter, so the list does not
					// move.
					if (position != -1) {
						listView.setSelection(position);
					}
				}
			}
		}
	};
	
	/**
	 * Toggles the clicked row in whichever adapter is showing and mirrors the change as a chip in
	 * the picker.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			if (listView.getAdapter() == selectedAdapter) {
				// For a row the adapter reports as a section header, the chip is removed and the
				// row deselected, with the key built the same way as when it was added.
				if(selectedAdapter.isSectionHeader(position)){
					String text = selectedAdapter.getSectionHeader(position) + ":" + position;
					pickerView.removeContact(text);
					selectedAdapter.deselectItem(position);
				}else{
					// The check is given the selection count plus one for the row being added;
					// when it blocks, the method returns before the toast refresh.
					if (FreeTrialPeriodGuidePaymentManager.INSTANCE.blockGroupSmsSelect(selectedAdapter.getSectionCount() + 1))
						return;

					// Example: header "A" at row 8 gives the key "A:8"; contactDelListener later
					// parses the 8 to deselect this row.
					String text = selectedAdapter.getSectionHeader(position) + ":" + position;
					pickerView.addContact(text, selectedAdapter.getSectionSubtitle(position));
					selectedAdapter.selectItem(position);
				}

				selectedAdapter.notifyDataSetChanged();
			} else {
				
				// Search rows map back to full-list rows as groupItemCount + oldPosition, e.g. 3
				// groups and oldPosition 5 give row 8, so the chip key matches the one a click in
				// the full list would make.
				ContactListItemModel contactModel = (ContactListItemModel) searchAdapter.getItem(position);
				if (contactModel != null) {
					ContactAndGroupModel model = new ContactAndGroupModel();
					model.contactModel = contactModel;
					if (searchAdapter.isSelected(contactModel)) {
						pickerView.removeContact(selectedAdapter.getModelKey(model) + ":" + (groupItemCount + contactModel.oldPosition));
						selectedAdapter.removeSelected(model);
						searchAdapter.removeSelected(contactModel);
						searchAdapter.notifyDataSetChanged();
					} else {
						if (FreeTrialPeriodGuidePaymentManager.INSTANCE.blockGroupSmsSelect(selectedAdapter.getSectionCount() + 1))
							return;

						String key = selectedAdapter.getModelKey(model);
						pickerView.addContact(key + ":" + (groupItemCount + contactModel.oldPosition), selectedAdapter.getModelName(model));
						selectedAdapter.selectItem(groupItemCount + contactModel.oldPosition);
						// Picking a search result swaps the full list back in, with the new
						// selection shown.
						listView.setAdapter(selectedAdapter);
					}
				}
			}

			refreshToast();
		}

	};
	
	/**
	 * Each edit either restores the full list (empty text) or queues a search; only one search
	 * runs at a time.
	 */
	private ContactPickerView.PickerTextWatcher pickerTextListener = new ContactPickerView.PickerTextWatcher() {
		@Override
		public void onTextChanged(String text) {
			lastInputText = text;
			if (text == null || text.length() == 0) {
				// reset to origin search state
				searchTask = null;
				pendingSearchTask = null;
				listView.setAdapter(selectedAdapter);
				noResultView.setVisibility(View.GONE);
				
				if (!keyboardShown && sideBarEnabled) {
					sideBar.setVisibility(View.VISIBLE);
				}
				
			} else {
				// start search task
				sideBar.setVisibility(View.INVISIBLE);
				
				// Overwrites any older pending task, so only the latest text is searched next.
				pendingSearchTask = new ContactSearchTask(text, allContacts);
				
				// If a search is already running, the new task waits until that search hands over
				// on the main thread.
				if (searchTask == null) {
					searchTask = pendingSearchTask;
					pendingSearchTask = null;
					DTBackgroundThread.getInstance().post(searchTask);
				}
			}
		}
	};
	
	/**
	 * Keys ending in a row number deselect that row. A typed number that matched no contact has a
	 * key like "5551234:-1", whose -1 sends it to the loop that finds the entry by number and id.
	 */
	private ContactPickerView.OnContactDelListener contactDelListener = new ContactPickerView.OnContactDelListener() {
		@Override
		public void onContactDeleted(String key, String name) {
			int position = Integer.valueOf(key.split(":")[1]);
			if (position != -1) {
				selectedAdapter.deselectItem(position);
				selectedAdapter.notifyDataSetChanged();
			} else {
				ArrayList<ContactAndGroupModel> selectedList = selectedAdapter.getSelectedItems();
				for (int i = 0; i < selectedList.size(); i++) {
					ContactAndGroupModel model = selectedList.get(i);
					if (model.contactModel != null) {
						String keyStr = model.contactModel.getContactNum() + ":" + model.contactModel.getContactId();
						if (keyStr.equals(key)) {
							// Removes the entry from the list the adapter returned; no
							// notifyDataSetChanged follows on this path.
							selectedList.remove(i);
							return;
						}
					}
				}
			}
		}
	};
	
	private ContactPickerView.OnContactAddListener contactAddListener = new ContactPickerView.OnContactAddListener() {
		@Override
		public void onContactAdded(String text) {
			if (text != null && !text.isEmpty()) {
				handleTheInputContent(text);
			}
		}
	};
	
	/**
	 * Turns typed text into a contact, adds it to the selection unless an entry with the same id
	 * and number is already there, and always adds a chip.
	 */
	private void handleTheInputContent(String inputNumber) {
		if (inputNumber != null && !inputNumber.isEmpty() && selectedAdapter != null) {
			
			Map buildContactResult = buildContactModelFromInput(inputNumber);
			ContactListItemModel contactModel = (ContactListItemModel) buildContactResult.get("model");
			int position = ((Integer) buildContactResult.get("position")).intValue();
			
			// Id and number joined give the duplicate check key, e.g. id 12 with "5551234" gives
			// "125551234".
			String compareKey = String.valueOf(contactModel.getContactId());
			compareKey += contactModel.getContactNum();
			
			boolean bFound = false;
			ArrayList<ContactAndGroupModel> selectedList = selectedAdapter.getSelectedItems();
			
			// When the selection limit blocks the add, the keyboard is hidden and nothing is
			// added.
			if (FreeTrialPeriodGuidePaymentManager.INSTANCE.blockGroupSmsSelect(selectedList.size() + 1)) {
				ToolsForAll.hideSoftInputMethod(this);
				return;
			}
			
			for (ContactAndGroupModel selectedModel : selectedList) {
				if (selectedModel.contactModel != null) {
					String findNumber = String.valueOf(selectedModel.contactModel.getContactId());
					findNumber += selectedModel.contactModel.getContactNum();
					if (compareKey.equals(findNumber)) {
						bFound = true;
						break;
					}
				}
			}
			
			if (!bFound) {
				ContactAndGroupModel selectedModel = new ContactAndGroupModel();
				selectedModel.contactModel = contactModel;
				selectedAdapter.addSelected(selectedModel);
			}
			
			if (position != -1) {
				// A contact found in the list gets a key ending in its row, so deleting the chip
				// deselects that row.
				pickerView.addContact(contactModel.getContactNum() + contactModel.getContactId() + ":" + position, contactModel.getContactNameForUI());
			} else {
				// A contact not in the list gets "number:contactId"; built models have id -1,
				// which contactDelListener reads as "no row".
				pickerView.addContact(contactModel.getContactNum() + ":" + contactModel.getContactId(), contactModel.getContactNameForUI());
			}
		}
	}
	
	/**
	 * Returns a raw map: "model" holds a listed contact or a new one built from the input, and
	 * "position" holds its full-list row, or -1 when not listed.
	 */
	public Map buildContactModelFromInput(String inputNumber) {
		inputNumber = inputNumber.trim();
		TZLog.d("ContactsListView", "handleTheInputContent = " + inputNumber);
		
		inputNumber = PhoneNumberParser.getProcessedString(inputNumber);
		//remove the first '1' for mexico client
		String isMexiconNumber = PhoneNumberParser.isMexicoNumber(inputNumber);
		if (isMexiconNumber != null) {
			// After isMexicoNumber returns non-null, a "1" or "01" after the 52 prefix is removed,
			// e.g. "5215512345678" becomes "525512345678".
			if (inputNumber.startsWith("521")) {
				inputNumber = "52" + inputNumber.substring(3);
			} else if (inputNumber.startsWith("+521")) {
				inputNumber = "+52" + inputNumber.substring(4);
			} else if (inputNumber.startsWith("5201")) {
				inputNumber = "52" + inputNumber.substring(4);
			} else if (inputNumber.startsWith("+5201")) {
				inputNumber = "+52" + inputNumber.substring(5);
			}
		}
		
		boolean isInputStarWithPlusSign = false;
		String wholePhoneNumber = PhoneNumberParser.parserPhoneNumber(inputNumber);
		if (wholePhoneNumber != null) {
			// The flag is true only when the parser returns the input unchanged; then the new
			// model keeps its default user id.
			if (wholePhoneNumber.equals(inputNumber)) {
				isInputStarWithPlusSign = true;
			}
		}
		
		if (wholePhoneNumber == null) { //parser failed
			// If parsing fails, the processed input is used for the lookup.
			wholePhoneNumber = PhoneNumberParser.getProcessedString(inputNumber);
		}
		
		ContactListItemModel model = null;
		int position = -1;
		if (wholePhoneNumber != null) {
			Map isObjectExisted = getContactByPhoneNumberInMsgComposeList(wholePhoneNumber);
			if (isObjectExisted != null) {
				model = (ContactListItemModel) isObjectExisted.get("model");
				//the groups come before the contacts in the list
				position = ((Integer) isObjectExisted.get("position")).intValue() + groupItemCount;
			}
		}
		
		if (model == null) {
			model = new ContactListItemModel();
			// Id -1 marks a contact that is not in the list; the chip key and delete handling
			// depend on it.
			model.setContactId(-1);
			if(!isInputStarWithPlusSign){
				model.setUserId(-2);
			}

			if (wholePhoneNumber == null) {
				model.setContactName(inputNumber);
				model.setContactNum(inputNumber);
				model.setContactShowNumString(inputNumber);
			} else {
				model.setContactName(wholePhoneNumber);
				model.setContactNum(wholePhoneNumber);
				model.setContactShowNumString(inputNumber);
			}
		} else {
			TZLog.d("ContactsListView", "found model in compuse list by wholePhoneNumber = " + wholePhoneNumber);
		}
		
		Map resultMap = new HashMap();
		resultMap.put("model", model);
		resultMap.put("position", position);
		
		return resultMap;
	}
	
	/**
	 * Removes all chips, clears the selection and scrolls back to the top; when the list has not
	 * loaded, only the picker is reset.
	 */
	public void clear() {
		pickerView.clearContacts();
		pickerView.resetStatus();
		if (selectedAdapter != null) {
			selectedAdapter.clearSelected();
			selectedAdapter.notifyDataSetChanged();
			listView.setSelection(0);
		}
	}
	
	public String getLastInputText() {
		return lastInputText;
	}
	
	/**
	 * Returns null unless the last text is non-empty and looks like a phone number, so free text
	 * never becomes a contact.
	 */
	public ContactListItemModel getLastInputTextModel() {
		ContactListItemModel model = null;
		
		String inputNumber = getLastInputText();
		if (inputNumber == null || inputNumber.isEmpty()) {
			return model;
		}
		
		if (!PhoneNumberUtils.isStringLikePhone(inputNumber)) {
			return model;
		}
		
		Map buildResult = buildContactModelFromInput(inputNumber);
		if (buildResult != null) {
			model = (ContactListItemModel) buildResult.get("model");
			return model;
		}
		
		return model;
	}
	
	/**
	 * Linear scan for the first contact whose number equals the argument exactly; the returned
	 * position is its index in allContacts, without the group offset.
	 */
	private Map getContactByPhoneNumberInMsgComposeList(String phoneNumberOrContactID) {
		if (allContacts == null || allContacts.isEmpty()) {
			return null;
		}
		
		int index = 0;
		for (ContactListItemModel model : allContacts) {
			if (model.getContactNum().equals(phoneNumberOrContactID)) {
				Map curInfoDic = new HashMap();
				curInfoDic.put("model",  model);
				curInfoDic.put("position", index);
				return curInfoDic;
			}
			index++;
		}
		
		return null;
	}
	public void setIsFromSMSView(boolean fromSMSView){
		this.fromSmsView=fromSMSView;
		pickerView.setIsFromSMSView(fromSMSView);
	}
	
	public void setExcludeContactList(ArrayList<ContactListItemModel> contactList) {
		excludeList = contactList;
	}
	
	public void setSearchBarTextColor(int color){
		inputToTextView.setTextColor(color);
		pickerView.setHintColor(color);
	}
	
	public void setSearchBarHint(String hint){
		pickerView.setHint(hint);
	}
	
	public boolean hasContactsLoaded() {
		return contactsLoaded;
	}
	
	/**
	 * Type 1 turns off the picker's auto-add and type 2 turns it on. Any other type loads nothing,
	 * so hasContactsLoaded stays false.
	 */
	public void loadContactsList(int type) {
		contactType = type;
		switch (type) {
		case 1: {
			loadElraniaList();
			pickerView.setAutoAddEnable(false);
			break;
		}
		case 2: {
			loadSMSList();
			pickerView.setAutoAddEnable(true);
			break;
		}
		default: break;
		}
	}

	public void onFinished() {
		pickerView.onFinish();
	}

	
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Growth of more than 100 px in height is read as the keyboard closing; any other size
		// change is read as the keyboard open.
		int keyboardHeight = h - oldh;
		if (keyboardHeight > 100) {
			pickerView.resetStatus();
			keyboardShown = false;
			// The side bar comes back only when there is no search text, because a search hides
			// it.
			if ((lastInputText == null || lastInputText.isEmpty())) {
				if (sideBarEnabled) {
					sideBar.setVisibility(View.VISIBLE);
				}
			}
		} else {
			keyboardShown = true;
			sideBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Needs selectedAdapter to be set. The side bar is enabled only with at least 15 rows and at
	 * least 3 index entries; otherwise it is removed from layout.
	 */
	private void setSideBar() {
		// listener & state set for side bar
		if (selectedAdapter.getCount() >= 15) {
			sideBarCatalogs = DtUtil.getCatalogForSideBar(selectedAdapter);
			sideBar.setCatalogs(sideBarCatalogs);
			if (DtUtil.getIndexBarNumber(sideBarCatalogs) >= 3) {
				sideBar.setVisibility(View.VISIBLE);
				// Enabled but kept invisible while the keyboard is up, so onSizeChanged can show
				// it later.
				if (keyboardShown) {
					sideBar.setVisibility(View.INVISIBLE);
				}
				
				sideBarEnabled = true;
			} else {
				sideBar.setVisibility(View.GONE);
				sideBarEnabled = false;
			}
		} else {
			sideBar.setVisibility(View.GONE);
			sideBarEnabled = false;
		}
	}
	
	/**
	 * Does nothing unless setShowSelectTipEnable(true) was called. One toast is created and then
	 * reused, so its text updates in place.
	 */
	private void refreshToast() {
		if (!showSelectTip) {
			return;
		}
		
		if (tipToast == null) {
			tipToast = Toast.makeText(getContext(),
					getContext().getString(R.string.contact_selected_tip, selectedAdapter.getSectionCount()), Toast.LENGTH_SHORT);
			tipToast.show();
		}else{
			tipToast.setText(getContext().getString(R.string.contact_selected_tip, selectedAdapter.getSectionCount()));
			tipToast.show();
		}
	}
	
	public void setShowSelectTipEnable(boolean enable) {
		showSelectTip = enable;
	}
	
	public void setGroupShowFlag(int flag) {
		groupShowFlag = flag;
	}
	
	public ArrayList<ContactAndGroupModel> getSelectedList() {
		if (selectedAdapter != null) {
			return selectedAdapter.getSelectedItems();
		}
		
		return null;
	}

	/**
	 * Matches keyword against a snapshot list off the main thread, then publishes results on the
	 * main thread and starts the pending task, if any.
	 */
	private class ContactSearchTask implements Runnable {
		private String keyword;
		private ArrayList<ContactListItemModel> sourceContacts;
		private ArrayList<ContactListItemModel> searchResults;
		private ArrayList<ContactListItemModel> matchedContacts;

		public ContactSearchTask(String keyword, ArrayList<ContactListItemModel> sources) {
			this.keyword = keyword;
			sourceContacts = sources;
		}

		@Override
		public void run() {
			// Before the list has loaded there is nothing to show, so the running-task slot is
			// freed, and only if it still holds this task.
			if (selectedAdapter == null) {
				DTApplication.getInstance().executeInMainthread(new Runnable() {
					@Override
					public void run() {
						if (searchTask == ContactSearchTask.this) {
							searchTask = null;
						}
					}
				});
				return;
			}

			searchResults = ContactDbManager.getMatchedContactList(sourceContacts, keyword);

			DTApplication.getInstance().executeInMainthread(new Runnable() {
				@Override
				public void run() {
					// The result is used only if this task still owns the slot; a cleared or
					// replaced search leaves it unused.
					if (keyword != null && !keyword.isEmpty() && searchTask == ContactSearchTask.this) {
						ArrayList<ContactAndGroupModel> selectedItems = selectedAdapter.getSelectedItems();
						if (selectedItems != null && !selectedItems.isEmpty()) {
							matchedContacts = new ArrayList<ContactListItemModel>();
							// Only contact entries are passed to the search adapter, so chosen
							// groups are never marked in search results.
							for (ContactAndGroupModel model : selectedItems) {
								if (model.contactModel != null) {
									matchedContacts.add(model.contactModel);
								}
							}
						}

						if (searchAdapter == null) {
							// Created once, on the first result, and reused for later searches.
							int type = contactType == 1 ? 1 : 2;
							searchAdapter = new ComposeAllAdapter(getContext(), type);
						}

						getOuterView().searchAdapter.setContacts(searchResults);

						getOuterView().searchAdapter.setSelectedContacts(matchedContacts);
						listView.setAdapter(searchAdapter);

						if (searchResults == null || searchResults.isEmpty()) noResultView.setVisibility(View.VISIBLE);
						else noResultView.setVisibility(View.GONE);

						// Starts the latest queued text, or frees the slot so the next keystroke
						// starts at once.
						if (pendingSearchTask != null) {
							searchTask = pendingSearchTask;
							pendingSearchTask = null;
							DTBackgroundThread.getInstance().post(searchTask);
						} else {
							searchTask = null;
						}
					}
				}

			});
		}

		final ContactsListView getOuterView() {
			return ContactsListView.this;
		}

	}

}
