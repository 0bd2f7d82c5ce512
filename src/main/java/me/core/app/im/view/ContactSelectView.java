/*
 * A FrameLayout for picking message recipients from the phone's contacts. Once contact data is
 * ready it loads the contact list in the background, shows it with an alphabet side bar, and keeps
 * one selected list in step with a ContactPickerView chip field and both list adapters. Tapping a
 * row toggles that contact's selection, and typed numbers are normalized and added as recipients.
 * Text typed in the picker runs searches on a background thread, with at most one running and one
 * pending search. Each selected entry is identified by its contact id followed by its number.
 */
package me.core.app.im.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

import me.core.app.im.adapter.ContactSectionAdapter;
import me.core.app.im.adapter.MessageComposeAllAdapter;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.util.Android13ToolsKt;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.view.contactpicker.ContactPickerView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import app.callhistory.db.ContactDbManager;

public class ContactSelectView extends FrameLayout {
    public View contactsContent;

    public ArrayList<ContactListItemModel> contactList;
    public ContactPickerView contactPicker;
    public ListView contactsListView;
    public MessageComposeAllAdapter contactsAdapter;
    public ListView searchListView;
    public MessageComposeAllAdapter searchAdapter;
    public Activity activity;
    public View progressBar;
    public NewContactsSideBar sideBar;

    /**
     * Created on the thread that constructs the view; SearchTask posts its results back through it
     * so list and visibility changes run on that thread.
     */
    public Handler handler = new Handler();
    public ArrayList<String> initialContacts;
    public ArrayList<ContactListItemModel> selectedList;
    /**
     * Last text reported by the picker's text watcher, returned by getLastInputText.
     */
    public String inputText = "";
    public SelectContactListener selectListener;
    /**
     * When false, showToast does nothing, so selection counts are never announced.
     */
    public boolean showSelectTip = true;
    public Toast toast;

    public View emptyView;
    public String[] sideBarLetters;
    /**
     * sideBarShown records whether setSideBar judged the bar worth showing; sideBarHidden records
     * that the last size change hid it. onSizeChanged reads both before restoring the bar.
     */
    public boolean sideBarShown = false;
    public boolean searching = false;
    public boolean sideBarHidden = false;
    public View searchNullView;
    public View searchContent;

    /**
     * Only one search is posted to DTBackgroundThread at a time. A newer keyword overwrites
     * pendingTask, so intermediate keywords are skipped: typing "a", "ab", "abc" quickly runs "a",
     * then only "abc".
     */
    public SearchTask runningTask;
    public SearchTask pendingTask;
    public class SearchTask implements Runnable {
        public String keyword;
        public ArrayList<ContactListItemModel> sourceList, results;

        public SearchTask(String search, ArrayList<ContactListItemModel> source) {
            keyword = search;
            sourceList = source;
        }

        @Override
        public void run() {
            // Runs on the background thread; the lookup reads the view's current contactList field
            // through lookupContactListByKeyword.
            results = lookupContactListByKeyword(keyword);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If the text was cleared meanwhile, showMatchedContacts set searching false
                    // and dropped the pending task, so the stale result is discarded instead of
                    // covering the full list.
                    if (!searching) {
                        runningTask = null;
                        return;
                    }
                    showSearchResult(results, keyword);
                    // Chains the newest waiting keyword only after the current result is shown,
                    // keeping the single-running-task rule.
                    if (pendingTask != null) {
                        runningTask = pendingTask;
                        pendingTask = null;
                        DTBackgroundThread.getInstance().post(runningTask);
                    } else {
                        runningTask = null;
                    }
                }
            });
        }
    }

    public ContactSelectView(Activity a) {
        this(a, null);
    }

    /**
     * The receiver is registered before initView because loadSystemContacts may unregister it at
     * once when contacts are already ready; unregistering a receiver that is not registered throws
     * IllegalArgumentException. The single-argument constructor passes null contacts.
     */
    public ContactSelectView(Activity a, ArrayList<String> contacts) {
        super(a);
        Android13ToolsKt.registerReceiver(a, contactsRefreshReceiver, new IntentFilter(BroadcastAction.CONTACT_REFRESH_COMPLETE));
        initialContacts = contacts;
        initView(a);
    }

    public interface SelectContactListener {
        void onContactAdded(ContactListItemModel contact);
        void onContactRemoved(ContactListItemModel contact);
    }

    private void initView(Activity a) {
        activity = a;
        // Inflates the layout with this view as parent, so the findViewById calls below search
        // this view's children.
        LayoutInflater.from(a).inflate(R.layout.messages_compose_all, this);
        searchNullView = findViewById(R.id.msg_phonebook_search_null);
        progressBar = findViewById(R.id.rl_progress_bar);
        contactsContent = findViewById(R.id.contacts_all_content);
        searchContent = findViewById(R.id.contacts_all_search);

        contactPicker = (ContactPickerView) findViewById(R.id.view_contact_picker);
        contactsListView = (ListView) findViewById(R.id.messages_all_users_list);
        sideBar = (NewContactsSideBar) findViewById(R.id.messages_all_users_sidebar);
        searchListView = (ListView) findViewById(R.id.messages_all_user_search_list);
        emptyView = findViewById(R.id.tv_empty);

        // The selected list exists before the picker listeners are wired, so their callbacks never
        // see it null.
        selectedList = new ArrayList<>();
        contactPicker.setOnContactAddListener(addListener);
        contactPicker.setOnContactDelListener(delListener);
        contactPicker.setPickerTextWatcher(textWatcher);
        contactPicker.setIsFromSMSView(true);

        // Called last because it touches progressBar, which must already be looked up.
        loadSystemContacts(a);
    }

    public BroadcastReceiver contactsRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A refresh-complete broadcast starts the load and then unregisters the receiver, so
            // only the first such broadcast reloads the list.
            if (BroadcastAction.CONTACT_REFRESH_COMPLETE.equals(intent.getAction())) {
                new LoadContactsTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {null, null, null});
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                context.unregisterReceiver(contactsRefreshReceiver);
            }
        }
    };

    private void loadSystemContacts(Context a) {
        // When contacts are not ready yet nothing loads here; loading waits for the refresh
        // broadcast.
        if (ContactDataManager.getInstance().isContactListReady()) {
            a.unregisterReceiver(contactsRefreshReceiver);
            new LoadContactsTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {null, null, null});
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Used to load contacts in the background
     */
    public class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<ContactListItemModel>> {

        @Override
        public ArrayList<ContactListItemModel> doInBackground(Void... params) {
            // Builds the list through ContactDbManager from initialContacts, which is null when
            // the single-argument constructor was used.
            return ContactDbManager.loadMsgComposeSmsList(initialContacts);
        }

        @Override
        public void onPostExecute(ArrayList<ContactListItemModel> result) {
            // initContactsListView sets the progress bar visible, so hiding it afterwards here
            // leaves it hidden once the list is built.
            contactList = result;
            initContactsListView();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void initContactsListView() {
        // A null or empty result skips all adapter and listener setup; the empty view appears only
        // for a non-null empty list.
        if (contactList == null || contactList.size() == 0) {
            showSystemContactsEmpty();
            return;
        }
        emptyView.setVisibility(View.GONE);
        contactsContent.setVisibility(View.VISIBLE);

        contactsAdapter = new MessageComposeAllAdapter(activity,
                contactList == null ? new ArrayList<ContactListItemModel>() : contactList);
        contactsAdapter.setSideBar(sideBar);
        contactsListView.setAdapter(contactsAdapter);
        contactsListView.setOnScrollListener(contactsAdapter);
        // Decides side bar visibility from the adapter's row count and catalog entries.
        setSideBar(contactsAdapter, sideBar, sideBarLetters);
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                TZLog.d("MessageComposeSMSView", "onItemClick position = " + position);
                // The adapter can return items that are not contact models; only
                // ContactListItemModel rows toggle selection.
                Object obj = parent.getAdapter().getItem(position);
                if (!(obj instanceof ContactListItemModel))
                    return;
                handleMessagesListItemClick((ContactListItemModel) obj);
            }
        });
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                Object obj = parent.getAdapter().getItem(position);
                if (!(obj instanceof ContactListItemModel))
                    return;
                handleMessagesListItemClick((ContactListItemModel) obj);
            }
        });
        NewContactsSideBar.OnTouchingLetterChangedListener listener = new NewContactsSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The star entry jumps to the top of the list instead of looking up a section.
                if (s.equals("✩")) {
                    contactsListView.setSelection(0);
                } else {
                    // Looks up the section by the letter's first character; -1 means no such
                    // section and leaves the scroll position alone.
                    int position = contactsAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        contactsListView.setSelection(position);
                    }
                }
            }
        };
        sideBar.setOnTouchingLetterChangedListener(listener);
    }

    /**
     * Lists with fewer than 15 rows get no side bar. Otherwise the catalog is built, and the bar
     * is hidden when DtUtil.getIndexBarNumber reports fewer than 3. A qualifying bar is still made
     * INVISIBLE while sideBarHidden is set, but sideBarShown becomes true so onSizeChanged can
     * restore it.
     */
    private void setSideBar(ContactSectionAdapter adapter, NewContactsSideBar sideBar, String[] sideBarLetters) {
        if (adapter.getCount() < 15) {
            sideBar.setVisibility(View.GONE);
            sideBarShown = false;
        } else {
            String[] catlogList = DtUtil.getCatalogForSideBar(adapter);
            sideBar.setCatalogs(catlogList);
            int count = DtUtil.getIndexBarNumber(catlogList);
            if (count < 3) {
                sideBar.setVisibility(View.GONE);
                sideBarShown = false;
            } else {
                sideBar.setVisibility(View.VISIBLE);
                if (sideBarHidden) {
                    sideBar.setVisibility(View.INVISIBLE);
                }
                sideBarShown = true;
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only growth of more than 100 pixels restores the bar. Going from 1000 to 1200 shows it,
        // 1200 to 1000 hides it, and 1000 to 1050 also hides it. On first layout oldh is 0, so any
        // height above 100 counts as growth.
        if (h - oldh > 100) {
            sideBarHidden = false;
            if (contactList != null && contactList.size() > 0 && sideBarShown) {
                sideBar.setVisibility(View.VISIBLE);
            }
        } else {
            sideBarHidden = true;
            sideBar.setVisibility(View.INVISIBLE);
        }
    }

    private void handleMessagesListItemClick(ContactListItemModel contact) {
        TZLog.d("MessageComposeSMSView", "handleMessagesListItemClick contact" + contact);
        if (contact == null) {
            return;
        }
        // Selection is matched by contact id and number, so a tap on a selected row removes it and
        // a tap on any other row adds it.
        int selected = getContactSeletedIndex(contact);
        boolean add;
        if (selected != -1) {
            // remove from contactPicker and list
            selectedList.remove(selected);
            add = false;
        } else {
            // add to picker and list
            selectedList.add(contact);
            add = true;
        }

        // Adapters are refreshed before the picker chips change, so list marks and chips agree
        // once the listener is called.
        setSysMessageAdapterSelectedContacts(selectedList);
        if (add) {
            addContact2PickerView(contact);
            // After an add the list is never empty, so this always asks for the count toast,
            // subject to showSelectTip.
            if (selectedList != null && selectedList.size() > 0) {
                showToast();
            }
            if (selectListener != null)
                selectListener.onContactAdded(contact);
        } else {
            // Rebuilds the same id-plus-number key used by addContact2PickerView: id 12 with
            // number "5551234" gives "125551234".
            removeContactFromPickerView(String.valueOf(contact.getContactId()) + contact.getContactNum());
            if (selectListener != null)
                selectListener.onContactRemoved(contact);
        }
    }

    /**
     * Gives each adapter that already exists the current selection and redraws it; the search
     * adapter is null until the first non-empty search.
     */
    private void setSysMessageAdapterSelectedContacts(ArrayList<ContactListItemModel> selectedList) {
        TZLog.d("MessageComposeSMSView", "setSysMessageAdapterSelectedContacts");
        if (contactsAdapter != null) {
            contactsAdapter.loadAllContacts(selectedList);
            contactsAdapter.notifyDataSetChanged();
        }
        if (searchAdapter != null) {
            searchAdapter.loadAllContacts(selectedList);
            searchAdapter.notifyDataSetChanged();
        }
    }

    private void addContact2PickerView(ContactListItemModel contact1) {
        String uniID = String.valueOf(contact1.getContactId()) + contact1.getContactNum();
        contactPicker.addContact(uniID, contact1.getContactNameForUI());
    }

    /**
     * Matches on both contact id and number, so one number stored under two different ids counts
     * as two entries.
     */
    private int getContactSeletedIndex(ContactListItemModel contact) {
        TZLog.d("MessageComposeSMSView", "isContactSeleted model contactid: " + contact.getContactId() + ", contact num: " + contact.getContactNum());
        for (int i = 0, length = selectedList.size(); i < length; i++) {
            ContactListItemModel tmpModel = selectedList.get(i);
            if (tmpModel.getContactId() == contact.getContactId() && tmpModel.getContactNum().equals(contact.getContactNum())) {
                return i;
            }
        }
        return -1;
    }

    private void removeContactFromPickerView(String uniID) {
        contactPicker.removeContact(uniID);
    }

    public ContactPickerView.OnContactAddListener addListener = new ContactPickerView.OnContactAddListener() {

        @Override
        public void onContactAdded(String contactNum) {
            // Called with text the picker commits as a new recipient; null or empty text is
            // ignored.
            if (contactNum == null || contactNum.isEmpty()) {
                return;
            }
            handleTheInputContent(contactNum);
            if (selectedList != null && selectedList.size() > 0) {
                showToast();
            }
        }

    };

    public ContactPickerView.OnContactDelListener delListener = new ContactPickerView.OnContactDelListener() {

        @Override
        public void onContactDeleted(String uniID, String number) {
            ContactListItemModel findModel = null;
            for (ContactListItemModel tmpModel : selectedList) {
                // The contact id plus the number string concatenates to the same key format used
                // elsewhere.
                if (uniID.equals(String.valueOf(tmpModel.getContactId() + tmpModel.getContactNum()))) {
                    findModel = tmpModel;
                    TZLog.d("MessageComposeSMSView", " find the contact name = " + findModel.getContactNameForUI() + " and will remove it");
                    break;
                }
            }

            if (findModel != null) {
                // Removes by index through getContactSeletedIndex, which finds the same entry
                // found above.
                selectedList.remove(getContactSeletedIndex(findModel));
                // Adapters are refreshed only when a contact list has loaded; the listener is told
                // either way.
                if (contactList != null && contactList.size() > 0) {
                    setSysMessageAdapterSelectedContacts(selectedList);
                }
                if (selectListener != null)
                    selectListener.onContactRemoved(findModel);
            }
        }
    };

    public ContactPickerView.PickerTextWatcher textWatcher = new ContactPickerView.PickerTextWatcher() {

        @Override
        public void onTextChanged(String text) {
            inputText = text;
            TZLog.d("MessageComposeSMSView", "onTextChanged text = " + text);
            showMatchedContacts(text);
        }

    };

    private void showMatchedContacts(String searchContent) {
        // Empty text ends searching, drops both tasks, and swaps the search area back to the full
        // list.
        if (searchContent == null || searchContent.length() == 0) {
            searching = false;
            pendingTask = runningTask = null;
            this.searchContent.setVisibility(View.GONE);
            contactsContent.setVisibility(View.VISIBLE);
            return;
        }
        searching = true;
        // A new task always replaces any pending one; it is posted immediately only when no search
        // is running.
        pendingTask = new SearchTask(searchContent, contactList);
        if (runningTask == null) {
            runningTask = pendingTask;
            pendingTask = null;
            DTBackgroundThread.getInstance().post(runningTask);
        }
    }

    private ArrayList<ContactListItemModel> lookupContactListByKeyword(String keyword) {
        ArrayList<ContactListItemModel> contacts = null;
        // An empty keyword returns the contactList reference itself, which showSearchResult
        // detects by identity. A null contactList yields null, which shows as no results.
        if (keyword.isEmpty()) {
            contacts = contactList;
        } else if (contactList != null) {
            contacts = ContactDbManager.getMatchedContactList(contactList, keyword);
        }
        return contacts;
    }

    private void showSearchResult(ArrayList<ContactListItemModel> contacts, String searchContent) {
        TZLog.d("MessageComposeSMSView", "showSearchResult searchContent = " + searchContent);
        if (contacts == null || contacts.size() == 0) {
            contactsContent.setVisibility(View.GONE);
            this.searchContent.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
            // With no results the "no match" view is shown only when the text is not
            // phone-number-like, meaning an optional "+" then digits: "+5255" hides it, "ana"
            // shows it.
            boolean isPhoneNumber = Pattern.compile("\\+?[0-9]*").matcher(searchContent).matches();
            if (!isPhoneNumber) {
                searchNullView.setVisibility(View.VISIBLE);
            } else {
                searchNullView.setVisibility(View.GONE);
            }
        } else {
            contactsContent.setVisibility(View.GONE);
            this.searchContent.setVisibility(View.VISIBLE);
            searchNullView.setVisibility(View.GONE);
            searchListView.setVisibility(View.VISIBLE);
            // A result list distinct from contactList goes to the search adapter, which is created
            // on first use and reused after that.
            if (contacts != contactList) {
                if (searchAdapter == null) {
                    searchAdapter = new MessageComposeAllAdapter(activity, contacts);
                    searchListView.setAdapter(searchAdapter);
                } else {
                    searchAdapter.loadContacts(contacts);
                }
                searchAdapter.loadAllContacts(selectedList);
                searchAdapter.notifyDataSetChanged();
            } else {
                // The contacts area was just hidden above, so this branch always swaps back to the
                // full list with the current selection.
                if (contactsContent.getVisibility() == View.GONE) {
                    this.searchContent.setVisibility(View.GONE);
                    contactsContent.setVisibility(View.VISIBLE);
                    contactsAdapter.loadAllContacts(selectedList);
                    contactsAdapter.loadContacts(contacts);
                }
                contactsAdapter.notifyDataSetChanged();
            }

        }
    }

    private void handleTheInputContent(String content) {
        if (content == null || content.isEmpty()) {
            return;
        }

        // The text is trimmed and processed by PhoneNumberParser before it is matched or stored.
        content = content.trim();
        TZLog.d("MessageComposeSMSView", "handleTheInputContent = " + content);
        String numberOnly = PhoneNumberParser.getProcessedString(content);
        // For numbers PhoneNumberParser accepts as Mexican, the extra "1" or "01" after the 52
        // country code is removed: "5215512345678" becomes "525512345678", and "+5201..." becomes
        // "+52...".
        if (PhoneNumberParser.isMexicoNumber(numberOnly) != null) {
            if (numberOnly.startsWith("521")) {
                numberOnly = "52" + numberOnly.substring(3);
            } else if (numberOnly.startsWith("+521")) {
                numberOnly = "+52" + numberOnly.substring(4);
            } else if (numberOnly.startsWith("5201")) {
                numberOnly = "52" + numberOnly.substring(4);
            } else if (numberOnly.startsWith("+5201")) {
                numberOnly = "+52" + numberOnly.substring(5);
            }
        }
        String wholePhoneNumber = PhoneNumberParser.parserPhoneNumber(numberOnly);
        // The number counts as complete only when parsing returns it unchanged; otherwise the
        // processed input is used as is.
        boolean isCompleteNumber = wholePhoneNumber != null && wholePhoneNumber.equals(numberOnly);
        if (wholePhoneNumber == null) {
            wholePhoneNumber = numberOnly;
        }
        // need to check whether phone num is in contactList
        ContactListItemModel item = null;
        if (wholePhoneNumber != null) {
            item = getContactByPhoneNumberInMsgComposeList(wholePhoneNumber);
        }
        // A number not found in the contact list gets a new model with contact id -1, and user id
        // -2 when it was not complete. Its display string keeps the processed input.
        if (item == null) {
            item = new ContactListItemModel();
            item.setContactId(-1);
            if (!isCompleteNumber) {
                item.setUserId(-2);
            }
            if (wholePhoneNumber == null) {
                item.setContactName(numberOnly);
                item.setContactNum(numberOnly);
                item.setContactShowNumString(numberOnly);
            } else {
                item.setContactName(wholePhoneNumber);
                item.setContactNum(wholePhoneNumber);
                item.setContactShowNumString(numberOnly);
            }
        } else {
            TZLog.d("MessageComposeSMSView", "found model in compuse list by wholePhoneNumber = " + wholePhoneNumber);
        }

        // Duplicates are detected by the id-plus-number key and not added twice, but the picker
        // and listener are still notified.
        String uniID = String.valueOf(item.getContactId()) + item.getContactNum();
        boolean needToAdd = true;
        for (ContactListItemModel obj : selectedList) {
            if (uniID.equals(String.valueOf(obj.getContactId()) + obj.getContactNum())) {// 已经被添加，不用再添加了
                needToAdd = false;
                break;
            }
        }

        if (needToAdd) {
            selectedList.add(item);
            setSysMessageAdapterSelectedContacts(selectedList);
        }
        addContact2PickerView(item);
        if (selectListener != null)
            selectListener.onContactAdded(item);
    }

    /**
     * Only an exact string match on the stored number is found, so a differently formatted number
     * is not matched.
     */
    private ContactListItemModel getContactByPhoneNumberInMsgComposeList(String phoneNumber) {
        if (contactList == null)
            return null;
        for (ContactListItemModel model : contactList) {
            if (model.getContactNum().equals(phoneNumber)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Clears the selection in the list, the picker chips and both adapters together.
     */
    public void clearSelectedContacts() {
        // 重置selectedList，同时也要清除adapter中选中的
        if (selectedList != null) {
            selectedList.clear();
            contactPicker.clearContacts();
            if (contactsAdapter != null) {
                contactsAdapter.loadAllContacts(selectedList);
                contactsAdapter.notifyDataSetChanged();
            }
            if (searchAdapter != null) {
                searchAdapter.loadAllContacts(selectedList);
                searchAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empties only the list; picker chips and adapter marks are left unchanged.
     */
    public void clearSelectedList() {
        if (selectedList != null) {
            selectedList.clear();
        }
    }

    public String getLastInputText() {
        return inputText;
    }

    /**
     * Returns the live list that this view keeps changing.
     */
    public ArrayList<ContactListItemModel> getSelectedList() {
        return selectedList;
    }

    /**
     * 设置选择联系人改变监听
     */
    public void setOnSelectContactChangedListener(SelectContactListener listener) {
        selectListener = listener;
    }

    public void setShowSelectTip(boolean isShow) {
        showSelectTip = isShow;
    }

    private void showToast() {
        if (!showSelectTip) {
            return;
        }
        // One Toast is created and reused, so later selections replace its text instead of
        // queueing new toasts.
        if (toast == null) {
            toast = Toast.makeText(activity, activity.getString(R.string.contact_selected_tip,
                    selectedList.size()), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setText(activity.getString(R.string.contact_selected_tip, selectedList.size()));
            toast.show();
        }
    }

    public void onFinished() {
        contactPicker.onFinish();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any visible count toast once the view leaves the window.
        if (toast != null) {
            toast.cancel();
        }
    }

    public void setAutoAddEnable(boolean enable) {
        contactPicker.setAutoAddEnable(enable);
    }

    private void showSystemContactsEmpty() {
        // Only a non-null empty list shows the empty view; a null list leaves both content areas
        // hidden with no message.
        if (contactList != null && contactList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

        searchContent.setVisibility(View.GONE);
        contactsContent.setVisibility(View.GONE);
    }
}
