/*
 * Shows the user's groups as a selectable, searchable list and keeps the set of chosen entries.
 * loadData builds allContacts on a background task from two group sources and sorts it by spelled
 * name. It also rebuilds selectedContacts from the list given to setImprotSelectedList, then
 * onPostExecute attaches the adapter and sets dataLoaded. Typing in the picker runs a
 * GroupSearchTask whose matches replace the shown rows, and clearing the text restores every
 * group. displayList mirrors what the adapter currently shows, so click positions index into it,
 * and tapping a group row toggles it in the selection that getSelectList returns.
 */
package me.core.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import app.group.GroupServiceManager;
import me.core.app.im.adapter.AppWallGroupAdapter;
import me.core.app.im.datatype.AppWallContactsModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.PingYinUtil;
import me.core.app.im.view.contactpicker.ContactPickerView;
import me.elrania.app.im.core.R;

public class AppWallGroupListView extends FrameLayout {
    /**
     * Stays false until loadData's onPostExecute has created the adapter; the text watcher ignores
     * input until then.
     */
    public boolean dataLoaded = false;
    public ContactPickerView contactPicker;
    public ListView listView;
    public View noResultView;
    public AppWallGroupAdapter adapter;
    /**
     * Every group row built by loadData, sorted by name; searches filter it and the clear-text
     * path shows it again.
     */
    public final ArrayList<AppWallContactsModel> allContacts = new ArrayList<>();
    /**
     * Filled by setImprotSelectedList; loadData reads it to preset bSelected and to seed
     * selectedContacts, so it must be set before loadData runs.
     */
    public ArrayList<AppWallContactsModel> importedList = new ArrayList<>();
    /**
     * Current selection, rebuilt by loadData and changed by row clicks; it can also hold type 1 or
     * 2 entries carried over from importedList, which never appear as rows.
     */
    public ArrayList<AppWallContactsModel> selectedContacts = new ArrayList<>();
    public ArrayList<AppWallContactsModel> searchResults = new ArrayList<>();
    /**
     * Rows in adapter order; each path that calls adapter.setData refills it with the same list,
     * so a click position maps to the right model.
     */
    public final ArrayList<AppWallContactsModel> displayList = new ArrayList<>();
    public Context context;
    /**
     * The search in flight, or null once its result has been applied.
     */
    public GroupSearchTask searchTask;
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes displayList, which must hold the adapter's current data.
            AppWallContactsModel appWallContactsModel = displayList.get(position);
            // Only group rows (type 0) can be toggled; other types are left as they are.
            if (appWallContactsModel.contactType != 0) {
                return;
            }
            appWallContactsModel.bSelected = !appWallContactsModel.bSelected;
            // Updates the tapped row's radio directly instead of rebinding the whole list.
            AppWallGroupAdapter.ViewHolder holder = (AppWallGroupAdapter.ViewHolder)view.getTag();
            holder.radio.setChecked(appWallContactsModel.bSelected);
            // The contains checks keep selectedContacts free of duplicates when the flag and the
            // list already agree.
            if (appWallContactsModel.bSelected && !selectedContacts.contains(appWallContactsModel)) {
                selectedContacts.add(appWallContactsModel);
            } else if (!appWallContactsModel.bSelected && selectedContacts.contains(appWallContactsModel)) {
                selectedContacts.remove(appWallContactsModel);
            }
            // category 1 shows search results, category 0 all groups
            if (adapter.getSelectedCount() == 1) {
                adapter.setData(0, allContacts);
                adapter.notifyDataSetChanged();
                displayList.clear();
                displayList.addAll(allContacts);
            }
        }

    };

    public ContactPickerView.PickerTextWatcher textWatcher = new ContactPickerView.PickerTextWatcher() {

        @Override
        public void onTextChanged(String text) {
            if (!dataLoaded) {
                return;
            }
            // Only one search runs at a time: any unfinished one is cancelled before a new one
            // starts or the list is reset.
            if (searchTask != null && !searchTask.isCancelled()) {
                searchTask.cancel(true);
            }
            // Null or empty text skips the task and shows all groups as category 0 at once.
            if (text == null || text.isEmpty()) {
                noResultView.setVisibility(View.GONE);
                adapter.setData(0, allContacts);
                adapter.notifyDataSetChanged();
                displayList.clear();
                displayList.addAll(allContacts);
            } else {
                searchTask = new GroupSearchTask(text);
                searchTask.execute();
            }

        }

    };

    public AppWallGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }
    
    /**
     * Inflates the shared contacts-list layout, hides its sidebar, turns off the picker's email
     * filter and wires the click and text listeners.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_contacts_list, this);
        contactPicker = (ContactPickerView) this.findViewById(R.id.view_contact_picker);
        contactPicker.setmFilterEmail(false);
        listView = (ListView) findViewById(R.id.listview);
        findViewById(R.id.v_sidebar).setVisibility(View.GONE);
        noResultView = findViewById(R.id.tv_no_result);
        listView.setOnItemClickListener(itemClickListener);
        contactPicker.setPickerTextWatcher(textWatcher);
        
    }

    /**
     * Returns the live field, so later clicks or another loadData change what the caller holds.
     */
    public ArrayList<AppWallContactsModel> getSelectList() {
        return selectedContacts;
    }

    public void loadData() {
        new AsyncTask() {

            @Override
            public Object doInBackground(Object[] params) {
                // The two sources are appended one after the other; a group present in both
                // becomes two rows.
                ArrayList<GroupModel> groups = ContactDataManager.getInstance().getGroups();
                ArrayList<GroupModel> groupsList = new ArrayList<GroupModel>(GroupServiceManager.getInstance().getGroupListInContactList());
                // Both lists are rebuilt from scratch, so calling loadData again resets the
                // selection to importedList and drops earlier clicks.
                allContacts.clear();
                selectedContacts.clear();
                for (GroupModel group : groups) {
                    AppWallContactsModel appWallGroupModel = new AppWallContactsModel();
                    appWallGroupModel.contactType = 0;
                    appWallGroupModel.groupModel = group;
                    // A row starts checked when its group id matches a type 0 entry in
                    // importedList.
                    if (isSelected(appWallGroupModel)) {
                        appWallGroupModel.bSelected = true;
                    }
                    allContacts.add(appWallGroupModel);
                }
                for (GroupModel group : groupsList) {
                    AppWallContactsModel appWallGroupModel = new AppWallContactsModel();
                    appWallGroupModel.contactType = 0;
                    appWallGroupModel.groupModel = group;
                    if (isSelected(appWallGroupModel)) {
                        appWallGroupModel.bSelected = true;
                    }
                    allContacts.add(appWallGroupModel);
                }
                // Sorting comes before the selection is built, so each imported group matches the
                // first equal-id row in display order.
                Collections.sort(allContacts, new GroupNameComparator());
                // A type 0 entry is replaced by the loaded row with the same group id and dropped
                // if none has it; types 1 and 2 are kept as given, and any other type is dropped.
                for (AppWallContactsModel appWallContactsModel : importedList) {
                    int contactType = appWallContactsModel.contactType;
                    if (contactType == 0) {
                        for (AppWallContactsModel model : allContacts) {
                            if (appWallContactsModel.groupModel != null && appWallContactsModel.groupModel.getGroupId() == model.groupModel.getGroupId()) {
                                selectedContacts.add(model);
                                break;
                            }
                        }
                    } else if (contactType == 1 || contactType == 2) {
                        selectedContacts.add(appWallContactsModel);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                // Created here on the main thread after the lists are filled; dataLoaded is set
                // last, so searches wait for it.
                adapter = new AppWallGroupAdapter(context);
                adapter.setData(0, allContacts);
                listView.setAdapter(adapter);
                displayList.clear();
                displayList.addAll(allContacts);
                dataLoaded = true;
            }

            // Orders rows by the lowercased spelling PingYinUtil returns for each group name;
            // charAt(0) requires that spelling to be non-empty.
            public class GroupNameComparator implements Comparator<AppWallContactsModel> {

                public int compareGroups(AppWallContactsModel appWallGroupModel1, AppWallContactsModel appWallGroupModel2) {
                    char first1 = PingYinUtil.converterToFirstSpell(appWallGroupModel1.groupModel.getGroupName()).toLowerCase().charAt(0);
                    char first2 = PingYinUtil.converterToFirstSpell(appWallGroupModel2.groupModel.getGroupName()).toLowerCase().charAt(0);
                    // names whose first letter lies beyond 'z' sort before the others
                    if (first1 > 'z' && first2 <= 'z') {
                        return -1;
                    } else if (first1 > 'z' && first2 > 'z') {
                        return (int)first1 - (int)first2;
                    } else if (first1 <= 'z' && first2 > 'z') {
                        return 1;
                    }
                    return PingYinUtil.converterToFirstSpell(appWallGroupModel1.groupModel.getGroupName()).toLowerCase().compareTo(PingYinUtil.converterToFirstSpell(appWallGroupModel2.groupModel.getGroupName()).toLowerCase());
                }

                @Override
                public int compare(AppWallContactsModel appWallGroupModel1, AppWallContactsModel appWallGroupModel2) {
                    return compareGroups(appWallGroupModel1, appWallGroupModel2);
                }

            }

            // True when any type 0 entry of importedList with a group has the same group id; it
            // runs once per loaded group, so cost grows with both list sizes.
            private boolean isSelected(AppWallContactsModel appWallGroupModel) {
                for (AppWallContactsModel model : importedList) {
                    if (model.contactType == 0) {
                        if (model.groupModel != null ) {
                            if (appWallGroupModel.groupModel.getGroupId() == model.groupModel.getGroupId()) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
            
        }.execute();
    }

    /**
     * Copies the entries, so later adds or removes in the caller's list do not reach importedList;
     * the copy takes effect on the next loadData.
     */
    public void setImprotSelectedList(ArrayList<AppWallContactsModel> list) {
        importedList.clear();
        importedList.addAll(list);
    }
    
    /**
     * Filters allContacts by keyword in the background and shows the matches as category 1 in
     * onPostExecute.
     */
    public class GroupSearchTask extends AsyncTask<Void, Void, Void> {
        public String keyword;
        public GroupSearchTask(String keyword) {
            this.keyword = keyword;
        }
        @Override
        public Void doInBackground(Void... params) {
            if (keyword == null || keyword.isEmpty()) {
                return null;
            }
            // Trimmed and lowercased with Locale.US like the names in matchesGroup, so " Work "
            // finds a group named "Team WORK".
            String query = keyword.trim().toLowerCase(Locale.US);
            // searchResults is a shared field that each task clears and refills.
            searchResults.clear();
            for (AppWallContactsModel contactsModel : allContacts) {
                if (contactsModel.contactType != 0) {
                    continue;
                }
                GroupModel groupModel = contactsModel.groupModel;
                if (groupModel != null) {
                    boolean merged = false;
                    merged = matchesGroup(groupModel, query);
                    if (merged) {
                        searchResults.add(contactsModel);
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            applyFilterResult(result);
        }

        public void applyFilterResult(Void result) {
            // An empty keyword leaves the list unchanged and only releases the task reference.
            if (keyword == null || keyword.isEmpty()) {
                searchTask = null;
                return;
            } 
            // The empty-state view shows only when nothing matched.
            if (searchResults.size() == 0) {
                noResultView.setVisibility(View.VISIBLE);
            } else {
                noResultView.setVisibility(View.GONE);
            }
            // Creates the adapter if none exists yet, otherwise reuses it.
            if (adapter == null) {
                adapter = new AppWallGroupAdapter(context);
                adapter.setData(1, searchResults);
                listView.setAdapter(adapter);
            } else {
                adapter.setData(1, searchResults);
                adapter.notifyDataSetChanged();
            }
            // displayList now mirrors searchResults, so clicks on search rows pick the right
            // model.
            displayList.clear();
            displayList.addAll(searchResults);
            searchTask = null;
        }

        /**
         * Case-insensitive substring match on the group name; a missing group or name never
         * matches.
         */
        public final boolean matchesGroup(GroupModel groupModel, String keyword) {
            if (groupModel == null) {
                return false;
            }
            if (groupModel.getGroupName() == null) {
                return false;
            }
            int index = groupModel.getGroupName().toLowerCase(Locale.US).indexOf(keyword);
            return index != -1;
        }
    }

}
