/*
 * Builds a contact picker from the user's friends, phone-book numbers and groups, and keeps one
 * shared selection in step with a chip-style picker and a list. loadData reads contacts on a
 * worker thread, sorts them and marks rows that match the imported selection, then hands the full
 * list to the adapter. After that, typing runs a SearchTask that swaps the adapter to search
 * results, and clearing the text restores the full list. Row taps, chip deletions, typed numbers
 * and the group screen's result all edit selectedContacts, and the picker chips are redrawn from
 * it. The host context must be a DTActivity, because it is cast for dialogs and for
 * startActivityForResult.
 */
package me.core.app.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import me.core.app.im.activity.AppWallContactsSelectActivity;
import me.core.app.im.activity.AppWallGroupSelectActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.adapter.AppWallContactsAdapter;
import me.core.app.im.datatype.AppWallContactsModel;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.PingYinUtil;
import me.core.app.im.util.ToolsForListView;
import me.core.app.im.view.contactpicker.ContactPickerView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import app.callhistory.db.ContactDbManager;

/**
 * The group row starts AppWallGroupSelectActivity with request code 4096, and onActivityResult
 * handles its answer for that code.
 */
public class AppWallContactsListView extends FrameLayout implements
		AppWallContactsSelectActivity.ActivityResultListener {

	/**
	 * Set to true only in loadData's onPostExecute. Until then, text changes are recorded but
	 * start no search.
	 */
	private boolean dataLoaded = false;
	/**
	 * Holds the group entry at index 0, then sorted friend rows, then sorted phone-number rows.
	 * Row clicks and side-bar jumps index into this order.
	 */
	private final ArrayList<AppWallContactsModel> allContacts = new ArrayList<AppWallContactsModel>();
	/**
	 * The selection passed in from outside or returned by the group screen. loadData and
	 * onActivityResult compare against it, but it is not shown directly.
	 */
	private ArrayList<AppWallContactsModel> importedSelectedContacts = new ArrayList<AppWallContactsModel>();

	/**
	 * The live selection. addPicker and deletePicker keep the picker chips matching it, and
	 * getSelectList hands out this same list.
	 */
	private ArrayList<AppWallContactsModel> selectedContacts = new ArrayList<AppWallContactsModel>();
	/**
	 * Shared scratch list that SearchTask.doInBackground refills. Each task copies it into its own
	 * results before giving it to the adapter.
	 */
	private ArrayList<AppWallContactsModel> searchResults = new ArrayList<AppWallContactsModel>();
	/**
	 * Mirrors the list the adapter currently shows, so a click position can be mapped back to its
	 * model.
	 */
	private final ArrayList<AppWallContactsModel> visibleContacts = new ArrayList<AppWallContactsModel>();
	/**
	 * Phone-number rows only, in sorted order. The side bar jumps to these.
	 */
	private final ArrayList<AppWallContactsModel> sideBarContacts = new ArrayList<AppWallContactsModel>();

	private ListView listView = null;
	private NewContactsSideBar sideBar = null;
	private View emptyView = null;
	private ContactPickerView contactPicker;
	private AppWallContactsAdapter adapter;

	private Context hostContext = null;

	/**
	 * Keeps the context so dialogs and activities can be started later. initView must run before
	 * any listener can fire.
	 */
	public AppWallContactsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.hostContext = context;

		initView(context);
	}

	/*
	 * contact types: 0 group, 1 friend, 2 phone number; the picker key is
	 * "<type>;<id>"
	 */
	private void addPicker(AppWallContactsModel model) {
		// Example: a friend with user id 42 gets the key "1;42". A phone row keyed "2;" plus its
		// number shows the contact's display name.
		if (model.contactType == 1) {
			String key = "1;"
					+ model.contactListItemModel.getUserId();
			contactPicker.addContact(key,
					model.contactListItemModel.getDisplayName());
		} else if (model.contactType == 2) {
			String key = "2;"
					+ model.phoneNumber;
			contactPicker.addContact(key,
					model.contactListItemModel.getDisplayName());
		} else if (model.contactType == 0) {
			String key = "0;"
					+ model.groupModel.getGroupId();

			contactPicker.addContact(key, model.groupModel.getGroupName());
		}
	}

	/**
	 * Builds the same key as addPicker, so a chip added for a model can be removed by passing that
	 * model again.
	 */
	private void deletePicker(AppWallContactsModel model) {
		if (model.contactType == 1) {
			String key = "1;"
					+ model.contactListItemModel.getUserId();
			contactPicker.removeContact(key);
		} else if (model.contactType == 2) {
			String key = "2;"
					+ model.phoneNumber;
			contactPicker.removeContact(key);
		} else if (model.contactType == 0) {
			String key = "0;"
					+ model.groupModel.getGroupId();

			contactPicker.removeContact(key);
		}
	}

	/**
	 * Example: key "1;42" splits into ["1","42"] and clears the first selected friend whose user
	 * id prints as "42". Each loop breaks right after its remove, so iteration stops before the
	 * list is walked again.
	 */
	private void deletePickerSelectList(String key) {
		String[] keyArray = key.split(";");
		if (keyArray[0].equals("1")) {
			for (AppWallContactsModel model : selectedContacts) {
				if (model.contactType != 1) {
					continue;
				}
				if (keyArray[1].equals("" + model.contactListItemModel.getUserId())) {
					model.bSelected = false;
					selectedContacts.remove(model);
					break;
				}
			}

		} else if (keyArray[0].equals("2")) {
			for (AppWallContactsModel model : selectedContacts) {
				if (model.contactType != 2) {
					continue;
				}
				if (keyArray[1].equals(model.phoneNumber)) {
					model.bSelected = false;
					selectedContacts.remove(model);
					break;
				}
			}
		} else if (keyArray[0].equals("0")) {
			for (AppWallContactsModel model : selectedContacts) {
				if (model.contactType != 0) {
					continue;
				}
				if (keyArray[1].equals("" + model.groupModel.getGroupId())) {
					model.bSelected = false;
					selectedContacts.remove(model);
					break;
				}
			}
		}
	}

	/**
	 * Inflates the layout into this FrameLayout and wires all the listeners. The side bar stays
	 * hidden until loadData has built its catalogs.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_contacts_list,
				this);

		contactPicker = (ContactPickerView) findViewById(R.id.view_contact_picker);
		// Passes false to the picker's email filter flag.
		contactPicker.setmFilterEmail(false);
		listView = (ListView) findViewById(R.id.listview);
		sideBar = (NewContactsSideBar) findViewById(R.id.v_sidebar);
		sideBar.setVisibility(View.GONE);

		emptyView = findViewById(R.id.tv_no_result);

		sideBar.setOnTouchingLetterChangedListener(sideBarTouchListener);
		listView.setOnItemClickListener(itemClickListener);

		contactPicker.setPickerTextWatcher(pickerTextWatcher);
		contactPicker.setOnContactDelListener(contactDeleteListener);
		contactPicker.setOnContactAddListener(contactAddListener);
	}

	/**
	 * The latest picker text. It is cleared when a row is tapped, a chip is deleted or typed input
	 * is added.
	 */
	private String lastInputText;

	public String getLastInputText() {
		return lastInputText;
	}

	/**
	 * Returns the live list, not a copy, so callers see later changes and can change it.
	 */
	public ArrayList<AppWallContactsModel> getSelectList() {
		return this.selectedContacts;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AppWallContactsListView.this.lastInputText = null;

			// The position indexes visibleContacts, which must match the data the adapter is
			// showing at that moment.
			AppWallContactsModel selectedModel = visibleContacts.get(position);
			if (selectedModel.contactType == 0) {
				Intent intent = new Intent(AppWallContactsListView.this.hostContext,
						AppWallGroupSelectActivity.class);
				// Sends the current selection to the group screen, which returns its choice under
				// the same "selected_data" extra.
				intent.putExtra("selected_data", selectedContacts);
				((Activity) AppWallContactsListView.this.hostContext).startActivityForResult(intent, 4096);
			} else {
				selectedModel.bSelected = !selectedModel.bSelected;

				// The row view's tag is the adapter's view holder. Its radio is updated
				// directly instead of rebinding the row.
				AppWallContactsAdapter.ViewHolder holder = (AppWallContactsAdapter.ViewHolder) view
						.getTag();
				holder.radio.setChecked(selectedModel.bSelected);

				if (selectedModel.bSelected) {
					// The contains checks stop a model from being added twice or removed when it
					// is absent, so the chips stay one per selection.
					if (!selectedContacts.contains(selectedModel)) {
						selectedContacts.add(selectedModel);

						addPicker(selectedModel);
					}
				} else {
					if (selectedContacts.contains(selectedModel)) {
						selectedContacts.remove(selectedModel);

						deletePicker(selectedModel);
					}
				}
				// category 1 shows search results, category 0 the full list
				if (adapter.getSelectedCount() == 1) {
					// After a pick made from search results, the view goes back to the full list
					// and shows the side bar again.
					adapter.setData(0,
							allContacts);
					adapter.notifyDataSetChanged();
					visibleContacts.clear();
					visibleContacts.addAll(allContacts);
					sideBar.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	ContactPickerView.PickerTextWatcher pickerTextWatcher = new ContactPickerView.PickerTextWatcher() {

		@Override
		public void onTextChanged(String inputString) {
			AppWallContactsListView.this.lastInputText = inputString;
			if (!dataLoaded) {
				return;
			}
			// Cancels the previous search before starting a new one. A stale task that still
			// finishes is ignored by its onPostExecute check.
			SearchTask st = searchTask;
			if (st != null && !st.isCancelled()) {
				searchTask.cancel(true);
			}

			if (inputString != null && !inputString.isEmpty()) {
				SearchTask task = new SearchTask(inputString);
				searchTask = task;
				task.execute();
			} else {
				// Empty text restores the full list, hides the no-result view and shows the side
				// bar again.
				emptyView.setVisibility(GONE);
				AppWallContactsListView.this.adapter.setData(
						0, allContacts);
				AppWallContactsListView.this.adapter.notifyDataSetChanged();

				AppWallContactsListView.this.visibleContacts.clear();
				AppWallContactsListView.this.visibleContacts.addAll(allContacts);

				sideBar.setVisibility(View.VISIBLE);
			}
		}
	};

	ContactPickerView.OnContactDelListener contactDeleteListener = new ContactPickerView.OnContactDelListener() {

		@Override
		public void onContactDeleted(String key, String selectItem) {
			AppWallContactsListView.this.lastInputText = null;
			// Removes the chip, then clears the matching model's selection flag. The notify
			// redraws the list so its radio buttons show the change.
			AppWallContactsListView.this.contactPicker.removeContact(key);
			AppWallContactsListView.this.deletePickerSelectList(key);

			BaseAdapter adapter = AppWallContactsListView.this.adapter;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	ContactPickerView.OnContactAddListener contactAddListener = new ContactPickerView.OnContactAddListener() {

		@Override
		public void onContactAdded(String inputText) {
			// Handles text confirmed in the picker. It is added as a number, and the stored input
			// is cleared only when the text was non-empty.
			if (inputText != null && !inputText.isEmpty()) {
				handleTheInputContent(inputText);
				AppWallContactsListView.this.lastInputText = null;
			}
		}
	};

	/**
	 * Turns typed text into a phone-number row. An existing phone row is reused when the
	 * normalised number matches, otherwise a new unselected model is built with the number as
	 * name, number and display string.
	 */
	public AppWallContactsModel buildContactModelFromInput(String input) {
		AppWallContactsModel result = null;
		input = input.trim();
		String numberToMatch = PhoneNumberParser.getProcessedString(input);
		// When isMexicoNumber returns non-null, certain prefixes are shortened. Example: "5211234"
		// becomes "521234" by dropping the "1" after "52", and "+5201…" becomes "+52…" by dropping
		// "01".
		if (PhoneNumberParser.isMexicoNumber(numberToMatch) != null
				&& numberToMatch.startsWith("521")) {
			numberToMatch = "52" + numberToMatch.substring(3);
		} else {
			if (PhoneNumberParser.isMexicoNumber(numberToMatch) != null
					&& numberToMatch.startsWith("+521")) {
				numberToMatch = "+52" + numberToMatch.substring(4);
			} else if (PhoneNumberParser.isMexicoNumber(numberToMatch) != null
					&& numberToMatch.startsWith("5201")) {
				numberToMatch = "52" + numberToMatch.substring(4);
			} else if (PhoneNumberParser.isMexicoNumber(numberToMatch) != null
					&& numberToMatch.startsWith("+5201")) {
				numberToMatch = "+52" + numberToMatch.substring(5);
			}
		}

		// If parserPhoneNumber returns null, the processed string is used as the number instead.
		String parsedNumber = PhoneNumberParser.parserPhoneNumber(numberToMatch);
		if (parsedNumber == null) {
			parsedNumber = PhoneNumberParser.getProcessedString(numberToMatch);
		}
		AppWallContactsModel fromListModel = null;
		// There is no break here, so when several phone rows share the number, the last one in
		// allContacts is returned.
		for (AppWallContactsModel model : allContacts) {
			if (model.contactType != 2) {
				continue;
			}
			if (model.phoneNumber == null) {
				continue;
			}
			if (parsedNumber != null && model.phoneNumber.equals(parsedNumber)) {
				fromListModel = model;
			}
		}

		if (fromListModel != null) {
			result = fromListModel;
		} else {
			AppWallContactsModel handleAppWallContactsModel = new AppWallContactsModel();
			handleAppWallContactsModel.contactType = 2;
			ContactListItemModel customerModel = new ContactListItemModel();
			handleAppWallContactsModel.contactListItemModel = customerModel;
			if (parsedNumber == null) {
				customerModel.setContactName(numberToMatch);
				customerModel.setContactNum(numberToMatch);
				customerModel.setContactShowNumString(numberToMatch);
				handleAppWallContactsModel.phoneNumber = numberToMatch;
			} else {
				customerModel.setContactName(parsedNumber);
				customerModel.setContactNum(parsedNumber);
				customerModel.setContactShowNumString(parsedNumber);
				handleAppWallContactsModel.phoneNumber = parsedNumber;
			}
			result = handleAppWallContactsModel;
		}
		return result;
	}

	/**
	 * Replaces the imported selection. loadData reads it to pre-select rows, so it should be
	 * called before loadData.
	 */
	public void setImprotSelectedList(ArrayList<AppWallContactsModel> selectData) {
		AppWallContactsListView.this.importedSelectedContacts.clear();
		AppWallContactsListView.this.importedSelectedContacts.addAll(selectData);
	}
	public void handleTheInputContent(String suffix) {
		// A null adapter means data is not loaded yet, so typed input is ignored until then.
		if (suffix == null || suffix.isEmpty() || adapter == null) {
			return;
		}
		AppWallContactsModel handleAppWallContactsModel = buildContactModelFromInput(suffix);
		handleAppWallContactsModel.bSelected = true;
		// Rejects the number if a phone row with the same number is already selected, which
		// prevents a duplicate chip.
		for (AppWallContactsModel selected : selectedContacts) {
			if (selected.contactType == 2
					&& selected.phoneNumber.equals(handleAppWallContactsModel.phoneNumber)) {
				return;
			}
		}

		addPicker(handleAppWallContactsModel);
		selectedContacts.add(handleAppWallContactsModel);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows a waiting dialog, then loads on a worker thread. onPostExecute installs the adapter
	 * and dismisses the dialog.
	 */
	public void loadData() {
		AsyncTask<Void, Void, Void> loadTask = new AsyncTask<Void, Void, Void>() {
			@Override
			public Void doInBackground(Void... params) {
				ArrayList<ContactListItemModel> contacts = ContactDataManager
						.getInstance().getAllContacts();
				SparseArray<? extends ContactListItemModel> phoneContactMap = ContactDataManager
						.getInstance().getPhoneContactMap();

				ArrayList<AppWallContactsModel> fComments = new ArrayList<AppWallContactsModel>();
				ArrayList<AppWallContactsModel> pComments = new ArrayList<AppWallContactsModel>();
				// The selection is rebuilt from importedSelectedContacts further down, so anything
				// selected before loadData is discarded.
				selectedContacts.clear();
				for (ContactListItemModel model : contacts) {
					AppWallContactsModel question = new AppWallContactsModel();
					question.contactType = 1;
					question.contactListItemModel = model;

					if (model.getPingyinName() == null
							|| model.getPingyinName().isEmpty()) {
						// Fills in a missing pinyin name from the display name's first-letter
						// spelling in lower case, and stores it on the shared contact model.
						model.setPingyinName(PingYinUtil.converterToFirstSpell(
								model.getDisplayName()).toLowerCase());
					}
					if (bContainsSameNumberContact(question)) {
						question.bSelected = true;
					}

					fComments.add(question);
				}

				if (phoneContactMap != null) {
					for (int i = 0; i < phoneContactMap.size(); i++) {
						ContactListItemModel model = phoneContactMap
								.valueAt(i);
						if (model.hasPhoneNumber()) {
							ArrayList<ContactListItemModel.ContactDataEntry> phoneNumberArray = model
									.getPhoneNumberArray();
							// Each number of a phone contact becomes its own row. All of those
							// rows share one ContactListItemModel.
							for (ContactListItemModel.ContactDataEntry entry : phoneNumberArray) {
								AppWallContactsModel question = new AppWallContactsModel();
								question.contactType = 2;
								question.contactListItemModel = model;

								if (model.getPingyinName() == null
										|| model.getPingyinName().isEmpty()) {
									model.setPingyinName(PingYinUtil
											.converterToFirstSpell(
													model.getDisplayName())
											.toLowerCase());
								}
								question.phoneNumber = entry.getData();
								if (bContainsSameNumberContact(question)) {
									question.bSelected = true;
								}
								pComments.add(question);
							}
						}
					}
				}

				// If sorting throws, the error is logged and loading continues with the lists in
				// whatever order the sort left them.
				try {
					ContactComparator instance = new ContactComparator();
					Collections.sort(fComments, instance);
					Collections.sort(pComments, instance);
				} catch (Exception e) {
					TZLog.e("AppWall", " sort exception ");
				}

				allContacts.clear();
				allContacts.addAll(fComments);
				allContacts.addAll(pComments);

				sideBarContacts.clear();
				sideBarContacts.addAll(pComments);

				// entry that opens the group selection
				AppWallContactsModel handleAppWallContactsModel = new AppWallContactsModel();
				handleAppWallContactsModel.contactType = 0;
				allContacts.add(0, handleAppWallContactsModel);

				// Imported groups are added as they are. Friends are matched by user id and
				// numbers by exact string, and the row from allContacts is selected, not the
				// imported copy. Imported entries with no matching row are dropped.
				for (AppWallContactsModel question : importedSelectedContacts) {
					if (question.contactType == 0) {
						selectedContacts.add(question);
					} else if (question.contactType == 1
							|| question.contactType == 2) {
						for (AppWallContactsModel temp : allContacts) {
							if (temp.contactType != question.contactType) {
								continue;
							}

							if ((question.contactType == 1 && question.contactListItemModel
									.getUserId() == temp.contactListItemModel
									.getUserId())
									|| (question.contactType == 2 && question.phoneNumber
											.equals(temp.phoneNumber))) {
								selectedContacts.add(temp);
								break;
							}
						}
					}
				}

				return null;
			}

			// Reports whether the row matches any imported entry of the same type, by user id for
			// friends or by phone number for phone rows.
			private boolean bContainsSameNumberContact(
					AppWallContactsModel question) {
				boolean b = false;
				for (AppWallContactsModel model : importedSelectedContacts) {
					if (question.contactType != model.contactType) {
						continue;
					}

					if (model.contactType == 1
							&& question.contactListItemModel.getUserId() == model.contactListItemModel
									.getUserId()) {
						b = true;
						break;
					} else if (model.contactType == 2) {
						if (question.phoneNumber.equals(model.phoneNumber)) {
							b = true;
							break;
						}
					}
				}
				return b;
			}

			@Override
			public void onPostExecute(Void result) {
				// Installs the full-list adapter, sets dataLoaded and builds the side bar. The
				// picker is then cleared and refilled from the rebuilt selection.
				adapter = new AppWallContactsAdapter(hostContext);
				adapter.setSideBar(sideBar);
				adapter.setData(0,
						allContacts);
				listView.setAdapter(adapter);
				listView.setOnScrollListener(adapter);
				visibleContacts.clear();
				visibleContacts.addAll(allContacts);
				dataLoaded = true;

				adapter.setSideBarContacts(sideBarContacts);
				refreshSideBar();

				contactPicker.clearContacts();
				for (AppWallContactsModel model : selectedContacts) {
					addPicker(model);
				}

				((DTActivity) hostContext).dismissWaitingDialog();
			}

			// Orders rows by the lower-cased first-letter spelling of the display name. Rows whose
			// first character is above 'z' sort first, among themselves by character code.
			// Example: '{' (123) against 'a' (97) gives -1. Rows with both characters at or below
			// 'z' are compared as whole strings.
			class ContactComparator implements Comparator {
				int compareModel(AppWallContactsModel lhs,
						AppWallContactsModel rhs) {
					int result = 0;
					char lc = PingYinUtil
							.converterToFirstSpell(
									lhs.contactListItemModel.getDisplayName())
							.toLowerCase().charAt(0);
					char lr = PingYinUtil
							.converterToFirstSpell(
									rhs.contactListItemModel.getDisplayName())
							.toLowerCase().charAt(0);
					if (lc > 'z' && (lr <= 'z')) {
						result = -1;
					} else if (lc > 'z' && lr > 'z') {
						result = (Integer.valueOf(lc)).compareTo(Integer
								.valueOf(lr));
					} else if (lc <= 'z' && lr > 'z') {
						result = 1;
					} else {
						String l = PingYinUtil.converterToFirstSpell(
								lhs.contactListItemModel.getDisplayName())
								.toLowerCase();
						String r = PingYinUtil.converterToFirstSpell(
								rhs.contactListItemModel.getDisplayName())
								.toLowerCase();
						result = l.compareTo(r);
					}
					return result;
				}

				@Override
				public int compare(Object lhs, Object rhs) {
					AppWallContactsModel lhss = (AppWallContactsModel) lhs;
					AppWallContactsModel rhss = (AppWallContactsModel) rhs;

					return compareModel(lhss, rhss);
				}
			}
		};
		((DTActivity) hostContext)
				.showCanCancelWaitingDialog(Integer.MAX_VALUE, R.string.wait,
						new DTActivity.TimeoutCallback() {
							@Override
							public void onTimeout() {

							}
						});
		loadTask.execute();
	}

	/**
	 * Scrolls to the first phone row whose catalog letter equals the touched letter. The position
	 * comes from allContacts, which the list shows whenever the side bar is visible, because a
	 * search hides the side bar.
	 */
	NewContactsSideBar.OnTouchingLetterChangedListener sideBarTouchListener = new NewContactsSideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			for (AppWallContactsModel model : sideBarContacts) {
				if (ToolsForListView.getCatalog(model.contactListItemModel)
						.charAt(0) == s.charAt(0)) {
					int selectedPosition = allContacts.indexOf(model);
					if (selectedPosition != -1) {
						listView.setSelection(selectedPosition);
					}
					break;
				}
			}
		}
	};

	/**
	 * Needs the adapter, so it is called only after loadData has created it.
	 */
	private void refreshSideBar() {

		String[] sortFriendArray = DtUtil.getCatalogForSideBar(adapter);
		sideBar.setCatalogs(sortFriendArray);
		sideBar.setVisibility(View.VISIBLE);
	}

	private SearchTask searchTask = null;

	/**
	 * One search pass over allContacts. Each new keyword replaces the previous task in searchTask.
	 */
	class SearchTask extends AsyncTask<Void, Void, Void> {

		ArrayList<AppWallContactsModel> results = new ArrayList<AppWallContactsModel>();

		String keyword = null;

		public SearchTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public Void doInBackground(Void... params) {
			if (keyword == null || keyword.isEmpty()) {
				return null;
			}
			// The keyword is trimmed and lower-cased with Locale.US before it is matched against
			// each contact.
			String searchKeywrod = keyword.trim().toLowerCase(Locale.US);

			searchResults.clear();
			for (AppWallContactsModel model : allContacts) {
				ContactListItemModel customerModel = model.contactListItemModel;
				if (customerModel == null) {
					continue;
				}
				/*
				 * check the contact matched with the search keyword
				 */
				if (ContactDbManager.matchContact(customerModel, searchKeywrod)) {
					searchResults.add(model);
				}
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (keyword == null || keyword.isEmpty()) {
				searchTask = null;
				return;
			}

			// The side bar and the no-result view are updated before the staleness check, so an
			// outdated task still sets them.
			sideBar.setVisibility(GONE);

			if (searchResults.size() == 0) {
				emptyView.setVisibility(VISIBLE);
			} else {
				emptyView.setVisibility(GONE);
			}

			/*
			 * ignore the results if a newer search has replaced this task.
			 */
			if (this.hashCode() != searchTask.hashCode()) {
				return;
			}
			results.addAll(searchResults);

			// If no adapter exists yet, a search-mode adapter is created, using category 1.
			// Otherwise the existing adapter is switched to this task's own results list.
			AppWallContactsAdapter searchAdapter = adapter;
			if (searchAdapter == null) {
				adapter = new AppWallContactsAdapter(hostContext);
				adapter.setData(1,
						results);
				adapter.setSideBar(sideBar);
				listView.setAdapter(adapter);
				listView.setOnScrollListener(adapter);
			} else {
				searchAdapter.setData(1,
						results);
				adapter.notifyDataSetChanged();
			}
			visibleContacts.clear();
			visibleContacts.addAll(results);

			searchTask = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the group screen's answer (code 4096 with RESULT_OK). Friend and phone
		// selections are left as they are, and only group entries are compared.
		if (requestCode == 4096 && resultCode == Activity.RESULT_OK && data != null) {
			ArrayList<AppWallContactsModel> selectData = (ArrayList<AppWallContactsModel>) data.getSerializableExtra("selected_data");
			if (selectData != null) {
				setImprotSelectedList(selectData);
				ArrayList<AppWallContactsModel> oldGroup = new ArrayList<AppWallContactsModel>();
				ArrayList<AppWallContactsModel> needDel = new ArrayList<AppWallContactsModel>();
				ArrayList<AppWallContactsModel> needAdd = new ArrayList<AppWallContactsModel>();
				for (AppWallContactsModel model : selectedContacts) {
					if (model.contactType == 0) {
						oldGroup.add(model);
					}
				}
				// Group entries are compared by group id. Example: old groups {3,5} and returned
				// groups {5,7} remove 3 and add 7, while 5 keeps its existing model.
				for (AppWallContactsModel oldGroupModel : oldGroup) {
					boolean needRemove = true;
					for (AppWallContactsModel selectModel : importedSelectedContacts) {
						if (selectModel.groupModel != null && oldGroupModel.groupModel != null &&  selectModel.groupModel.getGroupId() == oldGroupModel.groupModel.getGroupId()) {
							needRemove = false;
						}
					}
					if (needRemove) {
						needDel.add(oldGroupModel);
					}
				}
				for (AppWallContactsModel model : importedSelectedContacts) {
					if (model.contactType != 0) {
						continue;
					}
					boolean needAdd2 = true;
					for (AppWallContactsModel oldGroupModel : oldGroup) {
						if (model.groupModel != null && oldGroupModel.groupModel != null && model.groupModel.getGroupId() == oldGroupModel.groupModel.getGroupId()) {
							needAdd2 = false;
						}
					}
					if (needAdd2) {
						needAdd.add(model);
					}
				}

				for (AppWallContactsModel model : needDel) {
					selectedContacts.remove(model);
				}
				selectedContacts.addAll(needAdd);
				// The chips are rebuilt from the merged selection so they match selectedContacts
				// exactly.
				contactPicker.clearContacts();
				for (AppWallContactsModel model : selectedContacts) {
					addPicker(model);
				}
			}
		}
	}
}
