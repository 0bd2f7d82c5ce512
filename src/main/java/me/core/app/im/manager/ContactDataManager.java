/*
 * Keeps the app's in-memory contact state: device contacts by contact id with an index from hashed
 * numbers and emails to contact ids, server friends by user id and by hash, groups, social
 * contacts, and two display lists built from them. Device contacts are normalized and hashed in
 * batches (getNeedQuerySystemContacts, parsePhoneNumbersOfSystemContacts) and put back through
 * storeContact, which re-indexes them and posts search indexing to the main thread.
 * buildContactList joins each device contact's hashes against friendsByHash to fill
 * pendingContacts, and refreshFriendContacts joins each friend's hashes against contactIdsByMd5 to
 * fill allContacts; both do the work on the calling thread and post the list swap and a broadcast
 * to the main thread. Some collections are guarded by lock, listLock or their own monitor, while
 * groups, allContacts and contactsByUserId are read and changed without locking.
 */
package me.core.app.im.manager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import comparators.ContactListItemComparator;
import me.core.app.im.database.ContactSearchManager;
import me.core.app.im.datatype.conference.ConferenceCallContactModel;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.ContactListItemModel.ContactDataEntry;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.entity.InviteContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.PingYinUtil;
import me.core.app.im.util.SharedPreferencesUtilForCountryCode;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.datatype.DTSystemContactElement;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.BatchTimer;
import me.syvovik.app.im.util.Preconditions;
import app.stats.GaTracker;
import app.callhistory.db.ContactDbManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.VersionConstants;

/**
 * In-memory store of contacts, friends, groups and social contacts.
 */
public class ContactDataManager {
    /**
     * Monitor for pendingContacts; every find, copy, add and clear of that list holds it.
     */
    public final Object listLock = new Object();
    /**
     * Rows built by buildContactList from device contacts, one per contact plus one extra copy per
     * additional matched friend. The list is swapped on the main thread by replaceContactItems.
     */
    public ArrayList pendingContacts = new ArrayList();
    /**
     * Maps each search query id handed to ContactSearchManager to the model it stands for. A
     * contact with several numbers gets one copy of itself per number here.
     */
    public SparseArray modelsByQueryId = new SparseArray();
    /**
     * User id to one row of allContacts. When several rows share a user id, the row put last is
     * the one kept.
     */
    public Map contactsByUserId = new HashMap();
    /**
     * Friend rows built by refreshFriendContacts; rows without a device contact have contact id 0.
     */
    public ArrayList allContacts = new ArrayList();
    public boolean contactListReady;
    public boolean groupListReady;
    public boolean friendListReady;//是否已经转成好我们的FriendData
    /**
     * Guards phoneContactsById and contactIdsByMd5. Every method that takes it first checks that
     * it is not running on the main thread.
     */
    public Object lock = new Object();
    /**
     * Device contacts keyed by their contact id narrowed to int.
     */
    public SparseArray phoneContactsById = new SparseArray();
    /**
     * Hash of a normalized number or email to the Integer contact ids that hold it.
     * indexPhoneNumbers never adds an id twice to one list, and removePhoneContact leaves emptied
     * lists in place.
     */
    public HashMap contactIdsByMd5 = new HashMap();
    /**
     * Contact id to the query ids registered for it. A contact with an entry here counts as
     * indexed, so indexContactForSearch skips it.
     */
    public SparseArray queryIdsByContactId = new SparseArray();
    public ArrayList groups = new ArrayList();
    public ArrayList pendingGroupIds = new ArrayList();
    public ArrayList socialContacts = new ArrayList();
    public ArrayList searchPendingList = new ArrayList();
    public ArrayList extraContacts = new ArrayList();
    /**
     * Ids waiting for a download; mergeFriendList adds group ids here and starts the next download
     * while index 0 holds a non-zero id.
     */
    public ArrayList pendingContactIds = new ArrayList();
    /**
     * Static counter behind nextId, shared by every instance and starting at 1.
     */
    public static int nextIdValue = 1;
    /**
     * Staging list that processQueuedIds empties into pendingContactIds.
     */
    public ArrayList queuedIds = new ArrayList();
    /**
     * Friends from the server keyed by their Long user id.
     */
    public HashMap friendsById = new HashMap();
    public HashMap unusedMap = new HashMap();
    /**
     * The groups of the friend list that wait for their download, by Long group id: the list
     * gives their name, the download their owner and members. Access it under its own monitor.
     */
    public HashMap listedGroups = new HashMap();
    /**
     * Friend lookup by each non-empty md5 of phone, second phone and email, and by the decimal
     * text of a non-zero facebookId.
     */
    public HashMap friendsByHash = new HashMap();
    public Lock writeLock = new ReentrantLock();

    public static volatile ContactDataManager instance = null;

    /**
     * Double-checked locking: the unlocked check keeps later calls cheap, and the second check
     * under the class monitor stops two threads that both saw null from each creating an instance.
     * The field being volatile lets that second check see an instance published by another thread.
     */
    public static ContactDataManager getInstance() {
        if (instance == null) {
            synchronized (ContactDataManager.class) {
                if (instance == null) {
                    instance = new ContactDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gate for parsePhoneNumbersOfSystemContacts, which does nothing until this is true.
     */
    public boolean systemContactsRead = false;//是否已从数据库读取到数据
    /**
     * Set once the parse pass has run, so later calls to parsePhoneNumbersOfSystemContacts return
     * at once.
     */
    public boolean phoneNumbersParsed = false;
    /**
     * Set under lock before the database query, so loadContactAdditionalInfo queries at most once
     * per instance.
     */
    public boolean additionalInfoLoaded = false;

    /**
     * Returns the live list from the index, not a copy, or null when no contact holds the hash.
     * Callers that walk it after releasing lock copy it while still holding lock, as
     * refreshFriendContacts does.
     */
    public ArrayList getContactIdsByMd5(String md5) {
        Preconditions.checkState(" this function should not run in main thread",
                Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        synchronized (lock){
            return (ArrayList)contactIdsByMd5.get(md5);
        }
    }

    /**
     * Drops only the hash entry; the friend stays in friendsById and under its other hashes.
     */
    public void removeFriendByHash(String hash){
        synchronized (friendsByHash){
            friendsByHash.remove(hash);
        }
    }

    /**
     * Same lookup as getContactIdsByMd5 but without the thread check and without taking lock.
     */
    public ArrayList peekContactIdsByMd5(String md5) {
        return (ArrayList)contactIdsByMd5.get(md5);
    }


    /**
     * Finds the first group with the id and removes it after the loop, so the list is not changed
     * while being iterated. An unknown id changes nothing.
     */
    public void removeGroup(long groupId) {
        GroupModel groupModel = null;
        for (GroupModel id : (ArrayList<GroupModel>)groups) {
            if (id.getGroupId() == groupId) {
                groupModel = id;
                break;
            }
        }
        if (groupModel != null) {
            groups.remove(groupModel);
        }
    }

    /**
     * Delegates to the user-id map, so the argument is matched as a user id, not as a contact id.
     */
    public ContactListItemModel getContactById(long id){
        return getContactByUserId(id);
    }

    /**
     * Removes the contact and takes its id out of the hash list of each of its phone and email
     * entries, using the md5 already stored on each entry. Call it before an entry's data and hash
     * change, or the old hash keeps pointing at the contact.
     */
    public void removePhoneContact(int contactId) {
        Preconditions.checkState(" this function should not run in main thread",
                Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        synchronized (lock){
            ContactListItemModel model = (ContactListItemModel)phoneContactsById.get(contactId);
            if (model == null) {
                return;
            }
            phoneContactsById.remove(contactId);
            ArrayList allDataEntries = new ArrayList();
            if (model.getPhoneNumberArray() != null) {
                allDataEntries.addAll(model.getPhoneNumberArray());
            }
            if (model.getEmailArray() != null) {
                allDataEntries.addAll(model.getEmailArray());
            }
            int n = allDataEntries.size();
            for (int i = 0; i < n; i++) {
                ContactListItemModel.ContactDataEntry phoneNumber = (ContactListItemModel.ContactDataEntry)allDataEntries.get(i);
                ArrayList contactList = (ArrayList) contactIdsByMd5.get(phoneNumber.getMd5Data());
                if (contactList != null) {
                    // The Integer cast selects remove(Object), which deletes the value; with an
                    // int it would delete by position.
                    contactList.remove((Integer)contactId);
                }
            }
        }
    }

    /**
     * The key must be a Long; Long equality compares values, so any Long with the same number
     * finds the friend.
     */
    public DTFriend getFriendById(Long useid){
        synchronized (friendsById) {
            return (DTFriend)friendsById.get(useid);
        }
    }

    /**
     * Unregisters every query id of the contact from modelsByQueryId and forgets the contact's
     * list, so a later indexContactForSearch call indexes it again. Nothing is removed from
     * ContactSearchManager here.
     */
    public void removeQueryIdsForContact(int contactId) {
        ArrayList queryIds = (ArrayList) queryIdsByContactId.get(contactId);
        if (queryIds != null) {
            for (int i = 0; i < queryIds.size(); i++) {
                modelsByQueryId.remove((Integer)queryIds.get(i));
            }
            queryIdsByContactId.remove(contactId);
        }
    }

    /**
     * Snapshot taken under the map's monitor; its order is HashMap iteration order, which is
     * unspecified.
     */
    public ArrayList getAllFriends(){
        ArrayList list = new ArrayList();
        synchronized (friendsById) {
            Iterator it = friendsById.entrySet().iterator();
            while (it.hasNext()){
                Map.Entry entry = (Map.Entry)it.next();
                DTFriend friend = (DTFriend)entry.getValue();
                list.add(friend);
            }
        }
        return list;
    }

    /**
     * Disconnect a list of contacts from a group.
     */
    public void removeUsersFromGroup(long groupId, ArrayList userids) {
        // Each user id string is parsed with Long.valueOf, so a non-numeric id throws
        // NumberFormatException. For every id the first member with that user id is removed; an
        // unknown group or member changes nothing.
        GroupModel groupModel = null;
        for (GroupModel id : (ArrayList<GroupModel>)groups) {
            if (id.getGroupId() == groupId) {
                groupModel = id;
                break;
            }
        }
        if (groupModel != null) {
            for(String userid : (ArrayList<String>)userids){
                ContactListItemModel subUser = null;
                ArrayList groupUsers = groupModel.getSubUserList();
                for (ContactListItemModel uid : (ArrayList<ContactListItemModel>)groupUsers) {
                    // The long from getUserId and the Long from valueOf are compared as numbers
                    // after unboxing.
                    if (uid.getUserId() == Long.valueOf(userid)) {
                        subUser = uid;
                        break;
                    }
                }
                if (subUser != null) {
                    groupUsers.remove(subUser);
                }
            }
        }
    }

    /**
     * A null hash returns null without taking the monitor. Keys include the decimal text of
     * facebookId, so that text finds the friend too.
     */
    public DTFriend getFriendByHash(String md5){
        if(md5 == null){
            return null;
        }
        synchronized (friendsByHash){
            return (DTFriend)friendsByHash.get(md5);
        }
    }

    /**
     * The Long parameter makes this remove(Object), which removes by value, not by index.
     */
    public void removePendingContactId(Long id){
        synchronized (pendingContactIds) {
            pendingContactIds.remove(id);
        }
    }

    /**
     * The monitor is held only while the reference is read; the caller gets the live list.
     */
    public ArrayList getPendingList(){
        synchronized (searchPendingList) {
            return searchPendingList;
        }
    }

    /**
     * Rebuilds allContacts and contactsByUserId from the given rows in their order; when two rows
     * share a user id, the later one ends up in the map.
     */
    public void replaceContacts(ArrayList newList) {
        clearContacts();
        addAllToIndex(newList);
    }

    public ArrayList getAllContacts(){
        return allContacts;
    }

    /**
     * The ready flag is set before the list is swapped, not after.
     */
    public void replaceGroups(ArrayList newList) {
        setGroupListReady(true);
        clearGroups();
        groups.addAll(newList);
    }

    public int getContactCount(){
        return allContacts.size();
    }
    /**
     * Clears and refills pendingContacts, each step under listLock.
     */
    public void replaceContactItems(ArrayList tempList) {
        clearContactItems();
        addContactItems(tempList);
    }

    public Map getContactMap() {
        return contactsByUserId;
    }

    public void setFriendListReady(boolean ready) {
        friendListReady = ready;
    }

    /**
     * Linear search on socialID; returns the stored element itself, not a copy.
     */
    public DTSocialContactElement getSocialContactById(long socialId){
        synchronized (socialContacts){
            int size = socialContacts.size();
            for (int i = 0; i < size; i++){
                if (((DTSocialContactElement)socialContacts.get(i)).socialID == socialId){
                    return (DTSocialContactElement)socialContacts.get(i);
                }
            }
            return null;
        }
    }

    public void setContactListReady(boolean ready) {
        this.contactListReady = ready;
    }

    /**
     * Ids of zero or less return null at once: friend rows without a device contact carry contact
     * id 0 and would otherwise match.
     */
    public ContactListItemModel getContactByContactId(long contactId){
        if(contactId <= 0){
            return null;
        }
        for (ContactListItemModel contact : (ArrayList<ContactListItemModel>)this.allContacts) {
            if (contact.getContactId() == contactId) {
                return contact;
            }
        }
        return null;

    }

    public void setGroupListReady(boolean ready) {
        groupListReady = ready;
    }

    public ContactListItemModel getContactByUserId(long userId){
        return (ContactListItemModel)contactsByUserId.get(userId);
    }

    /**
     * A null list is ignored; there is no duplicate check.
     */
    public void addExtraContacts(ArrayList contacts) {
        if(contacts != null){
           extraContacts.addAll(contacts);
        }
    }

    /**
     * Linear scan of all friends under their monitor; the first match in HashMap order wins if two
     * friends share the hash. Null or empty input is logged and returns null.
     */
    public DTFriend getFriendByMd5Email(String md5Email) {
        if (md5Email == null || md5Email.isEmpty()) {
            TZLog.e("ContactDataMgr", "getDtFriendByMd5Email md5Email is empty");
            return null;
        }
        synchronized (friendsById) {
            Iterator it = friendsById.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                DTFriend friend = (DTFriend)entry.getValue();
                if (md5Email.equals(friend.md5Email)) {
                    return friend;
                }
            }
        }
        return null;
    }

    public void setSystemContactsRead(boolean hasRead) {
        systemContactsRead = hasRead;
    }

    /**
     * Same scan as getFriendByMd5Email, matched against md5PhoneNumber2.
     */
    public DTFriend getFriendByMd5SecondPhoneNumber(String md5SecondPhoneNumber) {
        if (md5SecondPhoneNumber == null || md5SecondPhoneNumber.isEmpty()) {
            TZLog.e("ContactDataMgr", "getDtFriendByMd5SecondPhoneNumber md5SecondPhoneNumber is empty");
            return null;
        }
        synchronized (friendsById) {
            Iterator it = friendsById.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                DTFriend friend = (DTFriend)entry.getValue();
                if (md5SecondPhoneNumber.equals(friend.md5PhoneNumber2)) {
                    return friend;
                }
            }
        }
        return null;
    }
    /**
     * Requests the legacy merge sort through the java.util.Arrays.useLegacyMergeSort property
     * before sorting. Any exception from the sort is swallowed, so on failure the list stays in
     * whatever order the sort left it.
     */
    public final void sortContacts(ArrayList contacts){
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try {
            Collections.sort(contacts, new ContactListItemComparator());
        } catch (Exception ex) {
        }
    }
    /**
     * Returns the empty string, not null, when no social contact has the id.
     */
    public String getSocialPhotoUrl(long socialId){
        synchronized (socialContacts){
            for(DTSocialContactElement socialContact : (ArrayList<DTSocialContactElement>)socialContacts){
                if(socialContact.socialID == socialId){
                    return socialContact.photoUrl;
                }
            }
        }
        return "";
    }
    /**
     * Sets the contact name of the friend entries (without a local contact) of the given user
     * and updates the user id map.
     */
    public void updateContactName(long userId, String contactName){
        // Only rows with contact id 0, which are friend rows not linked to a device contact, get
        // the new name. Each such row is put back in contactsByUserId, so the map ends on the last
        // renamed row. The list is sorted whenever it is non-empty, even when no row matched.
        if (allContacts != null && allContacts.size() > 0) {
            for (ContactListItemModel model : (ArrayList<ContactListItemModel>)allContacts) {
                if (userId == model.getUserId()) {
                    if (model.getContactId() == 0) {
                        model.setContactName(contactName);

                        contactsByUserId.remove(userId);
                        contactsByUserId.put(userId, model);
                    }
                }
            }
            sortContacts(allContacts);
        }
    }

    /**
     * Returns the live list; the other members here read and change it only under its own monitor.
     */
    public ArrayList getSocialContacts(){
        return this.socialContacts;
    }
    /**
     * Sets the version on the first group with the id, which is the value mergeFriendList compares
     * with profileVersionCode. An unknown id is ignored.
     */
    public void updateGroupVersion(long groupVersionCode, long groupId){
        for (GroupModel group : (ArrayList<GroupModel>)groups) {
            if (group.getGroupId() == groupId) {
                group.setGroupVersion(groupVersionCode);
                break;
            }
        }
    }

    public int getFriendCount(){
        synchronized (friendsById) {
            return friendsById.size();
        }
    }
    /**
     *
     * @param userId 联系人 user id
     * @param nickName 要保存的nick name
     */
    public void updateNickName(long userId, String nickName){
        //update the AllContacts
        if (allContacts != null && allContacts.size() > 0) {
            // Unlike updateContactName, every row with the user id is changed, including rows
            // linked to a device contact, and the map ends on the last such row.
            for (ContactListItemModel model : (ArrayList<ContactListItemModel>)allContacts) {
                if (userId == model.getUserId()) {
                    model.setNickName(nickName);

                    contactsByUserId.remove(userId);
                    contactsByUserId.put(userId, model);
                }
            }
            sortContacts(allContacts);
        }
        // The database is updated even when allContacts is empty or holds no row for the user.
        ContactDbManager.updateNickNameByUserId(userId,nickName);
    }

    public ArrayList getGroups(){
        return groups;
    }

    /**
     * Linear search; returns the first group with the id or null.
     */
    public GroupModel getGroupById(long mGroupId){
        for (int i=0; i< groups.size(); i++) {
            if (((GroupModel)groups.get(i)).getGroupId() == mGroupId) {
                return (GroupModel)groups.get(i);
            }
        }
        return null;

    }

    /**
     * Like getGroupById, but null elements are skipped.
     */
    public GroupModel findGroupById(long id) {
        for (GroupModel model : (ArrayList<GroupModel>)groups) {
            if (model !=null && model.getGroupId() == id) {
                return model;
            }
        }
        return null;
    }

    /**
     * Builds one invite row per non-empty phone number of each device contact. For a contact
     * already linked to a user, the number that linked it (its contactNum) is left out. Example:
     * userId 7 with numbers "111" and "222" and contactNum "111" gives a single row for "222".
     * Both data and raw data get the stored number.
     */
    public ArrayList getInviteContacts() {
        Preconditions.checkState(" this function should not run in main thread",
                Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        ArrayList contacts = new ArrayList();
        synchronized (lock) {
            SparseArray contactMap = getPhoneContactMap();
            for (int i = 0; i < contactMap.size(); i++) {
                ContactListItemModel contact = (ContactListItemModel) contactMap.valueAt(i);
                ArrayList numberArray = null ;
                if(contact != null){
                    numberArray = contact.getPhoneNumberArray();
                }

                if (numberArray != null && numberArray.size() > 0) {
                    int n = numberArray.size();
                    for (int j = 0; j < n; j++) {
                        ContactListItemModel.ContactDataEntry phoneNumber = (ContactListItemModel.ContactDataEntry) numberArray.get(j);
                        if (phoneNumber.getData() != null && !"".equals(phoneNumber.getData())) {
                            if(contact.getUserId()!=0 && phoneNumber.getData().equals(contact.getContactNum())){
                                continue;
                            }
                            InviteContactListItemModel model = new InviteContactListItemModel();
                            model.setContactName(contact.getContactNameRaw());
                            model.setContactId(contact.getContactId());
                            model.setData(phoneNumber.getData());
                            model.setRawData(phoneNumber.getData());
                            model.setDataType(contact.getDataType());
                            model.setPinyin(contact.getPingyinName());
                            contacts.add(model);
                        }
                    }
                }
            }
        }
        return contacts;
    }

    public ArrayList getExtraContacts(){
        return this.extraContacts;
    }

    /**
     * Filters the device contacts that have a phone number and sorts them the same way as
     * sortContacts. The result list is new, but the models in it are shared with
     * phoneContactsById.
     */
    public ArrayList getContactsWithPhone() {
        Preconditions.checkState(" this function should not run in main thread",
                Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        synchronized (lock) {
            SparseArray contactMap = getPhoneContactMap();
            ArrayList contacts = new ArrayList();
            if (contactMap != null) {
                for (int i = 0; i < contactMap.size(); i++) {
                    ContactListItemModel contact = (ContactListItemModel)contactMap.valueAt(i);
                    if (contact != null && contact.hasPhoneNumber()) {
                        contacts.add(contact);
                    }
                }
                if (contacts.size() > 0) {
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    try {
                        Collections.sort(contacts, new ContactListItemComparator());
                    } catch (Exception ex) {}
                }
            }
            return contacts;
        }
    }

    /**
     * Takes the next batch of device contacts that still have query state 0, normalizes and hashes
     * their entries, and returns them as elements carrying only hashes. The batch is marked as
     * queried in memory, then its entries are written to the database. Callers call it again until
     * it returns an empty list.
     */
    public ArrayList getNeedQuerySystemContacts(){
        Preconditions.checkState(" this function should not run in main thread",
                Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        BatchTimer batchTime = new BatchTimer();
        ArrayList contacts = new ArrayList();
        ArrayList newContacts = new ArrayList();
        synchronized (lock){
            for (int i=0; i< phoneContactsById.size(); i++) {
                ContactListItemModel model = (ContactListItemModel) phoneContactsById.valueAt(i);
                if(model == null){
                    continue;
                }
                // Only contacts with query state 0 are taken. When 50 are already collected, the
                // loop stops before touching the next one, so that contact keeps state 0 for the
                // next call.
                if (model.getQueryState() == 0) {
                    // Hardcap at 50
                    if (contacts.size() == 50) {
                        TZLog.d("ContactDataMgr", " getNeedQuerySystemContactList query contact size is 50 break");
                        break;
                    }

                    // Takes the contact out of the map and the hash index before its data changes.
                    // storeContact below puts it back with the new hashes, so the index never
                    // keeps hashes of the old data.
                    ContactDataManager.getInstance().removePhoneContact((int)model.getContactId());
                    DTSystemContactElement contactElement = new DTSystemContactElement();
                    contactElement.localId = (int) model.getContactId();
                    contactElement.displayName = model.getContactName();
                    contactElement.userID = 0;
                    ArrayList phones = new ArrayList();
                    ArrayList emails = new ArrayList();

                    ArrayList<ContactListItemModel.ContactDataEntry> allData = model.getAllContactDataEntryList();
                    boolean savedPhone = false;
                    for (ContactListItemModel.ContactDataEntry data : allData) {
                        int type = data.getDataType();
                        String originalData = data.getmOriginalData();//原始号码
                        if (originalData == null || originalData.isEmpty()) {
                            TZLog.e("ContactDataMgr", "getNeedQuerySystemContactList phoneNumber is null");
                            continue;
                        }

                        // Work starts from the original text, not from the data of an earlier
                        // pass, so every call gives the same result for the same entry.
                        String dealNumber = originalData;
                        // Only entries of this type are parsed as phone numbers. If the parser
                        // returns null, getProcessedString is used instead. Other entries, such as
                        // emails, keep their original text.
                        if (type == VersionConstants.defaultVersion) {//PHONE_DATA_TYPE
                            String parsed = PhoneNumberParser.parserPhoneNumber(originalData);
                            if (parsed == null) {
                                parsed = PhoneNumberParser.getProcessedString(originalData);
                            }
                            dealNumber = parsed;
                            // The first phone entry that gets this far becomes the contact's
                            // contactNum, even if its normalized number turns out empty below.
                            if(!savedPhone){
                                savedPhone = true;
                                model.setContactNum(dealNumber);
                            }
                        }
                        // An empty normalized value is logged, and the entry keeps its old data
                        // and hash.
                        if (dealNumber != null && !"".equals(dealNumber)) {
                            String md5 = DtUtil.md5HexDigest(dealNumber);
                            // An empty hash is logged and the entry is skipped, so its data is not
                            // replaced either.
                            if(md5 == null || "".equals(md5)){
                                TZLog.e("ContactDataMgr", " parsedNumber = " + dealNumber + " orginalPhoneNumber = " + originalData+" contactName = "+model.getContactName());
                                TZLog.e("ContactDataMgr", " md5PhoneNumber = " + md5);
                                continue;
                            }
                            // Hashes are collected without duplicates. Example: entries "12 34"
                            // and "1234" that normalize to the same number add one hash to phones.
                            // Both entries still get their data and hash set below.
                            if (type == VersionConstants.defaultVersion) {
                                if (!phones.contains(md5)) {
                                    phones.add(md5);
                                }
                            } else if (type == VersionConstants.initialVersion) {
                                if (!emails.contains(md5)) {
                                    emails.add(md5);
                                }
                            }
                            // The entry now holds the normalized text, while mOriginalData keeps
                            // what the user typed. The database write below stores both.
                            data.setData(dealNumber);
                            data.setMd5Data(md5);
                        } else {
                            TZLog.e("ContactDataMgr", " parsedNumber = " + dealNumber + " orginalPhoneNumber = " + originalData);
                        }
                    }

                    // Re-adds the contact under its id and indexes the new hashes. Search indexing
                    // is posted to the main thread.
                    ContactDataManager.getInstance().storeContact(model);
                    // Marks the contact as taken, so later calls skip it.
                    model.setQueryState(1);

                    contactElement.aMD5PhoneNumbers = phones;
                    contactElement.aMD5Emails = emails;
                    // A contact already in this batch is not added a second time.
                    boolean found = false;
                    for (DTSystemContactElement c : (ArrayList<DTSystemContactElement>)contacts) {
                        if (c.localId == contactElement.localId) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        contacts.add(contactElement);
                        newContacts.add(model);
                    }
                }
            }
        }
        batchTime.stop();

        // Runs after lock is released. All entries of the batch are written in one transaction.
        // Any exception is swallowed, and the transaction then ends without the success mark, so
        // none of the rows are kept. The in-memory changes made above remain either way.
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        try {
            db.beginTransaction();
            for (ContactListItemModel tempModel : (ArrayList<ContactListItemModel>)newContacts) {
                ArrayList<ContactListItemModel.ContactDataEntry> tempList = tempModel.getAllContactDataEntryList();
                for (ContactListItemModel.ContactDataEntry data : tempList) {
                    String parsedNumber = data.getData();//去特殊字符后
                    String md5 = data.getMd5Data();
                    ContactDbManager.updateLocalUserData(tempModel.getContactId(), data.getmOriginalData(), parsedNumber, md5);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            try {
                // An IllegalStateException from ending the transaction is logged and not rethrown.
                db.endTransaction();
            } catch (IllegalStateException ignored) {
                TZLog.e("ContactDataMgr", ignored.toString());
            }
        }
        return contacts;
    }
    /**
     * Each contact replaces any model with the same id and has its hashes indexed under lock.
     * Search indexing is posted to the main thread, one task per contact.
     */
    public void addPhoneContacts(ArrayList array) {
        Preconditions.checkState(" this function should not run in main thread",
                Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        synchronized (lock) {
            ContactListItemModel contact;

            for (int i = 0; i < array.size(); i++) {
                contact = (ContactListItemModel)array.get(i);
                phoneContactsById.put((int)contact.getContactId(), contact);
                indexPhoneNumbers(contact);

                final ContactListItemModel model = contact;
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    public void run() {
                        queueSearchIndex(model);
                    }
                });
            }
        }
    }

    /**
     * Returns the social contacts whose userID is zero or less, as a new list of the stored
     * elements.
     */
    public ArrayList getUnlinkedSocialContacts(){
        ArrayList unlinked = new ArrayList();

        synchronized (socialContacts){
            for(int i = 0; i< socialContacts.size(); i++){
                if(((DTSocialContactElement)socialContacts.get(i)).userID <= 0){
                    unlinked.add((DTSocialContactElement)socialContacts.get(i));
                }
            }
        }

        return unlinked;
    }

    /**
     * The friend replaces any earlier friend with the same user id. Each non-empty hash, and
     * facebookId when it is non-zero, maps to this friend, so a hash shared with another friend
     * now points here. The two maps are updated under their own monitors, one after the other.
     */
    public void addFriend(DTFriend friend){
        synchronized (friendsById){
            friendsById.put(friend.userId,friend);
        }
        synchronized (friendsByHash){
            if(friend.md5PhoneNumber != null && !"".equals(friend.md5PhoneNumber)){
                friendsByHash.put(friend.md5PhoneNumber,friend);
            }
            if(friend.md5PhoneNumber2 != null && !"".equals(friend.md5PhoneNumber2)){
                friendsByHash.put(friend.md5PhoneNumber2,friend);
            }
            if(friend.md5Email != null && !"".equals(friend.md5Email)){
                friendsByHash.put(friend.md5Email,friend);
            }
            if(friend.facebookId != 0){
                friendsByHash.put(""+friend.facebookId,friend);
            }
        }

    }

    /**
     * Collects up to 30 social contacts with uploadstate 0 in list order. A second element with a
     * socialID already collected is logged, reported to GaTracker and skipped.
     */
    public ArrayList getPendingSocialUploads(){
        ArrayList contacts = new ArrayList();

        synchronized (socialContacts){
            for(int i = 0; i< socialContacts.size(); i++){
                DTSocialContactElement contact = (DTSocialContactElement)socialContacts.get(i);
                if (contact.uploadstate == 0){
                    boolean found = false;
                    DTSocialContactElement elem = contact;
                    for(int j = 0; j < contacts.size(); j++){
                        if(((DTSocialContactElement)contacts.get(j)).socialID == elem.socialID){
                            found = true;
                            TZLog.e("ContactDataMgr","Add duplicate update fb contact fbid "+((DTSocialContactElement)contacts.get(j)).socialID);
                            GaTracker.getInstance().setFlag("Try to add duplicate fb contact into upload queue "+((DTSocialContactElement)contacts.get(j)).socialID,false);
                            break;
                        }
                    }
                    if(!found){
                        contacts.add((DTSocialContactElement)socialContacts.get(i));
                    }
                }
                // Checked after every element, pending or not, so the loop ends as soon as 30 are
                // collected.
                if(contacts.size() == 30){
                    break;
                }
            }

        }

        return contacts;
    }




    /**
     * Appends each row to allContacts and maps it by user id; nothing is cleared first.
     */
    public final void addAllToIndex(ArrayList addContacts){
        for (ContactListItemModel contact : (ArrayList<ContactListItemModel>)addContacts) {
            addContact2(contact);
        }
    }

    /**
     * Lookup by contact id under lock; null when the id is unknown.
     */
    public ContactListItemModel getPhoneContactById(int contactId) {
        Preconditions.checkState(" this function should not run in main thread",
                Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        synchronized (lock) {
           return (ContactListItemModel) phoneContactsById.get(contactId);
        }
    }
    /**
     * A later row with the same user id replaces this one in the map, but both stay in the list.
     */
    public void addContact2(ContactListItemModel contact){
        allContacts.add(contact);
        contactsByUserId.put(contact.getUserId(),contact);
    }
    /**
     * Returns the live SparseArray without taking lock; callers that walk it hold lock themselves.
     */
    public SparseArray getPhoneContactMap(){
        return phoneContactsById;
    }



    /**
     * The long is boxed to Long, so contains compares values and an id is queued only once.
     */
    public void enqueueId(long cid){
        synchronized (queuedIds){
            if(!queuedIds.contains(cid)){
                queuedIds.add(cid);
            }
        }
    }

    public ContactListItemModel getContactByQueryId(int queryId) {
        return (ContactListItemModel)modelsByQueryId.get(queryId);
    }

    /**
     * Moves every queued id into pendingContactIds, which drops duplicates, and empties the queue
     * through the iterator. The pendingContactIds monitor is taken while queuedIds is held, so
     * that is the order of the two monitors here.
     */
    public void processQueuedIds(){
        synchronized (queuedIds){
            if(!queuedIds.isEmpty()){
                ArrayList addIds = queuedIds;
                Iterator it = addIds.iterator();
                while(it.hasNext()){
                    Long id = (Long)it.next();
                    addPendingContactId(id);
                    it.remove();
                }
            }

        }
    }

    /**
     * Returns a new element with the listed fields copied from the first match; fields not listed,
     * such as uploadstate, keep the new element's defaults. Null when no social contact has the
     * id.
     */
    public DTSocialContactElement copySocialContact(long socialId){
        synchronized (socialContacts){
            for(int i =0; i < socialContacts.size(); i++){
                if(((DTSocialContactElement)socialContacts.get(i)).socialID == socialId){
                    DTSocialContactElement elem = (DTSocialContactElement)socialContacts.get(i);
                    DTSocialContactElement copy = new DTSocialContactElement();
                    copy.aboutMe = elem.aboutMe;
                    copy.displayName = elem.displayName;
                    copy.mFacebookFriendsCommonCount = elem.mFacebookFriendsCommonCount;
                    copy.mFacebookFriendsCount = elem.mFacebookFriendsCount;
                    copy.photoUrl = elem.photoUrl;
                    copy.publicUserId = elem.publicUserId;
                    copy.socialID = elem.socialID;
                    copy.userID = elem.userID;
                    return copy;
                }
            }
        }
        return null;
    }
    /**
     * Adds the id only if it is not already in the list.
     */
    public void markPendingGroupId(Long groupId){
        synchronized (pendingGroupIds){
            if(!pendingGroupIds.contains(groupId)){
                pendingGroupIds.add(groupId);
            }
        }
    }
    /**
     * Returns 0, with a warning, when the group is unknown, which looks the same as an empty
     * group.
     */
    public int getGroupMemberCount(Long mGroupId){
        GroupModel group = findGroupById(mGroupId);
        if (group != null){
            return group.getSubUserList().size();
        }else {
            TZLog.w("ContactDataMgr", "can not find the group with group id. groupId is:" + mGroupId);
            return 0;
        }
    }

    /**
     * Appends without checking for a group with the same id.
     */
    public void addGroup(GroupModel groupModel){
        groups.add(groupModel);
    }

    /**
     * User ids of zero or less return null at once, because unlinked rows carry user id 0 and
     * would otherwise match.
     */
    public ContactListItemModel findPendingContactByUserId(long userId) {
        if (userId <= 0) {
            return null;
        }

        synchronized (listLock) {
            for (ContactListItemModel contact : (ArrayList<ContactListItemModel>)pendingContacts) {
                if (contact.getUserId() == userId) {
                    return contact;
                }
            }
        }
        return null;
    }

    /**
     * Replaces any model stored under the same contact id, narrowed to int, and indexes its phone
     * and email hashes under lock. Search indexing runs later on the main thread, so
     * modelsByQueryId and queryIdsByContactId are changed from there when reached this way.
     */
    public void storeContact(final ContactListItemModel model) {
        Preconditions.checkState(" this function should not run in main thread",
                Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        synchronized (lock) {
            phoneContactsById.put((int)model.getContactId(), model);
            indexPhoneNumbers(model);
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    queueSearchIndex(model);
                }
            });
        }
    }

    /**
     * Exact text match against the data of each email entry of the display rows; the first row in
     * list order wins.
     */
    public ContactListItemModel findContactByEmail(String email) {
        if (email == null) {
            return null;
        }
        synchronized (listLock) {
            if (pendingContacts.size() > 0) {
                for (ContactListItemModel contact : (ArrayList<ContactListItemModel>)pendingContacts) {
                    if (contact.getEmailArray() != null) {
                        ArrayList emailList = contact.getEmailArray();
                        for (ContactDataEntry e : (ArrayList<ContactDataEntry>)emailList) {
                            if (email.equals(e.getData())) {
                                return contact;
                            }
                        }
                    }
                }
            }
            return null;
        }
    }
    /**
     * Indexes only when ContactSearchManager is not yet initialized; see indexContactForSearch.
     */
    public void queueSearchIndex(ContactListItemModel contact) {
        indexContactForSearch(contact, false);
    }

    /**
     * Each row is checked first by its contactNum, then by the data of every phone entry. The
     * first row in list order that matches wins, on exact text only.
     */
    public ContactListItemModel findContactByNumber(String number) {
        if (number == null) {
            return null;
        }

        synchronized (listLock){
            if (pendingContacts.size() > 0) {
                for (ContactListItemModel contact : (ArrayList<ContactListItemModel>)pendingContacts) {
                    if (number.equals(contact.getContactNum())) {
                        return contact;
                    }
                    if (contact.getPhoneNumberArray() != null){
                        ArrayList numArray = contact.getPhoneNumberArray();
                        for (ContactDataEntry data : (ArrayList<ContactDataEntry>)numArray) {
                            if (number.equals(data.getData())) {
                                return contact;
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Does nothing for a contact already indexed or without phone numbers. Unless forced, it also
     * does nothing once ContactSearchManager is initialized. A single number is indexed under the
     * contact itself. With several numbers, each number gets its own copy of the contact holding
     * only that entry. Example: the first contact indexed with two numbers gets query ids 1 and 2,
     * each mapped to a copy, and queryIdsByContactId records [1, 2].
     */
    public void indexContactForSearch(ContactListItemModel contact, boolean forced) {
        if (queryIdsByContactId.get((int)contact.getContactId()) != null || !contact.hasPhoneNumber()) {
            return;
        }

        if (contact.getPhoneNumberArray() == null) {
            return;
        }

        if (forced || !ContactSearchManager.getInstance().isInitialized()) {
            ArrayList phoneNumberArray = contact.getPhoneNumberArray();
            ArrayList queryIds = new ArrayList();
            // The single number is registered under the contact model itself, not a copy.
            if (phoneNumberArray.size() == 1) {
                String phone = ((ContactDataEntry)phoneNumberArray.get(0)).getData();
                int queryId = nextId();
                ContactSearchManager.getInstance().addContact(queryId, contact.getContactNameRaw(), phone);
                modelsByQueryId.put(queryId, contact);
                queryIds.add(queryId);
                queryIdsByContactId.put((int)contact.getContactId(), queryIds);
            } else if (phoneNumberArray.size() >= 2) {
                // Multiple phone numbers: each number is indexed as its own copy of the contact
                for (int i = 0; i < phoneNumberArray.size(); i++) {
                    String phone = ((ContactDataEntry)phoneNumberArray.get(i)).getData();
                    int entrytype = ((ContactDataEntry)phoneNumberArray.get(i)).getType();

                    // The copy keeps the contact's name and id but holds only this one number, so
                    // a search hit shows the number that matched.
                    ContactListItemModel tempModel = new ContactListItemModel();
                    tempModel.copy(contact);
                    int queryId = nextId();
                    ArrayList tempPhoneNumberArray = new ArrayList();
                    ContactListItemModel.ContactDataEntry entry = new ContactListItemModel.ContactDataEntry();
                    entry.setData(phone);
                    entry.setmOriginalData(((ContactDataEntry)phoneNumberArray.get(i)).getmOriginalData());
                    entry.setType(entrytype);
                    tempPhoneNumberArray.add(entry);
                    tempModel.setPhoneNumberArray(tempPhoneNumberArray);
                    ContactSearchManager.getInstance().addContact(queryId, tempModel.getContactNameRaw(), phone);
                    modelsByQueryId.put(queryId, tempModel);
                    queryIds.add(queryId);
                }

                // Recorded after all numbers are registered; this is what makes the next call skip
                // the contact.
                queryIdsByContactId.put((int)contact.getContactId(), queryIds);
            }
        }
    }

    /**
     * A row matches when either number contains the other. Example: "5551234" matches a contactNum
     * of "1234". An empty contactNum matches any number, because every string contains the empty
     * string.
     */
    public ContactListItemModel findContactByNumberLike(String number) {
        if (number == null) {
            return null;
        }
        synchronized (listLock) {
            if (pendingContacts.size() > 0) {
                for (ContactListItemModel contact : (ArrayList<ContactListItemModel>)pendingContacts) {
                    if (contact.getContactNum() != null) {
                        if (number.contains(contact.getContactNum()) || contact.getContactNum().contains(number)) {
                            return contact;
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Indexes even after ContactSearchManager is initialized, but still not a contact that is
     * already indexed.
     */
    public void indexContactForced(ContactListItemModel contact) {
        indexContactForSearch(contact, true);
    }

    /**
     * Shallow copy taken under listLock, so callers can walk it without holding the lock; the
     * models are shared.
     */
    public ArrayList copyContacts() {
        synchronized (listLock) {
            ArrayList newList = new ArrayList(pendingContacts);
            return newList;
        }
    }

    /**
     * Adds to the first group with the id; a missing group is only logged.
     */
    public void addSubUserToGroup(long mGroupId, ContactListItemModel user) {
        GroupModel groupModel = null;
        for (GroupModel id : (ArrayList<GroupModel>)groups) {
            if (id.getGroupId() == mGroupId) {
                groupModel = id;
                break;
            }
        }
        if (groupModel != null) {
            groupModel.addSubUser(user);
        } else {
            TZLog.e("ContactDataMgr", "addSubUserIntoGroup can't find group model");
        }
    }

    /**
     * Linear search under listLock; the first row with the contact id wins.
     */
    public ContactListItemModel findPendingContactByContactId(long contactId) {
            synchronized (listLock) {
                for (ContactListItemModel contact : (ArrayList<ContactListItemModel>)pendingContacts) {
                    if (contact.getContactId() == contactId) {
                        return contact;
                    }
                }
                return null;
            }
    }

    public void addContactItems(ArrayList newList){
        synchronized (listLock) {
            pendingContacts.addAll(newList);
        }
    }

    /**
     * An empty list gives 0L, which mergeFriendList reads as nothing pending. On a non-empty list,
     * an index past the end throws IndexOutOfBoundsException.
     */
    public Long getPendingContactIdAt(int index){
        synchronized (pendingContactIds) {
            if (pendingContactIds == null || pendingContactIds.size() == 0){
                return 0L;
            }
            return (Long) pendingContactIds.get(index);
        }
    }
    /**
     * The id is added only if it is not already in the list.
     */
    public void addPendingContactId(Long id){
        synchronized (pendingContactIds){
            if(!pendingContactIds.contains(id)){
                pendingContactIds.add(id);
            }
        }
    }

    /**
     * Logs the flag on every call.
     */
    public boolean isSystemContactsRead() {
        TZLog.i("ContactDataMgr",":"+systemContactsRead);
        return systemContactsRead;
    }

    /**
     * Adds the contact's id to the hash list of each of its phone and email entries. Nothing is
     * indexed while AccountManager2 is not connected, so getContactIdsByMd5 finds nothing for
     * contacts stored then. An entry whose md5 is null is indexed under the null key, which
     * HashMap allows.
     */
    public final void indexPhoneNumbers(ContactListItemModel contact) {
        if (!AccountManager2.getInstance().isConnected()) {
            return;
        }
        if(contact.getPhoneNumberArray() != null && contact.getPhoneNumberArray().size() > 0){
            ArrayList phoneNumberArray = contact.getPhoneNumberArray();
            for (ContactDataEntry entry : (ArrayList<ContactDataEntry>)phoneNumberArray) {
                ArrayList contactIds = (ArrayList) contactIdsByMd5.get(entry.getMd5Data());
                if (contactIds == null) {
                    contactIds = new ArrayList();
                    contactIdsByMd5.put(entry.getMd5Data(), contactIds);
                }
                // The int cast boxes to Integer, so contains compares with the stored Integer
                // values. A repeated phone entry is skipped without a log.
                if (!contactIds.contains((int)contact.getContactId())) {
                    contactIds.add((int)contact.getContactId());
                }
            }
        }

        if(contact.getEmailArray() != null && contact.getEmailArray().size() > 0) {
            ArrayList emails = contact.getEmailArray();
            for (ContactDataEntry entry : (ArrayList<ContactDataEntry>)emails) {
                ArrayList contactIds = (ArrayList) contactIdsByMd5.get(entry.getMd5Data());
                if (contactIds == null) {
                    contactIds = new ArrayList();
                    contactIdsByMd5.put(entry.getMd5Data(), contactIds);
                }
                // A repeated email hash is logged instead of being added twice.
                if (!contactIds.contains((int)contact.getContactId())) {
                    contactIds.add((int)contact.getContactId());
                }else{
                    TZLog.e("ContactDataMgr"," duplicate to add contact id into contact list of phone number  "+entry.getData()+" contactId = "+contact.getContactId()+" name "+contact.getContactName());
                }
            }
        }
    }

    public boolean isGroupListReady() {
        return groupListReady;
    }

    /**
     * Returns the ids of device contacts that have no entry in the given SparseArray; null models
     * are skipped.
     */
    public ArrayList getMissingContactIds(SparseArray notInDb) {
        Preconditions.checkState(" this function should not run in main thread",
                Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        ArrayList missingIds = new ArrayList();
        synchronized (lock) {
            for (int i = 0; i < phoneContactsById.size(); i++) {
                ContactListItemModel model = (ContactListItemModel) phoneContactsById.valueAt(i);
                if (model != null) {
                    int key = (int)model.getContactId();
                    if (notInDb.get(key) == null) {
                        missingIds.add(key);
                    }
                }
            }
        }
        return missingIds;
    }

    public boolean isPendingGroupId(Long groupId){
        synchronized (pendingGroupIds) {
            return pendingGroupIds.contains(groupId);
        }
    }
    /**
     * Clears both containers together, so the map never keeps rows that are no longer in
     * allContacts.
     */
    public void clearContacts() {
        if (contactsByUserId != null) {
            contactsByUserId.clear();
        }
        if (allContacts != null) {
            allContacts.clear();
        }

    }

    public boolean isContactListReady() {
        return this.contactListReady;
    }

    public void clearGroups() {
        if (groups != null) {
            groups.clear();
        }
    }

    /**
     * Gathers the ids of all device contacts under lock, queries their extra info outside the
     * lock, and applies the result on the main thread. The copy of pendingContacts is taken when
     * the task runs. Rows without an entry in the result are left alone, and any exception there
     * is swallowed.
     */
    public  void loadContactAdditionalInfo() {
        TZLog.d("ContactDataMgr", "begin loadContactAdditionalInfo");
        Preconditions.checkState(" this function should not run in main thread",
                Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        ArrayList contactIds = new ArrayList();
        synchronized (lock) {
            // The flag is set before the query runs, so a second caller returns even while the
            // first is still querying, and a failed query is not retried.
            if (additionalInfoLoaded) {
                TZLog.d("ContactDataMgr", "loadContactAdditionalInfo has loaded");
               return;
           }
            additionalInfoLoaded = true;
            for (int i = 0; i < phoneContactsById.size(); i++) {
                ContactListItemModel model = (ContactListItemModel)phoneContactsById.valueAt(i);
                // Checks the model is not null; the null check below still guards the add.
                Preconditions.checkNotNull(" phone contact should not be null", model);
                if (model != null) {
                    contactIds.add(model.getContactId());
                }
            }
        }
        final HashMap additionalInfo = ContactDbManager.queryAdditionalInfo(contactIds);
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList contactsCopy = copyContacts();
                    for (int i = 0; i < contactsCopy.size(); i++){
                        ContactListItemModel model = (ContactListItemModel)contactsCopy.get(i);
                        String info = (String)additionalInfo.get(model.getContactId());
                        if (info != null) {
                            model.setAdditionalInfo(info);
                        }
                    }
                } catch (Exception ex) {}
            }
        });
    }

    /**
     * Creates the list when the field is null, so later calls never find it null.
     */
    public void clearExtraContacts() {
        if (extraContacts != null) {
            extraContacts.clear();
        } else {
            extraContacts = new ArrayList();
        }
    }

    /**
     * Normalizes and hashes the entries of device contacts still in query state 0, then stores
     * each one again so the index holds the new hashes. It runs once per instance, and only after
     * systemContactsRead is set.
     */
    public void parsePhoneNumbersOfSystemContacts() {
        Preconditions.checkState(" this function should not run in main thread",
                Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        TZLog.d("ContactDataMgr", "parsedPhoneNumberOfSystemContacts mHasParsedWholePhoneNumbers " + phoneNumbersParsed
                +" read finished "+systemContactsRead);
        if (!systemContactsRead) {
            TZLog.d("ContactDataMgr", "parsedPhoneNumberOfSystemContacts has not readed");
            return ;
        }
        // Only one full pass ever runs; later calls return even if new contacts were added since.
        if (phoneNumbersParsed) {
            return ;
        }
        BatchTimer batchTime = new BatchTimer();
        synchronized (lock){
            for (int i=0; i< phoneContactsById.size(); i++) {
                ContactListItemModel model = (ContactListItemModel) phoneContactsById.valueAt(i);
                // Contacts already taken by getNeedQuerySystemContacts have state 1 and are
                // skipped.
                if(model == null || model.getQueryState() != 0){
                    continue;
                }
                    // The contact leaves the map and the index before its hashes change;
                    // storeContact below brings it back with the new ones.
                    ContactDataManager.getInstance().removePhoneContact((int)model.getContactId());
                    DTSystemContactElement contactElement = new DTSystemContactElement();
                    contactElement.localId = (int) model.getContactId();
                    contactElement.displayName = model.getContactName();
                    contactElement.userID = 0;
                    ArrayList allData = model.getAllContactDataEntryList();
                    for (ContactListItemModel.ContactDataEntry data : (ArrayList<ContactListItemModel.ContactDataEntry>)allData) {
                        // Entries whose hasParsed() is true keep their data and hash.
                        if(data.hasParsed()){
                            continue;
                        }
                        int type = data.getDataType();
                        String parsedNumberGot = data.getData();
                        if ((parsedNumberGot == null)||(parsedNumberGot.isEmpty() ) ) {
                            TZLog.e("ContactDataMgr", "parsedPhoneNumberOfSystemContacts phoneNumber is null");
                            continue;
                        }
                        // Unlike getNeedQuerySystemContacts, this pass starts from the entry's
                        // current data. When the parser returns null, every non-digit is stripped:
                        // "12 34-56" becomes "123456". Non-phone entries are hashed as they are.
                        if (type == VersionConstants.defaultVersion) {//PHONE_DATA_TYPE
                            String parsed = PhoneNumberParser.parserPhoneNumber(parsedNumberGot);
                            parsedNumberGot = (parsed == null)? parsedNumberGot.replaceAll("[^\\d]*","") : parsed;
                        }
                        // The hash is taken of the normalized value, so the same number typed in
                        // different formats gives the same hash.
                        String md5PhoneNumber = DtUtil.md5HexDigest(parsedNumberGot);
                        data.setData(parsedNumberGot);
                        data.setMd5Data(md5PhoneNumber);
                    }
                    getInstance().storeContact(model);
            }
        }
        // Set after the lock is released, once all contacts were visited.
        phoneNumbersParsed = true;
    }

    public void clearContactItems() {
        synchronized (listLock) {
            if (pendingContacts != null) {
                pendingContacts.clear();
            }
        }
    }

    /**
     * An empty list leaves the extra contacts cleared.
     */
    public void replaceExtraContacts(ArrayList newList){
        clearExtraContacts();
        if (newList.size() > 0) {
            addExtraContacts(newList);
        }
    }

    /**
     * Uses getContactIdsByMd5, so it has the same thread check. An emptied list left behind by
     * removePhoneContact counts as no contacts.
     */
    public boolean hasContactsForMd5(String md5){
        ArrayList contacts = getContactIdsByMd5(md5);
        if(contacts != null && contacts.size() > 0){
            return true;
        }else{
            return false;
        }
    }
    /**
     * The friend leaves friendsById first, then each of its hashes is removed from friendsByHash.
     * If another friend shares one of those hashes, that entry goes too.
     */
    public void removeFriend(Long friendId){
        DTFriend friend;
        synchronized (friendsById){
            friend = (DTFriend)friendsById.get(friendId);
            friendsById.remove(friendId);
        }
        if(friend != null){
            synchronized (friendsByHash){
                if(friend.md5PhoneNumber != null && !"".equals(friend.md5PhoneNumber)){
                    friendsByHash.remove(friend.md5PhoneNumber);
                }
                if(friend.md5PhoneNumber2 != null && !"".equals(friend.md5PhoneNumber2)){
                    friendsByHash.remove(friend.md5PhoneNumber2);
                }
                if(friend.md5Email != null && !"".equals(friend.md5Email)){
                    friendsByHash.remove(friend.md5Email);
                }
                if(friend.facebookId != 0){
                    friendsByHash.remove(""+friend.facebookId);
                }
            }
        }
    }

    /**
     * Merges the server's friend list. A user (type 0) is kept as a friend and the friend rows are
     * rebuilt. A group (type is its group type) that is not here yet, or has a newer version
     * (profileVersionCode), waits in listedGroups and is downloaded. Must not run on the main
     * thread.
     */
    public static synchronized void mergeFriendList(ArrayList<DTFriend> friendList) {
        // The method is synchronized on the class, so two merges never interleave; the instance's
        // own monitors are still taken inside.
        ContactDataManager data = getInstance();
        for (DTFriend friend : friendList) {
            // Type 0 entries are users and become friends; every other entry is handled as a group
            // whose id is in userId.
            if (friend.type == 0) {
                data.addFriend(friend);
                continue;
            }
            GroupModel group = data.getGroupById(friend.userId);
            // A group is queued when it is unknown here or when its stored version is lower.
            // Example: stored version 3 and profileVersionCode 4 queues it; 4 and 4 skips it.
            if (group == null || group.getGroupVersion() < friend.profileVersionCode) {
                synchronized (data.listedGroups) {
                    data.listedGroups.put(friend.userId, friend);
                }
                // The group id also goes into the download queue, which drops duplicates.
                data.addPendingContactId(friend.userId);
            }
        }
        // Rebuilds the friend rows after all users are added; groups are not part of those rows.
        data.refreshFriendContacts();
        // A non-zero id at index 0 means something is queued; 0L means the queue is empty.
        if (data.getPendingContactIdAt(0) != 0L) {
            ContactManager.downloadNextGroup();
        }
    }

    /** The friend-list entry of a group that waited for its download, or null. */
    public DTFriend takeListedGroup(long groupId) {
        // Removes the entry as it is returned, so each listed group is handed out once.
        synchronized (listedGroups) {
            return (DTFriend) listedGroups.remove(groupId);
        }
    }

    /** Forgets the Facebook friends, here and in fb_friend. */
    public static void removeSocialContacts() {
        // Clears the list under its own monitor, then deletes every row of fb_friend, since the
        // where clause is null.
        synchronized (getInstance().socialContacts) {
            getInstance().socialContacts.clear();
        }
        DatabaseHelper.getInstance().getWritableDatabaseSafe().delete("fb_friend", null, null);
    }

    /**
     * Builds the friend rows from a snapshot of friendsById. Each friend is joined with the device
     * contacts that share one of its hashes. The rows are sorted, and the swap of allContacts, the
     * name cache and a broadcast are posted to the main thread. Because it calls
     * getContactIdsByMd5 and getPhoneContactById, it must not run on the main thread.
     */
    public void refreshFriendContacts(){
        BatchTimer timer = new BatchTimer();
        ArrayList inDbContacts = new ArrayList();
        ArrayList extraDbContacts = new ArrayList();
        ArrayList allContacts = new ArrayList();
        // User id to display name for every friend that gets a row; handed to ContactNameCache as
        // a whole.
        final Map nameCache = new HashMap();
        // Keys are a number's data followed by the contact name. A key already present means that
        // number of that contact already has a row, so no second row is made for it.
        HashMap notInDb = new HashMap();

        HashMap friendsCopy ;
        // Works on a copy, so friends added or removed meanwhile do not disturb the loop.
        synchronized (friendsById){
            friendsCopy = new HashMap(friendsById);
        }

        Iterator it =friendsCopy.entrySet().iterator();
        while (it.hasNext()){
            Map.Entry entry = (Map.Entry) it.next();
            DTFriend friend = (DTFriend)entry.getValue();
            ContactListItemModel mDTFriend = new ContactListItemModel();
            mDTFriend.setVersionCode(friend.profileVersionCode);
            mDTFriend.setUserId(friend.userId);
            mDTFriend.setElraniaId(friend.dingonteId);
            // Starts unlinked; the first matching device contact below sets the contact id.
            mDTFriend.setContactId(0);
            mDTFriend.setContactName(friend.displayName);
            mDTFriend.setFlag(friend.flag);
            mDTFriend.setCallCount(0);
            mDTFriend.setMsgCount(0);
            mDTFriend.setNeedShowNum(false);
            mDTFriend.setPhoto(null);
            mDTFriend.setSocialID(friend.facebookId);
            mDTFriend.setPhotoUrl(friend.photoUrl);
            mDTFriend.setNickName(friend.nickName);
            mDTFriend.elraniaName = friend.displayName;

            // Null hashes are left out; empty strings are kept and simply find no contact.
            ArrayList md5List = new ArrayList();
            if(friend.md5PhoneNumber != null){
                md5List.add(friend.md5PhoneNumber);
            }
            if(friend.md5PhoneNumber2 != null){
                md5List.add(friend.md5PhoneNumber2);
            }
            if(friend.md5Email != null){
                md5List.add(friend.md5Email);
            }

            boolean inDb = false;
            for (String md5 : (ArrayList<String>)md5List) {
                ArrayList contactIds;
                // The id list is copied while lock is held, because removePhoneContact and
                // indexPhoneNumbers change the live lists. getContactIdsByMd5 takes the same
                // monitor again, which a Java monitor allows.
                synchronized (getInstance().lock) {
                    contactIds = getInstance().getContactIdsByMd5(md5);
                    if (contactIds != null) {
                        contactIds = new ArrayList(contactIds);
                    }
                }
                ContactListItemModel.ContactDataEntry dataEntry  ;
                if (contactIds != null) {
                    for (Integer contactId : ( ArrayList<Integer> )contactIds){
                        // A contact removed since the index was read comes back null and is
                        // skipped.
                        ContactListItemModel contact = getPhoneContactById(contactId);
                        if(contact == null){
                            continue;
                        }
                        // Takes the contact's entry that carries this hash, to get its number and
                        // original text.
                        dataEntry = contact.getDataEntryByMd5(md5);
                        if(dataEntry != null){
                            String itemData = dataEntry.getData();
                            String key = itemData+contact.getContactName();
                            // Records each contact id seen. A contact matched again, by this
                            // friend or another, goes into extraDbContacts, and its rows later
                            // show their number.
                            if(allContacts.contains((long)contactId)){
                                extraDbContacts.add((long)contactId);
                            }else{
                                allContacts.add((long)contactId);
                            }

                            // The first match fills the friend's own row with the contact's number
                            // and name. If the key is already taken, the row is not added here and
                            // inDb stays false.
                            if (mDTFriend.getContactId() == 0) {
                                mDTFriend.setContactId(contactId);
                                mDTFriend.setContactNum(itemData);
                                mDTFriend.setContactShowNumString(dataEntry.getmOriginalData());
                                mDTFriend.setDataType(dataEntry.getDataType());
                                mDTFriend.setContactName(contact.getContactName());
                                // The continue skips setting inDb, so the row can still be added
                                // after the loop with the contact fields already set.
                                if (notInDb.get(key) != null) {
                                    continue;
                                }
                                nameCache.put(mDTFriend.getUserId(),mDTFriend.getContactNameForUI());
                                inDbContacts.add(mDTFriend);
                                notInDb.put(key, mDTFriend);
                            }else{
                                // Later matches get a separate row with the same user and this
                                // contact; it has no photo url, social id or flag.
                                if (notInDb.get(key) != null) {
                                    continue;
                                }
                                ContactListItemModel copyContact = new ContactListItemModel();
                                copyContact.setUserId(friend.userId);
                                copyContact.setElraniaId(friend.dingonteId);
                                copyContact.setContactId(contactId);
                                copyContact.setContactName(contact.getContactName());
                                copyContact.setCallCount(0);
                                copyContact.setMsgCount(0);
                                copyContact.setContactNum(itemData);
                                copyContact.setContactShowNumString(dataEntry.getmOriginalData());
                                copyContact.setDataType(dataEntry.getDataType());
                                copyContact.setNickName(friend.nickName);
                                inDbContacts.add(copyContact);
                                notInDb.put(key,copyContact);
                            }
                            // A friend counts as found once any match adds a row, so it gets no
                            // extra unlinked row.
                            inDb=true;
                        }
                    }
                }
            }

            // A friend with no matching device contact still gets one row with contact id 0.
            if(!inDb){
                nameCache.put(mDTFriend.getUserId(),mDTFriend.getContactNameForUI());
                inDbContacts.add(mDTFriend);
            }
        }
        friendsCopy.clear();

        // Contact ids are compared as Long against the boxed longs stored above. Every row of a
        // contact seen more than once shows its number.
        for(ContactListItemModel model : (ArrayList<ContactListItemModel>)inDbContacts){
            if(extraDbContacts.contains(model.getContactId())){
                model.setNeedShowNum(true);
            }
        }

        // Same sort settings as sortContacts; a failing sort is swallowed.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        try {
            Collections.sort(inDbContacts, new ContactListItemComparator());
        } catch (Exception ex) {
        }
        // The swap runs on the main thread, where allContacts and contactsByUserId are changed
        // without locks. The broadcast goes out after the new rows are in place.
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            public void run() {
                ContactDataManager.getInstance().setFriendListReady(true);
                ContactNameCache.getInstance().replaceAllNames(nameCache);
                ContactDataManager.getInstance().replaceContacts(inDbContacts);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.ELRANIA_REFRESH_COMPLETE));
            }
        });

        // Called on the calling thread, possibly before the posted swap has run.
        ContactDbManager.initGroupList(inDbContacts);
    }

    /**
     * Matching rows are collected first and removed with removeAll, because removing inside the
     * for-each would throw ConcurrentModificationException.
     */
    public void removeContactByUserId(long userId) {
        if (getContactByUserId(userId) != null) {
            contactsByUserId.remove(userId);
        }
        // 在 allContact 遍历，发现相应的 UserID，移除
        if (allContacts != null) {
            if (allContacts.size() > 0) {
                ArrayList contacts = new ArrayList();
                for (ContactListItemModel model : (ArrayList<ContactListItemModel>)allContacts) {
                    if (userId == model.getUserId()) {
                        contacts.add(model);
                    }
                }
                allContacts.removeAll(contacts);
            }
        }
    }

    /**
     * Post-increment: the first call returns 1 and leaves 2 in the shared static counter.
     */
    public  int nextId() {
        int result = nextIdValue++;
        return result;
    }
    /**
     * The map entry for each removed row's user id goes, even when another row with that user id
     * stays in allContacts.
     */
    public void removeContacts(ArrayList removeList) {
        for (ContactListItemModel model : (ArrayList<ContactListItemModel>)removeList) {
            contactsByUserId.remove(model.getUserId());
        }
        allContacts.removeAll(removeList);
    }

    /**
     * Rebuilds pendingContacts from the device contacts, linking each to the friends whose hash
     * matches one of its numbers or emails. The rows are sorted and swapped in on the main thread,
     * followed by a broadcast. The extra info load is started afterwards.
     */
    public void buildContactList() {
        Preconditions.checkState(" this function should not run in main thread",
                Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());

        BatchTimer timer = new BatchTimer();
        final ArrayList contacts = new ArrayList();
        synchronized (lock){
             // Contacts whose UI name contains any of these strings get no row at all.
             String[] specials = new String [] {"Cheap Call Via Talkvane", "Llamada económica por Talkvane",
                    "Appel économique via Talkvane", "Chamada Econômica via Talkvane", "Talkvane ile Ekonomik Arama",
                    "话帆优惠电话","話帆優惠電話","話帆優惠電話"};
            for (int i=0; i< phoneContactsById.size(); i++) {
                ContactListItemModel model = (ContactListItemModel) phoneContactsById.valueAt(i);
                if (model == null) {
                    continue;
                }

                // Links left from the last build are cleared, so a contact whose friend is gone
                // comes out unlinked.
                model.setUserId(0);
                model.setElraniaId(0);
                model.setNeedShowNum(false);

                // Contacts whose name contains one of the special names are left out
                boolean isSpecial = false;
                for(String special: specials){
                    if(model.getContactNameForUI().contains(special)){
                        isSpecial = true;
                        break;
                    }
                }
                if (isSpecial) {
                    continue;
                }

                // The model itself, shared with phoneContactsById, becomes the row; later matches
                // add copies next to it.
                contacts.add(model);

                // True until the first friend match, which is written into the model itself; every
                // later match, by phone or email, adds a copy.
                boolean firstTime = true;

                // Depend on phone number first;
                ArrayList phones = model.getPhoneNumberArray();

                if(phones != null){
                    // One editor per contact with phones, committed after its loop; the country
                    // code is used as both key and value.
                    SharedPreferences.Editor editor = SharedPreferencesUtilForCountryCode.getCountryCodeLocalEditor();
                    for (ContactListItemModel.ContactDataEntry data : (ArrayList<ContactListItemModel.ContactDataEntry>)phones) {
                        String md5 = data.getMd5Data();
                        DTFriend friend = getFriendByHash(md5);

                        //store country code
                        if(data.hasParsed() && !data.isSavedToLocal()){
                            // Only entries already parsed and not yet saved add their country
                            // code. The flag on the entry stops the same entry from being saved
                            // again on the next build.
                            data.setSavedToLocal(true);
                            String parsedNumber = data.getData();
                            String countryCode = DtUtil.getCountryCodeByPhoneNumber(parsedNumber);
                            editor.putString(countryCode,countryCode);
                        }

                        // Example: phones "111" matching friend A and "222" matching friend B give
                        // the model linked to A with "111", plus a copy linked to B with "222",
                        // and both show their number.
                        if (friend != null) {
                            if (firstTime) {
                                model.setUserId(friend.userId);
                                model.setElraniaId(friend.dingonteId);
                                model.setContactNum(data.getData());
                                model.setNickName(friend.nickName);
                                model.setDataType(VersionConstants.defaultVersion);
                                model.setContactShowNumString(data.getmOriginalData());
                                firstTime = false;
                            } else {
                                // A copy is made of the model as it is now, already linked to the
                                // first friend, and then relinked to this one.
                                ContactListItemModel copiedModel = (ContactListItemModel) model.copy();
                                copiedModel.setUserId(friend.userId);
                                copiedModel.setElraniaId(friend.dingonteId);
                                copiedModel.setNickName(friend.nickName);
                                copiedModel.setContactNum(data.getData());
                                copiedModel.setDataType(VersionConstants.defaultVersion);
                                copiedModel.setContactShowNumString(data.getmOriginalData());
                                contacts.add(copiedModel);
                                // Once a contact has more than one row, every one of them shows
                                // its number so the rows can be told apart.
                                model.setNeedShowNum(true);
                                copiedModel.setNeedShowNum(true);
                            }
                        }
                    }
                    editor.commit();
                }

                // Depend on email next;
                ArrayList emails = model.getEmailArray();
                // Emails are checked after phones, so a phone match takes the model itself when
                // both exist.
                if (emails != null) {
                    for (ContactListItemModel.ContactDataEntry data : (ArrayList<ContactListItemModel.ContactDataEntry>)emails) {
                        String md5 = data.getMd5Data();
                        DTFriend d = getFriendByHash(md5);
                        if (d != null) {
                            // Same linking as for phones, but the data type is set to
                            // VersionConstants.initialVersion.
                            if (firstTime) {
                                model.setUserId(d.userId);
                                model.setElraniaId(d.dingonteId);
                                model.setNickName(d.nickName);
                                model.setContactNum(data.getData());
                                model.setDataType(VersionConstants.initialVersion);
                                model.setContactShowNumString(data.getmOriginalData());
                                firstTime = false;
                            } else {
                                ContactListItemModel copiedModel = (ContactListItemModel) model.copy();
                                copiedModel.setUserId(d.userId);
                                copiedModel.setElraniaId(d.dingonteId);
                                copiedModel.setNickName(d.nickName);
                                copiedModel.setContactNum(data.getData());
                                copiedModel.setDataType(VersionConstants.initialVersion);
                                copiedModel.setContactShowNumString(data.getmOriginalData());
                                contacts.add(copiedModel);
                                model.setNeedShowNum(true);
                                copiedModel.setNeedShowNum(true);
                            }
                        }
                    }
                }


            }
        }
        timer.stop();

        // Sorted on the calling thread, before the list is handed to the main thread.
        sortContacts(contacts);
        // The ready flag, the list swap and the broadcast run in that order on the main thread.
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            public void run() {
                ContactDataManager.getInstance().setContactListReady(true);
                ContactDataManager.getInstance().replaceContactItems(contacts);

                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.CONTACT_REFRESH_COMPLETE));
            }
        });
        // Runs only once per instance; any exception from it is swallowed, so the list build
        // itself still counts as done.
        try {
            ContactDataManager.getInstance().loadContactAdditionalInfo();
        } catch (Exception ex) {
            // Do nothing
        }
    }

    /**
     * Removes every friend row linked to the contact, then deletes the contact's locally stored
     * head image.
     */
    public void removeContactByContactId(long contactId) {
        ArrayList removeList = new ArrayList();
        for (ContactListItemModel model : (ArrayList<ContactListItemModel>)allContacts) {
            if (model.getContactId() == contactId) {
                removeList.add(model);
            }
        }
        removeContacts(removeList);

        HeadImgMgr.getInstance().deleteHeadImg(contactId, HeadImgMgr.HeaderType.Local);
    }

    /**
     * Merges friend rows (type 1), one entry per phone number of each device contact (type 2), and
     * one per email of device contacts without a phone number (type 3). Entries are sorted by the
     * lower-cased first-letter spelling of the name. doNotShowList is matched against the user id
     * text, the phone number or the email, depending on the type. A missing spelling is computed
     * and stored on the contact model. Neither allContacts nor the device contact map is locked
     * here.
     */
    public ArrayList getConferenceCallContacts(ArrayList doNotShowList) {
        Preconditions.checkState(" this function should not run in main thread",
                Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId());
        ArrayList contacts = new ArrayList<>();
        ArrayList allContacts = getAllContacts();
        SparseArray allPhoneNumberContacts = getPhoneContactMap();
        ConferenceCallContactModel model;

        for (ContactListItemModel contact : (ArrayList<ContactListItemModel>)allContacts) {
            model = new ConferenceCallContactModel();
            model.setType(1);
            // The user id is turned into text so it can be compared with the strings in
            // doNotShowList.
            model.setUserId(String.valueOf(contact.getUserId()));
            model.setUserName(contact.getDisplayName());
            if (contact.getPingyinName() == null || contact.getPingyinName().isEmpty()) {
                contact.setPingyinName(PingYinUtil.converterToFirstSpell(contact.getDisplayName()).toLowerCase());
            }
            model.setContactModel(contact);
            if (doNotShowList != null) {
                if (doNotShowList.contains(model.getUserId())) {
                    continue;
                }
            }
            contacts.add(model);
        }

        // get all phone number contacts
        if (allPhoneNumberContacts != null) {
            for (int i = 0; i < allPhoneNumberContacts.size(); i++) {
                ContactListItemModel contact = (ContactListItemModel)allPhoneNumberContacts.valueAt(i);
                if (contact.hasPhoneNumber()) {
                    ArrayList phoneNumberArray = contact.getPhoneNumberArray();
                    for (ContactListItemModel.ContactDataEntry contactData : (ArrayList<ContactListItemModel.ContactDataEntry>)phoneNumberArray) {
                        model = new ConferenceCallContactModel();
                        model.setType(2);
                        if (contact.getPingyinName() == null || contact.getPingyinName().isEmpty()) {
                            contact.setPingyinName(PingYinUtil.converterToFirstSpell(contact.getDisplayName()).toLowerCase());
                        }
                        model.setContactModel(contact);
                        model.setUserName(contact.getDisplayName());
                        model.setPhoneNum(contactData.getData());
                        // The country code is derived from the stored number, which is the
                        // normalized one once the contact has been parsed.
                        model.setCountryCode(DtUtil.getCountryCodeByPhoneNumber(contactData.getData()));
                        if (doNotShowList != null) {
                            if (doNotShowList.contains(model.getPhoneNum())) {
                                continue;
                            }
                        }
                        contacts.add(model);
                    }
                } else {
                    ArrayList emailArray = contact.getEmailArray();
                    if (emailArray == null) {
                        continue;
                    }
                    for (ContactListItemModel.ContactDataEntry contactData : (ArrayList<ContactListItemModel.ContactDataEntry>)emailArray) {
                        model = new ConferenceCallContactModel();
                        model.setType(3);
                        if (contact.getPingyinName() == null || contact.getPingyinName().isEmpty()) {
                            contact.setPingyinName(PingYinUtil.converterToFirstSpell(contact.getDisplayName()).toLowerCase());
                        }
                        model.setContactModel(contact);
                        model.setUserName(contact.getDisplayName());
                        model.setEmail(contactData.getData());
                        if (doNotShowList != null) {
                            if (doNotShowList.contains(model.getEmail())) {
                                continue;
                            }
                        }
                        contacts.add(model);
                    }
                }
            }
        }

        if (contacts.size() > 0) {
            // Sorted only when not empty; the comparator reads the spelling set above on each
            // contact.
            Collections.sort(contacts, new Comparator<ConferenceCallContactModel>() {
                @Override
                public int compare(ConferenceCallContactModel a, ConferenceCallContactModel b) {
                    return a.getContactModel().getPingyinName().compareTo(b.getContactModel().getPingyinName());
                }
            });
        }

        return contacts;
    }

    public void removePendingGroupId(Long groupId){
        synchronized (pendingGroupIds){
            pendingGroupIds.remove(groupId);
        }
    }

}
