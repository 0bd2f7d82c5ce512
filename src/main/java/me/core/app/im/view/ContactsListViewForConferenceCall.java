/*
 * Shows a conference-call contact chooser: a picker input bar on top, a contact list with an
 * alphabet side bar, and a "no result" label. Contacts load on a background task, are sorted with
 * favorites partitioned first, and are then bound to an adapter on the main thread, where the
 * preselected list and the side bar are applied in that order. Each selection lives both in the
 * adapter's selected set and as a chip in the picker, tied together by string keys of the form
 * number+id+":"+index, or number+":"+id for entries without a list index. Typing queues a
 * background search through runningSearch and pendingSearch, so a new search is posted only when
 * none is recorded as running. setExcludeList and setSelectedList are read by the load, so they
 * are set before loadContactsList.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import comparators.ConferenceContactComparator;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.FavoriteManager;
import me.core.app.im.adapter.ConferenceContactAdapter;
import me.core.app.im.datatype.conference.ConferenceCallContactModel;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.view.contactpicker.ContactPickerView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class ContactsListViewForConferenceCall extends FrameLayout{

    /**
     * Log tag used by the TZLog calls in the input builders.
     */
    private static final String TAG = "ContactsListViewForConferenceCall";

    public ContactPickerView contactPicker;
    public ListView listView;
    public NewContactsSideBar sideBar;
    public View noResultView;
    public Context context;
    public TextView inputToView;

    /**
     * True while the soft keyboard is judged to be up; set only by onSizeChanged.
     */
    public boolean keyboardShown;
    /**
     * True when setSideBar has enabled the side bar; the keyboard and text handlers use it to
     * decide whether to show it again.
     */
    public boolean sideBarShown;
    /**
     * Set on the main thread once the adapter has been created and attached.
     */
    public boolean contactsLoaded = false;

    public String inputText = "";
    public String[] sideBarCatalogs;

    public ConferenceContactAdapter contactAdapter;
    public ConferenceContactAdapter searchAdapter;

    /**
     * Full sorted list backing contactAdapter; search tasks and the input lookups scan it, and
     * their indexes are positions in it.
     */
    public ArrayList conferenceContacts;
    public ArrayList<String> excludeList;
    /**
     * Contacts to mark as selected once loading ends; loadSelectList applies them after the
     * adapter exists.
     */
    public ArrayList<ConferenceCallContactModel> pendingSelectedList = new ArrayList<>();
    /**
     * Latest search waiting for the running one to finish; each keystroke replaces it, so only the
     * newest keyword runs next.
     */
    public ContactSearchTask pendingSearch;
    /**
     * Search currently posted to the background thread, or null when a new one may be posted at
     * once.
     */
    public ContactSearchTask runningSearch;

    public boolean showSelectTip = false;
    public Toast selectToast;

    public int groupShowFlag = 1;
    /**
     * Added to full-list indexes so that they count the header rows in front of the contacts.
     */
    public int headerOffset;
    
	public ContactsListViewForConferenceCall(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
        initView(context);
	}
	
	/**
	 * Resets the picker chips and the adapter selection together so they stay in step, then
	 * scrolls to the top; the adapter part is skipped if loading has not finished.
	 */
	public void clear() {
        contactPicker.clearContacts();
        contactPicker.resetStatus();
        if (this.contactAdapter != null) {
            contactAdapter.clearSelected();
            contactAdapter.notifyDataSetChanged();
            listView.setSelection(0);
        }
    }
	
	public ArrayList<String> getExcludeList() {
        return excludeList;
    }

	public String getLastInputText() {
        return inputText;
    }

    /**
     * Returns null until loading has created the adapter.
     */
    public ArrayList<ConferenceCallContactModel> getSelectedList() {
        ArrayList<ConferenceCallContactModel> list = null;
        if (contactAdapter != null) {
            list = contactAdapter.getSelectedContacts();
        }
        return list;
    }
    
    public boolean hasContactsLoaded() {
        return contactsLoaded;
    }
    
    public void loadContactsList() {
        loadList();
    }
    
    public void onFinished() {
        contactPicker.onFinish();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A height increase above 100 px counts as the keyboard closing; any other change,
        // including a shrink, counts as it opening. Example: 1200 to 1700 gives 500, so the side
        // bar may return; 1700 to 1200 gives -500 and hides it.
        if (h - oldh > 100) {
            contactPicker.resetStatus();
            keyboardShown = false;
            // The side bar returns only when no search text is shown and setSideBar enabled it.
            if ((inputText == null || inputText.isEmpty())
                    && sideBarShown) {
                sideBar.setVisibility(VISIBLE);
            }
        } else {
            keyboardShown = true;
            sideBar.setVisibility(INVISIBLE);
        }
    }

    public void setExcludeList(ArrayList<String> excludeList) {
        this.excludeList = excludeList;
    }

    public void setGroupShowFlag(int flag) {
        this.groupShowFlag = flag;
    }

    public void setIsFromSMSView(boolean isFromSMSView) {
        contactPicker.setIsFromSMSView(isFromSMSView);
    }

    public void setSearchBarHint(String hint) {
        contactPicker.setHint(hint);
    }

    public void setSearchBarTextColor(int color) {
        inputToView.setTextColor(color);
        contactPicker.setHintColor(color);
    }

    /**
     * Copies the entries so later changes to the caller's list do not reach this view.
     */
    public void setSelectedList(ArrayList<ConferenceCallContactModel> list) {
        pendingSelectedList.clear();
        pendingSelectedList.addAll(list);
    }
    
    public void setShowSelectTipEnable(boolean enable) {
        this.showSelectTip = enable;
    }

	/**
	 * Maps a side bar letter to a list row; the star entry jumps past the header rows and the
	 * selected rows to the first unselected contact.
	 */
	public NewContactsSideBar.OnTouchingLetterChangedListener sideBarTouchListener = new NewContactsSideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            if (contactAdapter != null) {
                if (s.equals("✩")) {// 滑到最顶端的时候怎么定位
                    listView.setSelection(headerOffset + contactAdapter.getSelectedCount());
                }else{
                    // 滚动列表，让其定位到指定的字母
                    int position = contactAdapter.getPositionForSection(s.charAt(0));
                    // -1 means no contact starts with that letter, so the list stays where it is.
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        }
    };
	
	/**
	 * Handles taps in both the full list and the search results, told apart by which adapter the
	 * list is showing, and keeps the picker chips and the adapter selection in step.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listView.getAdapter() == contactAdapter) {
                ConferenceCallContactModel model = (ConferenceCallContactModel)contactAdapter.getItem(position);
                // 组内切换
                if (!contactAdapter.isSelected(position)) {// 该联系人未选中
                    int selectedCount = contactAdapter.getSelectedCount();
                    // The limit counts contacts already excluded from the list as well as selected
                    // ones. Example: 45 selected and 5 excluded gives 50, so the dialog shows and
                    // nothing is selected.
                    int excludeCount = excludeList == null ? 0 : excludeList.size();
                    int max = 50;
                    if (selectedCount + excludeCount >= max) {
                        DialogUtil.showMaxAttendeesDialog(context);
                        return;
                    }
                    // The index part is the row minus the selected count, which is the index the
                    // delete listener turns back into a row. Example: row 7 with 2 selected stores
                    // 5.
                    String key;
                    key = model.getContactModel().getContactNum()
                            + model.getContactModel().getContactId() + ":"
                            + (position - contactAdapter.getSelectedCount());
                    contactPicker.addContact(key, contactAdapter.getDisplayNameAt(position));
                    contactAdapter.selectContactAt(position);
                    contactAdapter.notifyDataSetChanged();
                } else {// 该联系人已被选中，就取消
                    // Deselecting rebuilds the key from the contact's index in the full list, so
                    // it matches the key made when it was added.
                    int index = contactAdapter.indexOfContact(model);
                    String key = model.getContactModel().getContactNum()
                            + model.getContactModel().getContactId() + ":"
                            + index;
                    // Contacts typed in by hand carry id -1 and were added with the number:id key
                    // form, so removal uses that form.
                    if (model.getContactModel().getContactId() == -1) {
                        key = model.getContactModel().getContactNum()
                                + ":" + model.getContactModel().getContactId();
                    }
                    contactPicker.removeContact(key);
                    contactAdapter.toggleSelection(position);
                    contactAdapter.notifyDataSetChanged();
                }
            } else {
                // Search rows index into searchAdapter, not contactAdapter, so the model is read
                // from the search adapter.
                ConferenceCallContactModel model = (ConferenceCallContactModel)searchAdapter.getItem(position);
                if (model != null) {
                    if (searchAdapter.isSelectedContact(model)) {
                        /*
                        * Remove from ContactPicker
                        * */
                        int index = contactAdapter.indexOfContact(model) + headerOffset;
                        // This matches what a tap in the full list would store: the row minus the
                        // selected count equals the index in the full list plus the header rows.
                        String key = model.getContactModel().getContactNum()
                                + model.getContactModel().getContactId() + ":"
                                + index;
                        contactPicker.removeContact(key);

                        /*
                        * Deselect in origin ContactAdapter
                        * */
                        contactAdapter.removeFromSelected(model);

                        // The search adapter keeps its own selected set, so it is updated apart
                        // from contactAdapter.
                        searchAdapter.removeSelectedContact(model);
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        /*
                        * Add to ContactPicker
                        * */
                        int index = contactAdapter.indexOfContact(model) + headerOffset;
                        String key = model.getContactModel().getContactNum()
                                + model.getContactModel().getContactId() + ":"
                                + index;
                        // Same key rule as the full-list branch: id -1 contacts use number:id.
                        if (model.getContactModel().getContactId() == -1) {
                            key = model.getContactModel().getContactNum()
                                    + ":" + model.getContactModel().getContactId();
                        }
                        contactPicker.addContact(key, contactAdapter.getContactDisplayName(model));

                        /*
                        * Select in origin ContactAdapter
                        * */
                        int position_in_contactAdapter = index + contactAdapter.getSelectedCount();
                        // Converts the full-list index into an adapter row, since header rows and
                        // selected rows both come before it.
                        contactAdapter.selectContactAt(position_in_contactAdapter);

                        // Swaps the list back to the full adapter after a selection from the
                        // results, so the new selection shows there.
                        listView.setAdapter(contactAdapter);
                    }
                }
            }

            // Runs after every tap, including the deselect ones; the full-list limit case returns
            // before it.
            showToast();
        }
    };

    /**
     * Stores each new input; non-empty text starts or queues a search, empty text restores the
     * full list.
     */
    public ContactPickerView.PickerTextWatcher pickerTextWatcher = new ContactPickerView.PickerTextWatcher() {

        @Override
        public void onTextChanged(String input) {
            inputText = input;
            if (input != null && input.length() != 0) {
                sideBar.setVisibility(INVISIBLE);

                // A new pending search replaces any earlier pending one, so typing fast skips the
                // middle keywords.
                pendingSearch = new ContactSearchTask(input, conferenceContacts);
                // Only posts when nothing is recorded as running; otherwise the running task posts
                // the pending one when it finishes.
                if (runningSearch == null) {
                    runningSearch = pendingSearch;
                    pendingSearch = null;
                    DTBackgroundThread.getInstance().post(runningSearch);
                }
            } else {
                // Clearing runningSearch lets the next keystroke post at once; a task still on the
                // background thread will not apply its results because inputText is now empty.
                runningSearch = null;
                listView.setAdapter(contactAdapter);
                noResultView.setVisibility(GONE);
                if (!keyboardShown && sideBarShown) {
                    sideBar.setVisibility(VISIBLE);
                }
            }
        }
    };

    /**
     * Undoes a selection when its chip is removed from the picker, using the key to find the
     * matching adapter row.
     */
    public ContactPickerView.OnContactDelListener contactDelListener = new ContactPickerView.OnContactDelListener() {

        @Override
        public void onContactDeleted(String key, String name) {
            // Keys split into two parts on ":"; the second part is either a full-list index or,
            // for number:id keys, the id. Example: "5550100:-1" gives -1.
            String[] keyValues = key.split(":");
            int index = Integer.valueOf(keyValues[1]);
            // Adds the selected count back to turn the stored index into an adapter row. Example:
            // key "555010042:3" with 2 selected toggles row 5.
            if (index != -1) {
                index += contactAdapter.getSelectedCount();
                contactAdapter.toggleSelection(index);
                contactAdapter.notifyDataSetChanged();
            } else { // contact without a position in the list
                // Contacts without a list index are found by rebuilding their number:id key for
                // each selected contact; only the first match is removed.
                ArrayList<ConferenceCallContactModel> tempList = contactAdapter.getSelectedContacts();
                for (int i = 0; i < tempList.size(); i++) {
                    ConferenceCallContactModel temp = tempList.get(i);
                    if (temp.getContactModel() != null) {
                        String keyTemp = temp.getContactModel().getContactNum() + ":"
                                + temp.getContactModel().getContactId();
                        if (keyTemp.equals(key)) {
                            tempList.remove(i);
                            contactAdapter.removeFromSelected(temp);
                            contactAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };
    /**
     * Text committed in the picker, such as a typed number or email, is turned into a selection.
     */
    public ContactPickerView.OnContactAddListener contactAddListener = new ContactPickerView.OnContactAddListener() {

        @Override
        public void onContactAdded(String content) {
            if (content != null && !content.isEmpty()) {
                handleTheInputContent(content);
            }
        }
    };

    /**
     * Scans the full list for the first contact having an email entry equal to the input; returns
     * a map with "model" and its 0-based "position" in the list, or null on an empty list or no
     * match.
     */
    private Map getContactByEmailInConferenceContactList(String email) {
        if (conferenceContacts == null || conferenceContacts.isEmpty()) {
            return null;
        }

        int i = 0;
        for (Object entry : conferenceContacts) {
            ConferenceCallContactModel temp = (ConferenceCallContactModel) entry;
            ArrayList<ContactListItemModel.ContactDataEntry> emailList = temp.getContactModel().getEmailArray();
            if (emailList != null && emailList.size() > 0) {
                for (ContactListItemModel.ContactDataEntry contactDataEntry : emailList) {
                    // Exact, case-sensitive comparison; the input was trimmed by the caller.
                    if (contactDataEntry.getData().equals(email)) {
                        HashMap map = new HashMap();
                        map.put("model", temp);
                        map.put("position", i);
                        return map;
                    }
                }
            }
            i++;
        }
        return null;
    }

    /**
     * Same lookup by contact number, counting only entries of type 2, the type the phone builder
     * gives to typed numbers; the position excludes the header rows.
     */
    private Map getContactByPhoneNumberInConferenceContactList(String phoneNumber) {
        if (conferenceContacts == null || conferenceContacts.isEmpty()) {
            return null;
        }

        int i = 0;
        for (Object entry : conferenceContacts) {
            ConferenceCallContactModel temp = (ConferenceCallContactModel) entry;
            if (temp.getContactModel().getContactNum() != null
                    && temp.getContactModel().getContactNum().equals(phoneNumber)
                    && temp.getType() == 2) {
                HashMap map = new HashMap();
                map.put("model", temp);
                map.put("position", i);
                return map;
            }
            i++;
        }
        return null;
    }

    /**
     * Turns typed text into a selection: emails and other input go to separate builders, both of
     * which return a model and a position (-1 when not found in the list).
     */
    private void handleTheInputContent(String content) {
        if (content == null || content.isEmpty() || contactAdapter == null) {
            return;
        }
        ConferenceCallContactModel item = null;
        int position = -1;

        Map map = null;
        if (DtUtil.isEmailValid(content)) {
            map = buildContactModelFromInputAsEmail(content);
        } else {
            map = buildContactModelFromInput(content);
        }

        // Both builders always put a non-null model in the map, creating one when the lookup
        // fails.
        item = (ConferenceCallContactModel) map.get("model");
        position = (Integer) map.get("position");

        // Identity used to test for duplicates is id followed by number, so the same number under
        // two contact ids counts as two entries.
        String selectedPhoneNumber = "" + item.getContactModel().getContactId() + item.getContactModel().getContactNum();
        boolean isContains = false;
        // Scans the current selection so a contact already selected is not added to the adapter
        // twice.
        final ArrayList<ConferenceCallContactModel> tempList = contactAdapter.getSelectedContacts();

        for (ConferenceCallContactModel temp : tempList) {
            // 判断是否是选中的
            if ((temp.getContactModel() != null)) {
                String temp1 = "" + temp.getContactModel().getContactId() + temp.getContactModel().getContactNum();
                if (selectedPhoneNumber.equals(temp1)) {
                    // 已选中
                    isContains = true;
                    break;
                }
            }
        }

        // The adapter gets the contact only when it is new; the chip below is added in both cases.
        if (isContains == false) {
            // 未选中
            contactAdapter.addSelected(item);
            // A found contact gets the indexed key the delete listener can turn into a row; a
            // made-up one gets number:id.
            if (position != -1) {
                String key = item.getContactModel().getContactNum()
                        + item.getContactModel().getContactId() + ":"
                        + position;
                contactPicker.addContact(key, item.getContactModel().getContactNameForUI());
            } else {
                String key = item.getContactModel().getContactNum()
                        + ":" + item.getContactModel().getContactId();
                contactPicker.addContact(key, item.getContactModel().getContactNameForUI());
            }
        } else {
            // 选中
            if (position != -1) {
                // An already selected contact still gets a chip with the same key rules as a new
                // one.
                String key = item.getContactModel().getContactNum()
                        + item.getContactModel().getContactId() + ":"
                        + position;
                contactPicker.addContact(key, item.getContactModel().getContactNameForUI());
            } else {
                String key = item.getContactModel().getContactNum()
                        + ":" + item.getContactModel().getContactId();
                contactPicker.addContact(key, item.getContactModel().getContactNameForUI());
            }
        }
    }

    /**
     * Binds the inflated child views and wires each listener; the side bar stays hidden until
     * setSideBar decides after loading.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_contacts_list, this);
        contactPicker = (ContactPickerView) findViewById(R.id.view_contact_picker);
        // Lets the picker take email addresses as input; handleTheInputContent tells them apart
        // from numbers.
        contactPicker.setmFilterEmail(true);
        listView = (ListView) findViewById(R.id.listview);
        sideBar = (NewContactsSideBar) findViewById(R.id.v_sidebar);
        sideBar.setVisibility(GONE);
        noResultView = findViewById(R.id.tv_no_result);
        inputToView = (TextView) findViewById(R.id.contact_pick_input_to_tv);
        sideBar.setOnTouchingLetterChangedListener(sideBarTouchListener);

        listView.setOnItemClickListener(itemClickListener);

        contactPicker.setPickerTextWatcher(pickerTextWatcher);
        contactPicker.setOnContactDelListener(contactDelListener);
        contactPicker.setOnContactAddListener(contactAddListener);
    }

    /**
     * Runs the load in the background, then hops to the main thread for everything that touches
     * views.
     */
    private void loadList() {
        new AsyncTask() {

            @Override
            public Object doInBackground(Object[] params) {
                // The field gets a new empty list before the query, so readers see an empty list
                // until partitioning fills it.
                conferenceContacts = new ArrayList<>();

                // The exclude list is passed to the query, which is why it is set before loading.
                ArrayList tmp = ContactDataManager.getInstance().getConferenceCallContacts(excludeList);

                // Switches java.util.Arrays to the legacy merge sort, which does not throw on a
                // comparator that breaks the ordering contract the way TimSort can.
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                try {
                    // Any exception from sorting or partitioning is swallowed, leaving
                    // conferenceContacts empty or partly filled.
                    Collections.sort(tmp, new ConferenceContactComparator());
                    FavoriteManager.getInstance().partitionConferenceFavoritesFirst(tmp, conferenceContacts);
                } catch (Exception e) {
                }

                // The adapter must exist before loadSelectList, which looks up indexes and adds
                // selections, and setSideBar, which counts its rows.
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        contactAdapter = new ConferenceContactAdapter(getContext(), conferenceContacts);
                        contactAdapter.setSideBar(sideBar);
                        listView.setAdapter(contactAdapter);
                        listView.setOnScrollListener(contactAdapter);
                        contactsLoaded = true;
                        // Applies the preselected contacts as chips and adapter selections.
                        loadSelectList();
                        setSideBar();
                    }
                });
                return null;
            }
        }.execute();
    }

	/**
     * 取选中的联系人列表
     */
    private void loadSelectList() {
        // Each preselected contact found in the full list gets an indexed key, others the
        // number:id form, so chip deletion can find them again.
        ArrayList<ConferenceCallContactModel> tempList = pendingSelectedList;
        for (ConferenceCallContactModel item : tempList) {
            int index = contactAdapter.indexOfContact(item);
            String key;

            if (index == -1) {
                key = item.getContactModel().getContactNum()
                        + ":" + item.getContactModel().getContactId();
            } else {
                key = item.getContactModel().getContactNum()
                        + item.getContactModel().getContactId() + ":"
                        + index;
            }
            // Chips and selections are added in one pass and the list is refreshed once at the
            // end.
            contactPicker.addContact(key, contactAdapter.getContactDisplayName(item));
            contactAdapter.addSelected(item);
        }
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the alphabet side bar only for longer lists with enough distinct sections.
     */
    private void setSideBar() {
        // when the list has fewer than 15 items, hide the SideBar
        if (contactAdapter.getCount() < 15){
            // Fewer than 15 rows: the side bar is hidden and marked off, so later handlers never
            // show it.
            sideBar.setVisibility(GONE);
            sideBarShown = false;
            return;
        }

        // Builds the section letters from the adapter's contents.
        sideBarCatalogs = DtUtil.getCatalogForSideBar(contactAdapter);

        sideBar.setCatalogs(sideBarCatalogs);
        int count = DtUtil.getIndexBarNumber(sideBarCatalogs);
        // Fewer than 3 sections are too few to be useful, so the side bar is hidden.
        if (count >= 3) {
            sideBar.setVisibility(VISIBLE);
            // With the keyboard up it stays invisible but marked as shown, so onSizeChanged can
            // bring it back when the keyboard closes.
            if (keyboardShown) {
                sideBar.setVisibility(INVISIBLE);
            }
            sideBarShown = true;
        } else {
            sideBar.setVisibility(GONE);
            sideBarShown = false;
        }
    }
    
    /**
     * Shows the selected count only when enabled; one Toast is reused so repeated taps update its
     * text instead of queueing new toasts.
     */
    private void showToast() {
        if (!showSelectTip) {
            return;
        }
        
        if (this.selectToast == null) {
            this.selectToast = Toast.makeText(getContext(), getContext().getString(R.string.contact_selected_tip, contactAdapter.getSelectedCount()), Toast.LENGTH_SHORT);
            selectToast.show();
        }else{
            selectToast.setText(getContext().getString(R.string.contact_selected_tip, contactAdapter.getSelectedCount()));
            selectToast.show();
        }
    }

    /**
     * Normalizes typed phone input, looks it up in the full list, and falls back to a new type 2
     * model with id -1.
     */
    public Map buildContactModelFromInput(String content) {
        String wholePhoneNumber = "";
        String pnm = "";
        int position = -1;

        pnm = content.trim();

        TZLog.d(TAG, "handleTheInputContent = " + pnm);
        // getProcessedString is applied first, and again below as a fallback when the parser gives
        // null.
        wholePhoneNumber = PhoneNumberParser.getProcessedString(pnm);
        String processedNumber = PhoneNumberParser.isMexicoNumber(wholePhoneNumber);
        if (processedNumber != null) {
            // For numbers flagged by isMexicoNumber, the extra digit or digits after the leading
            // 52 are dropped. Example: "5215512345678" becomes "52" + "5512345678" =
            // "525512345678".
            if (wholePhoneNumber.startsWith("521")) {
                wholePhoneNumber = "52" + wholePhoneNumber.substring(3);
            } else if (wholePhoneNumber.startsWith("+521")) {
                wholePhoneNumber = "+52" + wholePhoneNumber.substring(4);
            } else if (wholePhoneNumber.startsWith("5201")) {
                wholePhoneNumber = "52" + wholePhoneNumber.substring(4);
            } else if (wholePhoneNumber.startsWith("+5201")) {
                wholePhoneNumber = "+52" + wholePhoneNumber.substring(5);
            }
        }

        // The parsed number counts as valid only when parsing leaves the input unchanged.
        String phoneNumber = PhoneNumberParser.parserPhoneNumber(wholePhoneNumber);
        boolean isValid = false;
        // Example: parser returns "525512345678" for that same input, so isValid is true; any
        // change in the output leaves it false.
        if(phoneNumber != null && phoneNumber.equals(wholePhoneNumber)) {
            isValid = true;
        }

        // With no parse result, the processed form is used for the lookup instead.
        if (phoneNumber == null) {
            phoneNumber = PhoneNumberParser.getProcessedString(wholePhoneNumber);
        }

        ConferenceCallContactModel item = null;
        if(phoneNumber != null) {
            Map map = getContactByPhoneNumberInConferenceContactList(phoneNumber);
            if(map != null) {
                item = (ConferenceCallContactModel) map.get("model");
                position = (Integer) map.get("position");
                // The list index is shifted by headerOffset so it matches the indexes stored in
                // chip keys.
                position += headerOffset;
            }
        }

        // Not found: a stand-alone model is built with contact id -1, which selects the number:id
        // key form.
        if (item == null) {
            item = new ConferenceCallContactModel();
            item.setContactModel(new ContactListItemModel());
            item.setType(2);
            item.getContactModel().setContactId(-1);
            // Input that did not parse unchanged is marked with user id -2.
            if(!isValid) {
                item.getContactModel().setUserId(-2);
            }
            if (phoneNumber == null) {
                item.getContactModel().setContactName(wholePhoneNumber);
                item.getContactModel().setContactNum(wholePhoneNumber);
                item.getContactModel().setContactShowNumString(wholePhoneNumber);
                item.setPhoneNum(wholePhoneNumber);
                item.setCountryCode(DtUtil.getCountryCodeByPhoneNumber(wholePhoneNumber));
            } else {
                item.getContactModel().setContactName(phoneNumber);
                item.getContactModel().setContactNum(phoneNumber);
                item.getContactModel().setContactShowNumString(phoneNumber);
                item.setPhoneNum(phoneNumber);
                item.setCountryCode(DtUtil.getCountryCodeByPhoneNumber(phoneNumber));
            }
        } else {
            TZLog.d(TAG, "found model in compuse list by wholePhoneNumber = " + phoneNumber);
        }

        Map map = new HashMap();
        map.put("model", item);
        map.put("position", position);
        return map;
    }

    /**
     * Email version of the input builder: exact lookup by email, otherwise a new type 3 model with
     * id -1.
     */
    public Map buildContactModelFromInputAsEmail(String content) {
        String pnm = "";
        int position = -1;

        pnm = content.trim();

        TZLog.d(TAG, "handleTheInputContent = " + pnm);

        ConferenceCallContactModel item = null;
        // check if the input is already in the conference contact list
        Map map = getContactByEmailInConferenceContactList(pnm);
        // Found contacts get the header offset added, as in the phone builder.
        if(map != null) {
            item = (ConferenceCallContactModel) map.get("model");
            position = (Integer) map.get("position");
            position += headerOffset;
        }

        // The trimmed email fills name, number, display string and email, so the chip and list
        // show it as typed.
        if (item == null) {
            item = new ConferenceCallContactModel();
            item.setContactModel(new ContactListItemModel());
            item.setType(3);
            item.getContactModel().setContactId(-1);
            item.getContactModel().setContactName(pnm);
            item.getContactModel().setContactNum(pnm);
            item.getContactModel().setContactShowNumString(pnm);
            item.setEmail(pnm);
        } else {
            TZLog.d(TAG, "found model in compuse list by wholePhoneNumber = " + pnm);
        }

        map = new HashMap();
        map.put("model", item);
        map.put("position", position);
        return map;
    }

    /**
     * Runnable posted to the background thread for one keyword; matching runs there, and applying
     * results and chaining the next search run on the main thread.
     */
    public class ContactSearchTask implements Runnable {

        /**
         * Keyword this task matches; the results are applied only while it is non-empty.
         */
        public String keyword;
        public ArrayList contacts;
        /**
         * Contacts matching the keyword, filled by run on the background thread.
         */
        public ArrayList matchedContacts;
        /**
         * Every currently selected contact with a contact model, not only those matching; stays
         * null when nothing is selected.
         */
        public ArrayList selectedMatches;

        public ContactSearchTask(String keyword, ArrayList contacts) {
            this.keyword = keyword;
            this.contacts = contacts;

        }

        @Override
        public void run() {
            // Before loading finishes there is nothing to search; the task only releases
            // runningSearch, and only if it is still the one recorded.
            if(contactAdapter == null) {
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        if (runningSearch == ContactSearchTask.this) {
                            runningSearch = null;
                        }
                    }
                });
                return;
            }

            // Matches against the list captured when the task was built.
            this.matchedContacts = ContactDbManager.getMatchedConferenceContacts(this.contacts, this.keyword);
            // Read on the background thread while the main thread may change the selection.
            ArrayList<ConferenceCallContactModel> selectedList = contactAdapter.getSelectedContacts();
            if (selectedList != null && !selectedList.isEmpty()) {
                selectedMatches = new ArrayList<>();
                for (ConferenceCallContactModel model : selectedList) {
                    if ((model.getContactModel() != null)) {
                        // Records each selected model's index in the full list.
                        model.getContactModel().oldPosition = contactAdapter.indexOfContact(model);

                        // Collected even when they do not match, so selected contacts stay visible
                        // in the results.
                        selectedMatches.add(model);
                    }
                }
            }


            // Results are applied on the main thread, where the list view and search state are
            // touched.
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    // If the input was cleared meanwhile, nothing is shown and no queued search is
                    // started here.
                    if ((keyword != null) && !keyword.isEmpty() && (inputText != null) && !inputText.isEmpty()) {
                        if (searchAdapter == null) {
                            searchAdapter = new ConferenceContactAdapter(getContext(), matchedContacts);
                        }else{
                            searchAdapter.setContacts(matchedContacts);
                        }
                        // Passes the selected contacts to the search adapter, null when nothing is
                        // selected.
                        searchAdapter.setSelectedContacts(selectedMatches);
                        listView.setAdapter(searchAdapter);

                        if ((matchedContacts != null) && !matchedContacts.isEmpty()) {
                            noResultView.setVisibility(GONE);
                        } else {
                            // The label shows only when there are no matches and no selected
                            // contacts to show.
                            if (selectedMatches == null || selectedMatches.isEmpty()) {
                                noResultView.setVisibility(VISIBLE);
                            }else{
                                noResultView.setVisibility(GONE);
                            }
                        }

                        // Runs the newest queued keyword next, so searches do not overlap in this
                        // chain.
                        if (pendingSearch != null) {
                            runningSearch = pendingSearch;
                            pendingSearch = null;
                            DTBackgroundThread.getInstance().post(runningSearch);
                        } else {
                            runningSearch = null;
                        }
                    }
                }
            });
        }
    }
}
