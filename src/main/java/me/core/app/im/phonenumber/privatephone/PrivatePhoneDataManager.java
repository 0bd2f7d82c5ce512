/*
 * Keeps the in-memory lists of the user's private phone numbers and reconciles them with the local
 * database and with lists from the server. mergeServerItems adds to ownedItems only the items that
 * isTypeRenewable accepts, and fillPendingItems puts the rest into pendingItems; both lists live
 * on one shared singleton. uploadPrivatePhoneList reloads both lists from the database on the main
 * thread and then broadcasts. checkListForInsertDB and syncPendingItems compare server lists
 * against them and write the differences back through PrivatePhoneDbUtil. Read methods filter
 * ownedItems by expiry, suspension, pay type and port status, and some sort by gain time or give
 * items numbered default names.
 */
package me.core.app.im.phonenumber.privatephone;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import app.sms.SmsManager;
import comparators.PhoneItemComparator;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DtUtil;
import me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class PrivatePhoneDataManager {

    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    public static volatile PrivatePhoneDataManager instance = null;
    public String logTag = "PrivatePhoneDataMgr";
    /**
     * phoneNumber and cost are written to preferences only when savePhoneInfo is called. The
     * setters alone do not persist them.
     */
    public String phoneNumber;
    public double cost;
    /**
     * freeChance is persisted only through saveFreeChance.
     */
    public int freeChance;
    /**
     * This field is written by setFreeNumberTimes, but getFreeNumberTimes reads the value back
     * from preferences instead of from here.
     */
    public int freeNumberTimes;
    public ArrayList<PrivatePhoneItemOfMine> ownedItems = new ArrayList<>();
    public ArrayList<PrivatePhoneItemOfMine> pendingItems = new ArrayList<>();
    /**
     * Maps a phone number to its user-set display name and is filled by rebuildDisplayNames.
     * getDisplayNameSuffix reads it.
     */
    public HashMap<String, String> displayNames = new HashMap<>();

    /**
     * Locks only while the instance is still null. Later calls return the existing object without
     * synchronizing.
     */
    public static PrivatePhoneDataManager getInstance() {
        if (instance == null) {
            synchronized (PrivatePhoneDataManager.class) {
                if (instance == null) {
                    instance = new PrivatePhoneDataManager();
                }
            }
        }
        return instance;
    }

    public PrivatePhoneDataManager() {
    }

    /**
     * Adds or overwrites one entry for each owned item that has a non-empty displayName. It never
     * removes entries, so names for numbers no longer owned stay in the map.
     */
    public void rebuildDisplayNames() {
        for (PrivatePhoneItemOfMine item : ownedItems) {
            if (!TextUtils.isEmpty(item.displayName)) {
                displayNames.put(item.getPhoneNumber(), item.displayName);
            }
        }
    }

    /**
     * The two database queries run on the calling thread. All changes to the lists happen later,
     * inside the Runnable on the main thread.
     */
    public void uploadPrivatePhoneList() {    	
    	final ArrayList<PrivatePhoneItemOfMine> queriedItems = PrivatePhoneDbUtil.queryPrivatePhoneItems();
        final Map<String, String> voicemailPaths = PrivatePhoneDbUtil.queryVoicemailPaths();

        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
            	//reset items to the queried result.
                clearOwnedItems();

                // ownedItems was just cleared, so the merge here simply appends the renewable
                // items. fillPendingItems then takes the non-renewable ones, which splits the
                // queried list between the two lists.
                if (queriedItems != null) {
                    // Merge by appending new items.
                    // New added items will overwrite the existing ones.
                    mergeServerItems(queriedItems);

                    fillPendingItems(queriedItems);
                    // Clearing the query results is safe at this point because ownedItems and
                    // pendingItems already hold their own references to the items.
                    queriedItems.clear();
                }

                if (voicemailPaths != null) {
                    VoicemailManager.getInstance().putAllGreetingPaths(voicemailPaths);
                    voicemailPaths.clear();
                }
                DtUtil.suspendPrivateNumberWhenNotBind(DTApplication.getInstance());
                // The broadcast goes out only after the lists, voicemail paths and the suspend
                // check are all updated, so receivers see the final state.
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.UPLOAD_PRIVATE_PHONE_LIST_OK));
            }
        });
    }

    /**
     * Removes only the first item whose number matches. Returning right after the removal keeps
     * the loop from continuing over a list it has just changed, which would throw
     * ConcurrentModificationException.
     */
    public void removeItem(String phoneNumber) {
        for (PrivatePhoneItemOfMine itemOfMine : ownedItems) {
            if (itemOfMine.getPhoneNumber().equals(phoneNumber)) {
                ownedItems.remove(itemOfMine);
                return;
            }
        }
    }

    public void saveFreeChance() {
        SharedPreferencesUtil.savePrivatePhoneFreeChance(freeChance);
    }

    public void savePhoneInfo() {
        SharedPreferencesUtil.savePrivatePhoneInfo(phoneNumber, cost);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setFreeChance(int freeChance) {
        this.freeChance = freeChance;
    }
    
    /**
     * Unlike the other setters, this one also persists the value to preferences at once.
     */
    public void setFreeNumberTimes(int freeNumberTimes) {
    	this.freeNumberTimes = freeNumberTimes;
    	SharedPreferencesUtil.setSaveFreeNumberTimes(freeNumberTimes);
    }

    /**
     * Unlike mergeServerItems, this keeps every server item whether or not it is renewable. A null
     * list leaves ownedItems empty and displayNames unchanged.
     */
    public void replaceItems(ArrayList<PrivatePhoneItemOfMine> serverItems) {
        clearOwnedItems();
        if (serverItems != null) {
            ownedItems.addAll(serverItems);
            rebuildDisplayNames();
        }
    }

    /**
     * Moves the stored value away from oldNumber. It takes the first owned number that is
     * non-empty and differs from oldNumber. If none is found, it falls back to getPendingAdInfo,
     * then to getAdwordsCampaign. For example, with owned numbers {A, B} and oldNumber A, the
     * value becomes B. With only {A}, the fallbacks are tried.
     */
    public void changeDefaultNumber(String oldNumber) {
        if (oldNumber == null || oldNumber.isEmpty()) {
            return;
        }

        for (PrivatePhoneItemOfMine item : ownedItems) {
            String privatePhone = item.getPhoneNumber();
            if (privatePhone != null && !privatePhone.isEmpty() && !oldNumber.equals(privatePhone)) {
                AccountManager2.getInstance().setAppVersionCode(privatePhone);
                SharedPreferencesUtil.SaveCalleridPhoneNumber();
                break;
            }
        }

        // This test is true only when the loop found no other number and the stored value is still
        // oldNumber. If both fallbacks are empty, the value stays unchanged.
        if (oldNumber.equals(AccountManager2.getInstance().getAppVersionCode())) {
            String customVersion = AccountManager2.getInstance().getPendingAdInfo();
            if (customVersion != null && !customVersion.isEmpty()) {
                AccountManager2.getInstance().setAppVersionCode(customVersion);
                SharedPreferencesUtil.SaveCalleridPhoneNumber();
            } else {
                String adwordsCampaign = AccountManager2.getInstance().getAdwordsCampaign();
                if (adwordsCampaign != null && !adwordsCampaign.isEmpty()) {
                    AccountManager2.getInstance().setAppVersionCode(adwordsCampaign);
                    SharedPreferencesUtil.SaveCalleridPhoneNumber();
                }
            }
        }

    }

    /**
     * The first sort orders items by gainTime. Collections.sort is stable, so the second sort with
     * PhoneItemComparator keeps the gain-time order among items that comparator treats as equal.
     */
    public final void sortAndNameItems(ArrayList<PrivatePhoneItemOfMine> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        Collections.sort(items, new Comparator<PrivatePhoneItemOfMine>() {
            private int compareByGainOrder(PrivatePhoneItemOfMine oldItem, PrivatePhoneItemOfMine newItem) {
                return Double.compare(oldItem.gainTime, newItem.gainTime);
            }

            @Override
            public int compare(PrivatePhoneItemOfMine lhs, PrivatePhoneItemOfMine rhs) {
                return compareByGainOrder(lhs, rhs);
            }
        });

        Collections.sort(items, new PhoneItemComparator());

        // Each item with an empty displayName gets a givenName made of the label plus its 1-based
        // position. For example, the third item in the sorted list gets "<label> 3". This changes
        // the item objects themselves, even when the list is a copy.
        for (int i = 0; i < items.size(); i++) {
            PrivatePhoneItemOfMine item = items.get(i);
            if (org.apache.commons.lang.StringUtils.isEmpty(item.displayName)) {
                item.givenName = String.format("%s %d", DTApplication.getInstance().getString(R.string.private_phone_mgr_name), i + 1);
            }
        }
    }

    /**
     * Updates the first owned item with a matching number and resets isExpire to 0 so the item
     * counts as active again. If no item matches, it only logs and does not add the number.
     */
    public void updateItemFromList(String phoneNumber, int payType, double gainTime, double payTime, double expireTime,
                                   int provision) {
        for (PrivatePhoneItemOfMine item : ownedItems) {
            if (item.getPhoneNumber().equals(phoneNumber)) {
                TZLog.i(logTag, "updateItemFromList...PhoneNumber = " + item.getPhoneNumber());
                item.payType = payType;
                item.gainTime = gainTime;
                item.payTime = payTime;
                item.expireTime = expireTime;
                item.provision = provision;
                item.isExpire = 0;
                return;
            }
        }
        TZLog.i(logTag, "updateItemFromList...PhoneNumber not found in list (new number): " + phoneNumber);
    }

    /**
     * Replaces only an item that is already owned, matched by phone number. The replacement is
     * appended at the end, so the item's position changes. If no item matches, nothing is added.
     */
    public void replaceItem(PrivatePhoneItemOfMine updateItem) {
        if (updateItem == null) {
            return;
        }

        PrivatePhoneItemOfMine beReplaceItem = null;
        for (PrivatePhoneItemOfMine item : ownedItems) {
            if (item.getPhoneNumber().equals(updateItem.getPhoneNumber())) {
                beReplaceItem = item;
                break;
            }
        }

        if (beReplaceItem != null) {
            ownedItems.remove(beReplaceItem);
            ownedItems.add(updateItem);
        }
    }

    /**
     * Changes only the first item with a matching number and does nothing if none matches.
     */
    public void updateAutoSuspend(String phoneNumber, boolean mBAutoSuspend) {
        for (PrivatePhoneItemOfMine item : ownedItems) {
            if (item.getPhoneNumber().equals(phoneNumber)) {
                TZLog.i(logTag, "updateItemFromListAutoSuspend...PhoneNumber = " + item.getPhoneNumber());
                item.mBAutoSuspend = mBAutoSuspend;
                break;
            }
        }
    }

    /**
     * Like updateAutoSuspend, this changes only the first match. The usable-item getters then
     * leave out any item whose suspendFlag is true.
     */
    public void updateSuspendFlag(String phoneNumber, boolean suspendFlag) {
        for (PrivatePhoneItemOfMine item : ownedItems) {
            if (item.getPhoneNumber().equals(phoneNumber)) {
                TZLog.i(logTag, "updateItemFromListSuspendFlag...PhoneNumber = " + item.getPhoneNumber());
                item.suspendFlag = suspendFlag;
                break;
            }
        }
    }

    /**
     * Empty input leaves pendingItems untouched. Otherwise the list is rebuilt from scratch with
     * only the items that isTypeRenewable rejects, which is the opposite of the filter in
     * mergeServerItems.
     */
    public void fillPendingItems(ArrayList<PrivatePhoneItemOfMine> listData) {
        if (listData == null || listData.size() == 0) {
            return;
        }

        if (pendingItems == null) {
            return;
        }

        pendingItems.clear();
        for (PrivatePhoneItemOfMine item : listData) {
            if (!PrivatePhoneNumberManager.getInstance().isTypeRenewable(item)) {				
                pendingItems.add(item);
            }
        }
    }

    /**
     * Only renewable server items are merged. Any owned item with the same number is removed
     * first, and then the new items are appended. For example, owned {A1, B} merged with renewable
     * {A2, C} gives {B, A2, C}.
     */
    public void mergeServerItems(ArrayList<PrivatePhoneItemOfMine> serverItems) {
        if (serverItems == null || serverItems.size() == 0) {
            return;
        }

        if (ownedItems == null) {
            return;
        }

        ArrayList<PrivatePhoneItemOfMine> needAdd = new ArrayList<>();

        for (PrivatePhoneItemOfMine item : serverItems) {
            if (PrivatePhoneNumberManager.getInstance().isTypeRenewable(item)) {
                needAdd.add(item);
            }
        }

        if (needAdd.size() == 0) {
            return;
        }

        // Removes at most one old item per new number, because the inner loop breaks right after
        // changing ownedItems. That break also avoids iterating further over a list that has just
        // been changed.
        if (ownedItems != null && ownedItems.size() > 0) {
            for (PrivatePhoneItemOfMine updateItem : needAdd) {
                for (PrivatePhoneItemOfMine oldItem : ownedItems) {
                    if (oldItem.getPhoneNumber().equals(updateItem.getPhoneNumber())) {
                        int oldIndex = ownedItems.indexOf(oldItem);
                        ownedItems.remove(oldIndex);
                        break;
                    }
                }
            }
        }

        if (needAdd.size() != 0) {
            ownedItems.addAll(needAdd);
            rebuildDisplayNames();
        }
    }

    /**
     * Reconciles local owned items with a server list and writes the changes to the database. If
     * the server list is null, findItemByNumber returns null for every local item, so all of them
     * are treated as missing from the server.
     */
    public void checkListForInsertDB(ArrayList<PrivatePhoneItemOfMine> serverLists) {

        if (serverLists == null) {
            TZLog.i(logTag, "checkListForInsertDB, serverLists is null.");
        } else {
            TZLog.i(logTag, "checkListForInsertDB, serverLists size:" + serverLists.size());
        }

        if (ownedItems != null && ownedItems.size() > 0) {
            TZLog.i(logTag, "checkListForInsertDB, localLists size:" + ownedItems.size());
            ArrayList<PrivatePhoneItemOfMine> needAddDDListForUpdate = new ArrayList<>();
            // check the list of local active number
            //检查本地的小号码是否存在于服务器返回的列表中，如果不存在，那么放到过期列表，做更新处理。
            for (PrivatePhoneItemOfMine itemlocal : ownedItems) {
            	//判断是否存在
                PrivatePhoneItemOfMine itemServer = findItemByNumber(serverLists, itemlocal.getPhoneNumber());
                // A local number missing from the server list is marked expired and loses
                // primaryFlag, unless it has pay type 7 with port status 0 or 2, in which case it
                // is left as is. An expired pay type 7 item is also switched to pay type 2.
                if (itemServer == null) {
                	//服务器返回列表中没有找到本地号码
                    TZLog.i(logTag, "checkListForInsertDB, local expire number:" + itemlocal.getPhoneNumber());
                    // pay type 7 with port status 0 or 2 stays unchanged
                    if(itemlocal.getPayType() == 7 && 
                    		(itemlocal.getPortStatus() == 0 || itemlocal.getPortStatus() == 2)){}
                    else{
                    	if(itemlocal.getPayType() == 7) {
                    		itemlocal.payType = 2;
                    	}
                        itemlocal.isExpire = 1;
                        itemlocal.primaryFlag = false;
                        needAddDDListForUpdate.add(itemlocal);
                    }
                    // The SMS manager is notified for every missing local number, including the
                    // ones left unchanged.
                    SmsManager.getInstance().notifyPrivatePhoneNumberSettingChanged();
                } else {
                	// The suspend state comes from the server's copy, but it is written onto the
                	// local item, and that local item is queued for saving.
                	if(itemServer.getPayType() == 7 && itemServer.isSuspendFlag()){
                		itemlocal.suspendFlag = true;
                		itemlocal.primaryFlag = false;
                		needAddDDListForUpdate.add(itemlocal);
                	}
                }
            }

            // The whole server list is saved first and then merged, so a renewable server item
            // replaces the local one with the same number in ownedItems. The changed local items
            // are saved after that, in a separate write.
            PrivatePhoneDbUtil.savePrivatePhoneItems(serverLists);
            mergeServerItems(serverLists);
                
            PrivatePhoneDbUtil.savePrivatePhoneItems(needAddDDListForUpdate);
        } else {
            TZLog.i(logTag, "checkListForInsertDB...localLists.size=0");
            // With no local items there is nothing to compare, so the server list becomes
            // ownedItems as it is and is saved.
            replaceItems(serverLists);
            PrivatePhoneDbUtil.savePrivatePhoneItems(serverLists);
        }
    }

    /**
     * A linear search that returns the first item whose number matches. It returns null for a null
     * list or when nothing matches.
     */
    public PrivatePhoneItemOfMine findItemByNumber(ArrayList<PrivatePhoneItemOfMine> list, String phoneNumber) {
        if (list == null) {
            return null;
        }
        for (PrivatePhoneItemOfMine item : list) {
            if (item.getPhoneNumber().equals(phoneNumber)) {
                return item;
            }
        }
        return null;
    }



    /**
     * Makes pendingItems and the database match updateItems. For example, pending {A, B} and
     * update {B, C} insert C, delete A, and leave pending as {B, C}. B is neither written again
     * nor replaced in the database.
     */
    public void syncPendingItems(ArrayList<PrivatePhoneItemOfMine> updateItems, ArrayList<PrivatePhoneItemOfMine> usableItems) {
        if (updateItems == null) {
            return;
        }
        // An empty update list clears pendingItems. Each old pending number is deleted from the
        // database only if usableItems does not contain it.
        if (updateItems.size() == 0) {
            if (pendingItems.size() != 0) {
                for (PrivatePhoneItemOfMine old : pendingItems) {
                    if (findItemByNumber(usableItems, old.getPhoneNumber()) == null) {
                        PrivatePhoneDbUtil.deleteByPhoneNumber(old.getPhoneNumber());
                    }
                }

                pendingItems.clear();
            }
            return;
        }

        ArrayList<PrivatePhoneItemOfMine> needInsert = new ArrayList<>();
        ArrayList<PrivatePhoneItemOfMine> needDelete = new ArrayList<>();

        // search for updating items
        for (PrivatePhoneItemOfMine updateItem : updateItems) {
            PrivatePhoneItemOfMine hitItem = findItemByNumber(pendingItems, updateItem.getPhoneNumber());
            // not cached yet, needs to be inserted
            if (hitItem == null) {
                needInsert.add(updateItem);
            }
        }

        // search for deleting items
        for (PrivatePhoneItemOfMine oldItem : pendingItems) {
            PrivatePhoneItemOfMine hitItem = findItemByNumber(updateItems, oldItem.getPhoneNumber());
            // local pending items missing in the new list should be cleared
            if (hitItem == null) {
                needDelete.add(oldItem);
            }
        }

        // The contents of pendingItems are replaced only after both differences have been
        // computed, because both loops read the old pending list.
        pendingItems.clear();
        // update the local pending items list
        pendingItems.addAll(updateItems);

        // delete removed pending items from the db
        PrivatePhoneDbUtil.deletePrivatePhoneItems(needDelete);
        // save new pending items to the db
        PrivatePhoneDbUtil.savePrivatePhoneItems(needInsert);
    }

    /**
     * Recreates the list if it is null, so callers can add to ownedItems right after this call.
     */
    public void clearOwnedItems() {
        if (ownedItems == null) {
            ownedItems = new ArrayList<>();
        } else {
            ownedItems.clear();
        }
    }

    /**
     * Returns the stored name in parentheses, for example "(Work)" for the name Work, or an empty
     * string when the number has no entry.
     */
    public String getDisplayNameSuffix(String number) {
        String result = "";
        if (displayNames.containsKey(number)) {
            result = "(" + displayNames.get(number) + ")";
        }
        return result;
    }

    /**
     * Builds a new list of owned items followed by pending items, then sorts and names it. The
     * caller can change the returned list without affecting either field, but the item objects are
     * shared.
     */
    public ArrayList<PrivatePhoneItemOfMine> getAllItems() {
        ArrayList<PrivatePhoneItemOfMine> result = new ArrayList<>();
        if (ownedItems != null && ownedItems.size() > 0) {
            result.addAll(ownedItems);
        }

        if (pendingItems != null && pendingItems.size() > 0) {
            result.addAll(pendingItems);
        }

        sortAndNameItems(result);
        return result;
    }

    /**
     * Keeps the items from getAllItems for which isExpiredInBuffer returns true, in the same
     * sorted order.
     */
    public ArrayList<PrivatePhoneItemOfMine> getActiveItems() {
        ArrayList<PrivatePhoneItemOfMine> allItems = getAllItems();
        ArrayList<PrivatePhoneItemOfMine> result = new ArrayList<>();
        for (PrivatePhoneItemOfMine item : allItems) {
            if (PrivatePhoneNumberManager.getInstance().isExpiredInBuffer(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public String getPhoneNumber2() {
        return phoneNumber;
    }

    public int getFreeChance() {
        return freeChance;
    }
    
    
    /**
     * Reads from preferences rather than from the freeNumberTimes field, so the persisted value is
     * returned.
     */
    public int getFreeNumberTimes() {
    	return SharedPreferencesUtil.getSaveFreeNumberTimes();
    }

    /**
     * Returns the live list, so changes made by the caller change the manager's state.
     */
    public ArrayList<PrivatePhoneItemOfMine> getOwnedItems() {
        return ownedItems;
    }

    public int getOwnedCount() {
        if (ownedItems == null) {
            return 0;
        }

        return ownedItems.size();
    }

    /**
     * An item is usable when it is not expired and not suspended. A pay type 7 item must also have
     * port status 1. The result is a new list sorted by gain time, oldest first.
     */
    public ArrayList<PrivatePhoneItemOfMine> getUsableItemsSorted() {
        ArrayList<PrivatePhoneItemOfMine> result = new ArrayList<>();
        for (PrivatePhoneItemOfMine item : ownedItems) {
            if ((item.getIsExpire() == 0) && (item.isSuspendFlag() == false)) {
                if (item.getPayType() == 7) {
                    if (item.getPortStatus() == 1) {
                        result.add(item);
                    }
                } else {
                    result.add(item);
                }
            }
        }

        if (result.size() != 0) {
            Collections.sort(result, new Comparator<PrivatePhoneItemOfMine>() {
                private int compareByGainTime(PrivatePhoneItemOfMine oldItem, PrivatePhoneItemOfMine newItem) {
                    return Long.compare(oldItem.getGainTime(), newItem.getGainTime());
                }

                @Override
                public int compare(PrivatePhoneItemOfMine lhs, PrivatePhoneItemOfMine rhs) {
                    return compareByGainTime(lhs, rhs);
                }
            });
        }
        return result;
    }

    /**
     * Uses the same filter as getUsableItemsSorted but ignores suspendFlag, so suspended numbers
     * are included.
     */
    public ArrayList<PrivatePhoneItemOfMine> getNonExpiredItemsSorted() {
        ArrayList<PrivatePhoneItemOfMine> result = new ArrayList<>();
        for (PrivatePhoneItemOfMine item : ownedItems) {
            if (item.getIsExpire() == 0) {
                if (item.getPayType() == 7) {
                    if (item.getPortStatus() == 1) {
                        result.add(item);
                    }
                } else {
                    result.add(item);
                }
            }
        }

        if (result.size() != 0) {
            Collections.sort(result, new Comparator<PrivatePhoneItemOfMine>() {
                private int compareByGainTimeDiff(PrivatePhoneItemOfMine oldItem, PrivatePhoneItemOfMine newItem) {
                    return Long.compare(oldItem.getGainTime(), newItem.getGainTime());
                }

                @Override
                public int compare(PrivatePhoneItemOfMine lhs, PrivatePhoneItemOfMine rhs) {
                    return compareByGainTimeDiff(lhs, rhs);
                }
            });
        }
        return result;
    }

    /**
     * Uses the same filter as getNonExpiredItemsSorted but returns numbers in the order of
     * ownedItems, without sorting.
     */
    public ArrayList<String> getNonExpiredPhoneNumbers() {
        ArrayList<String> result = new ArrayList<>();
        for (PrivatePhoneItemOfMine item : ownedItems) {
            if (item.getIsExpire() == 0) {
                if (item.getPayType() == 7) {
                    if (item.getPortStatus() == 1) {
                        result.add(item.getPhoneNumber());
                    }
                } else {
                    result.add(item.getPhoneNumber());
                }
            }
        }
        return result;
    }

    /**
     * Returns the first owned item with primaryFlag set, or null if there is none.
     */
    public PrivatePhoneItemOfMine getPrimaryItem() {
        for (PrivatePhoneItemOfMine item : ownedItems) {
            if (item.primaryFlag) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Logs each number it compares. A null or empty phone number returns null without searching.
     */
    public PrivatePhoneItemOfMine getItemByPhoneNumber(String phoneNumber) {
    	TZLog.d(logTag, "getPrivatePhoneItemForPhoneNum, phone number:" + phoneNumber);
    	if(phoneNumber == null || phoneNumber.isEmpty()) {
    		return null;
    	}
        for (PrivatePhoneItemOfMine item : ownedItems) {
        	TZLog.d(logTag, "listData phone number:" + item.getPhoneNumber());
        	if(phoneNumber.equals(item.getPhoneNumber())) {
        		return item;
        	}
        }
        return null;
    }

    /**
     * Sorts and names ownedItems in place, so the order of the live list changes for every other
     * reader too.
     */
    public ArrayList<PrivatePhoneItemOfMine> getSortedOwnedItems() {
        if (ownedItems != null && ownedItems.size() > 0) {
            sortAndNameItems(ownedItems);
        }
        return ownedItems;
    }

    /**
     * Returns the first owned item that isNewFreeNumber accepts and whose pay type is 1 or 3, or
     * null if there is none.
     */
    public PrivatePhoneItemOfMine getNewFreeNumberItem() {
        for (PrivatePhoneItemOfMine item : ownedItems) {
            if (item != null && PrivatePhoneNumberBuyMethodModel.INSTANCE.isNewFreeNumber(item.phoneNumber)
            		&& (item.getPayType() == 3 || item.getPayType() == 1)) {
                return item;
            }
        }
        return null;
    }

    public ArrayList<PrivatePhoneItemOfMine> getPendingItems() {
        return pendingItems;
    }

    /**
     * Same filter as getUsableItemsSorted, but the result keeps the order of ownedItems.
     */
    public ArrayList<PrivatePhoneItemOfMine> getUsableItems() {
        ArrayList<PrivatePhoneItemOfMine> result = new ArrayList<>();
        for (PrivatePhoneItemOfMine item : ownedItems) {
            if ((item.getIsExpire() == 0) && (item.isSuspendFlag() == false)) {
                if (item.getPayType() == 7) {
                    if (item.getPortStatus() == 1) {
                        result.add(item);
                    }
                } else {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * The phone numbers of the items getUsableItems would return, in the same order.
     */
    public ArrayList<String> getUsablePhoneNumbers() {
        ArrayList<String> result = new ArrayList<>();
        for (PrivatePhoneItemOfMine item : ownedItems) {
            if ((item.getIsExpire() == 0) && (item.isSuspendFlag() == false)) {
                if (item.getPayType() == 7) {
                    if (item.getPortStatus() == 1) {
                        result.add(item.getPhoneNumber());
                    }
                } else {
                    result.add(item.getPhoneNumber());
                }
            }
        }
        return result;
    }

    /**
     * True as soon as any owned item is not expired. Suspension, pay type and port status are not
     * checked here.
     */
    public boolean hasActiveItem() {
        if (ownedItems == null) {
            return false;
        }

        for (PrivatePhoneItemOfMine item : ownedItems) {
            TZLog.d(logTag, "number=" + item.getPhoneNumber() + " isExpire=" + item.getIsExpire());
            if ((item.getIsExpire() == 0)) {
                return true;
            }
        }

        return false;
    }
}
