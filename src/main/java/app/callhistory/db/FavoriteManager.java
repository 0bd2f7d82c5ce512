/*
 * Keeps the user's favorites in a lazily created shared instance whose constructor loads both
 * favorite lists from the database, so the first getInstance call reads both tables. Add and
 * remove calls change the in-memory list first and the matching table second; only Elrania changes
 * also enqueue an add or delete task. Server replies carry a favorites version that is compared
 * with the version stored in preferences; a gap starts a full fetch, whose result replaces the
 * Elrania table and then saves the new version. The remaining helpers put favorites ahead of other
 * contacts in list adapters and pick section headings, reading the membership sets through
 * getInstance.
 */
package app.callhistory.db;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.core.app.im.datatype.AppWallContactsModel;
import me.core.app.im.datatype.conference.ConferenceCallContactModel;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.FavoriteInfo;
import me.core.app.im.entity.InviteContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.task.AddFavoriteUserTask;
import me.core.app.im.task.DeleteFavoriteUserTask;
import me.core.app.im.task.GetFavoriteUserListTask;
import me.core.app.im.task.TaskManager;
import me.core.app.im.util.SharedPreferencesUtilNeverClear;
import me.core.app.im.util.ToolsForListView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.log.TZLog;

/**
 * Keeps two favorite sets, local contact ids and Elrania user ids, in memory lists mirrored in
 * the "local_favorite" and "dt_favorite" tables. Only Elrania favorites are sent to the server
 * and versioned.
 */
public class FavoriteManager {

	/**
	 * Shared instance set by getInstance; because it is public and non-final, any assignment
	 * replaces the state every caller sees.
	 */
	public static FavoriteManager instance;
	private static final String TAG = "FavoriteManager";
	/**
	 * Contact ids mirrored from local_favorite; addLocalFavorite checks contains before adding, so
	 * ids added through it are unique.
	 */
	public ArrayList<Long> localFavorites;
	/**
	 * Entries from addDtFavorite carry only the Elrania id; phone numbers are filled only for
	 * entries read back from dt_favorite.
	 */
	public ArrayList<FavoriteInfo> dtFavorites;
	
	public FavoriteManager() {
		this.localFavorites = new ArrayList<Long>();
		this.dtFavorites = new ArrayList<FavoriteInfo>();
		loadLocalFavoritesFromDb();
		loadDtFavoritesFromDb();
	}
		
	public static FavoriteManager getInstance() {
		if(instance == null) {
			instance = new FavoriteManager();
		}
		
		return instance;
	}
	
	public static boolean isFavoriteNumber(long elraniaId, String phoneNumber) {
		return false;
	}
	
	/**
	 * Compares against the localized favorites heading, so the result depends on the current
	 * locale; a null name returns false.
	 */
	public static boolean isFavoritesCatalog(String catalogName) {
		Resources res = DTApplication.getInstance().getResources();
		String favoritesCatalogName = res.getString(R.string.catalog_name_favorites);
		if(catalogName != null && catalogName.equals(favoritesCatalogName)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * A favoriteVersion of -1 is treated by checkFavoritesVersion as a failed check and changes
	 * nothing.
	 */
	public void onLoginResponse(DTLoginResponse response) {
		// sync favorites from server if the locally fav version is lower than the server
		int serverFavVersion = response.favoriteVersion;
		checkFavoritesVersion(serverFavVersion);
	}
	
	/**
	 * An index at or past the end returns the favorites heading. For example, a list of size 3
	 * with index 3 gets that heading; otherwise a contact in the local favorites gets it, and any
	 * other contact gets its own catalog.
	 */
	public String getCatalogAt(final ArrayList<ContactListItemModel> contactList, int index) {
		String catalog = "";
		
		if(index >= contactList.size()) {
			Resources res = DTApplication.getInstance().getResources();
			catalog = res.getString(R.string.catalog_name_favorites);
			return catalog;
		}
		
		ContactListItemModel contact = contactList.get(index);
		if (FavoriteManager.getInstance().isLocalFavorite(contact.getContactId())) {
			Resources res = DTApplication.getInstance().getResources();
			catalog = res.getString(R.string.catalog_name_favorites);
		} else {
			catalog = ToolsForListView.getCatalog(contact);
		}
		
		return catalog;
	}
	
	/**
	 * Types 1 and 2 both take the nested contact's catalog; any other type leaves the empty
	 * string.
	 */
	public String getAppWallCatalog(ArrayList<AppWallContactsModel> contacts, int index) {
		String catalog = "";
		AppWallContactsModel appWallContactsModel = contacts.get(index);
		
		switch (appWallContactsModel.contactType) {
		case 1:
			catalog = ToolsForListView.getCatalog(appWallContactsModel.contactListItemModel);
			break;
		case 2:
			catalog = ToolsForListView.getCatalog(appWallContactsModel.contactListItemModel);
			break;
		}
		
		return catalog;
	}
	
	public String getConferenceCatalog(final ArrayList<ConferenceCallContactModel> contacts, int index) {
		String catalog = "";
		
		ConferenceCallContactModel conferenceContact = contacts.get(index);
		// Type 1 entries are matched by user id against Elrania favorites, all others by contact
		// id against local favorites.
		if (conferenceContact.getType() == 1) { // dt contacts
			if(FavoriteManager.getInstance().isDtFavorite(conferenceContact.getContactModel().getUserId())) {
				Resources res = DTApplication.getInstance().getResources();
				catalog = res.getString(R.string.catalog_name_favorites);
			} else {
				catalog = ToolsForListView.getCatalog(conferenceContact.getContactModel());
			}
		} else {
			if(FavoriteManager.getInstance().isLocalFavorite(conferenceContact.getContactModel().getContactId())) {
				Resources res = DTApplication.getInstance().getResources();
				catalog = res.getString(R.string.catalog_name_favorites);
			} else {
				catalog = ToolsForListView.getCatalog(conferenceContact.getContactModel());
			}
		}
		
		return catalog;
	}
	
	/**
	 * Unlike getCatalogAt, matches by user id against the Elrania favorites and does no bounds
	 * check, so an index past the end throws from ArrayList.get.
	 */
	public String getContactCatalog(final ArrayList<ContactListItemModel> contactList, int index) {
		String catalog = "";
		
		ContactListItemModel contact = contactList.get(index);
		if(FavoriteManager.getInstance().isDtFavorite(contact.getUserId())) {
			Resources res = DTApplication.getInstance().getResources();
			catalog = res.getString(R.string.catalog_name_favorites);
		} else {
			catalog = ToolsForListView.getCatalog(contact);
		}
		
		return catalog;
	}
	
	/**
	 * Show the favorite icon on the right of the contact name
	 * @param nameLabel
	 */
	public void showFavoriteIcon(TextView nameLabel, int drawablePadding) {
		if(nameLabel == null) {
			return;
		}
		
		Resources res = DTApplication.getInstance().getResources();
		Drawable drawable = res.getDrawable(R.drawable.profile_fav_icon);
		// setCompoundDrawables draws with the drawable's own bounds, so without this call the icon
		// would have empty bounds and would not appear.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// Replaces any left, top and bottom drawables with nothing; only the right slot keeps an
		// icon.
		nameLabel.setCompoundDrawables(null, null, drawable, null);
	    nameLabel.setCompoundDrawablePadding(drawablePadding);
	}
	
	/**
	 * Fills in whichever id is zero from the contact data. For example, (0, 42) looks up contact
	 * 42 and takes its user id; if the lookup fails, elraniaId stays 0 and addDtFavorite ignores
	 * it. When both ids are non-zero, no lookup happens.
	 */
	public void addFavorite(long elraniaId, long contactId) {
		if(contactId == 0 && elraniaId > 0) {
			ContactListItemModel contact = ContactDataManager.getInstance().findPendingContactByUserId(elraniaId);
			if(contact != null) {
				contactId = contact.getContactId();
			} 
		} else if(elraniaId == 0 && contactId > 0) {
			ContactListItemModel contact = ContactDataManager.getInstance().getContactByContactId(contactId);
			if(contact != null) {
				elraniaId = contact.getUserId();
			}
		}
		
    	// Each add ignores ids of zero or less, so an id that could not be resolved leaves only
    	// the other set updated.
    	addLocalFavorite(contactId);
    	addDtFavorite(elraniaId);
	}
	
	public void removeFavorite(long elraniaId, long contactId) {		
		if(contactId == 0 && elraniaId > 0) {
			ContactListItemModel contact = ContactDataManager.getInstance().findPendingContactByUserId(elraniaId);
			if(contact != null) {
				contactId = contact.getContactId();
			} 
		} else if(elraniaId == 0 && contactId > 0) {
			ContactListItemModel contact = ContactDataManager.getInstance().getContactByContactId(contactId);
			if(contact != null) {
				elraniaId = contact.getUserId();
			}
		}

    	// removeLocalFavorite has no id check, but a 0 that was never added is simply not found
    	// and only logged.
    	removeLocalFavorite(contactId);
    	removeDtFavorite(elraniaId);
	}
	
	/**
	 * Checks whether the favorite list version has changed. If new version is later than local version, then
	 * will sync from server.
	 * @param serverVersion
	 */
	public void checkFavoritesVersion(int serverVersion) {
		// -1 marks a failed version fetch; the stored version is left as it is.
		if(serverVersion == -1) {
			TZLog.e(TAG, "Failed to check favorite list version");
			return;
		}
		
		int localVersion = SharedPreferencesUtilNeverClear.getInstance(DTApplication.getInstance()).getFavoritesVersion();
		// A lower local version starts a full fetch. A higher local version is only logged, and
		// equal versions do nothing.
		if(localVersion < serverVersion) {
			TZLog.d(TAG, "favorites version is updated, current: " + localVersion + ", new: " + serverVersion);
			syncFavoritesFromServer();
		} else if(localVersion > serverVersion) {
			TZLog.w(TAG, "Abnormal favorites version, current: " + localVersion + ", new: " + serverVersion);
		}
	}
	
	/**
	 * Only enqueues the fetch; the in-memory lists and the stored version are not changed here.
	 */
	public void syncFavoritesFromServer() {
		GetFavoriteUserListTask favoriteUserListTask = new GetFavoriteUserListTask();
		TaskManager.getInstance().enqueue(favoriteUserListTask);
	}
	
	/**
	 * A version of -1 means the fetch failed. Any other value replaces the Elrania favorites and
	 * stores that version.
	 */
	public void handleFavoriteUserListResponse(ArrayList<Long> elraniaFavotires,
			int version) {
		TZLog.d(TAG, "onGetFavoriteUserListResponse");
		if (elraniaFavotires != null) {
			for (Long id : elraniaFavotires) {
				TZLog.i(TAG, "favorite user Id: " + id.longValue());
			}
		}

		if (version != -1) {
			// will refresh the favorite list with the data retrieved from
			// server
			handleFavoritesRetrieved(elraniaFavotires, version);
		} else {
			// handle retrieve fail
			handleRetrieveFavoritesFail();
		}
	}

	/**
	 * Only logs. The stored version is not advanced, so a later checkFavoritesVersion call with
	 * the same server version starts another fetch.
	 */
	public void handleRetrieveFavoritesFail() {
		TZLog.d(TAG, "onRetrieveFavoritesFail");
	}

	/**
	 * The table is replaced before the version is saved, so an exception during the replace leaves
	 * the old version in place.
	 */
	public void handleFavoritesRetrieved(ArrayList<Long> favoriteList,
			int version) {
		TZLog.d(TAG, "onRetrieveFavoritesSuccess size=" + favoriteList.size());

		replaceDtFavorites(favoriteList);

		// update version
		SharedPreferencesUtilNeverClear.getInstance(DTApplication.getInstance()).saveFavoritesVersion(version);
	}

	/**
	 * Passing no header map makes the grouping a plain favorites-first partition by local contact
	 * id.
	 */
	public void groupFavoritesFirst(
			final ArrayList<ContactListItemModel> unsortedList,
			ArrayList<ContactListItemModel> sortedList) {
		if (sortedList == null || unsortedList == null) {
			return;
		}
		groupContactsWithFavorites(unsortedList, sortedList, null);
	}

	/**
	 * Puts local favorites first and, when headerMap is given, maps each non-favorite catalog to
	 * its position in the final list. For example, [A fav, B "b", C "b", D "c"] gives [A, B, C, D]
	 * with b→1 and c→3. A header is recorded only when the catalog differs from the previous one,
	 * so the input is expected to be grouped by catalog already, and a catalog that reappears
	 * later has its index overwritten. Favorites get no header entry.
	 */
	public void groupContactsWithFavorites(final ArrayList<ContactListItemModel> unsortedList,
			ArrayList<ContactListItemModel> sortedList,
			HashMap<String, Integer> headerMap) {
		if(sortedList == null || unsortedList == null) {
			return ;
		}
		
		// sortedList is reused as output, so it must be a different list from unsortedList, or
		// this clear would also empty the input.
		sortedList.clear();
		
		ArrayList<ContactListItemModel> nonFavoritesList = new ArrayList<ContactListItemModel>();
		// These time only the getCatalog calls; the total is logged after the loop.
		long start = 0;
		long totalTime = 0;
		String preCatalog = "";
		
		for (ContactListItemModel contact : unsortedList) {
			if (FavoriteManager.getInstance().isLocalFavorite(contact.getContactId())) {
				sortedList.add(contact);
			} else {
				nonFavoritesList.add(contact);
				
				if(headerMap == null) {
					continue;
				}
	
				start = System.nanoTime();
				String currentCatalog = ToolsForListView.getCatalog(contact);
				totalTime += System.nanoTime() - start;
				
				if(!preCatalog.equals(currentCatalog)) {
					// indexOf returns the first equal element, which for distinct contacts is the
					// one just added, at size minus one.
					headerMap.put(currentCatalog, nonFavoritesList.indexOf(contact));
					preCatalog = currentCatalog;
				}
			}
		}
		
		// Converts nanoseconds to whole milliseconds, for example 2,500,000 ns to 2.
		TZLog.i(TAG, "cost time" + (totalTime / 1000) / 1000);
		
		if(headerMap != null) {
			// need to adjust the index of catalog
			for (Map.Entry<String, Integer> entry : headerMap.entrySet()) {
				// Shifts every index past the favorites. The map is not cleared first, so entries
				// already present before the call are shifted too; replacing the value of an
				// existing key is allowed while iterating the entry set.
				headerMap.put(entry.getKey(), entry.getValue() + sortedList.size());			
			}
		}

		sortedList.addAll(nonFavoritesList);
		nonFavoritesList.clear();
	}
	
	/**
	 * Elrania favorites first, matched by user id; order within each group is preserved.
	 */
	public void partitionFavoritesFirst(final ArrayList<ContactListItemModel> unsortedList, ArrayList<ContactListItemModel> sortedList) {
		if(sortedList == null || unsortedList == null) {
			return ;
		}
		
		sortedList.clear();
		
		ArrayList<ContactListItemModel> nonFavoritesList = new ArrayList<ContactListItemModel>();
		for(ContactListItemModel contact : unsortedList) {
			if(FavoriteManager.getInstance().isDtFavorite(contact.getUserId())) {
				sortedList.add(contact);
			} else {
				nonFavoritesList.add(contact);
			}
		}
		
		sortedList.addAll(nonFavoritesList);
		nonFavoritesList.clear();
	}
	
	/**
	 * Invite items are matched only by local contact id.
	 */
	public void partitionInviteFavoritesFirst(final ArrayList<InviteContactListItemModel> unsortedList, ArrayList<InviteContactListItemModel> sortedList) {
		if(sortedList == null || unsortedList == null) {
			return ;
		}
		
		sortedList.clear();
		
		ArrayList<InviteContactListItemModel> nonFavoritesList = new ArrayList<InviteContactListItemModel>();
		for(InviteContactListItemModel contact : unsortedList) {
			if (FavoriteManager.getInstance().isLocalFavorite(contact.getContactId())) {
				sortedList.add(contact);
			} else {
				nonFavoritesList.add(contact);
			}
		}
		
		sortedList.addAll(nonFavoritesList);
		nonFavoritesList.clear();
	}
	
	/**
	 * A contact counts as a favorite if its positive user id is an Elrania favorite or its
	 * positive contact id is a local favorite; the > 0 tests keep zero ids from matching.
	 */
	public void partitionConferenceFavoritesFirst(final ArrayList<ConferenceCallContactModel> unsortedList, ArrayList<ConferenceCallContactModel> sortedList) {
		if(sortedList == null || unsortedList == null) {
			return ;
		}
		
		sortedList.clear();
		
		ArrayList<ConferenceCallContactModel> nonFavoritesList = new ArrayList<ConferenceCallContactModel>();
		for(ConferenceCallContactModel contact : unsortedList) {
			if((contact.getContactModel().getUserId() > 0 && FavoriteManager.getInstance().isDtFavorite(contact.getContactModel().getUserId())) 
					|| (contact.getContactModel().getContactId() > 0 && FavoriteManager.getInstance().isLocalFavorite(contact.getContactModel().getContactId()))) {
				sortedList.add(contact);
			} else {
				nonFavoritesList.add(contact);
			}
		}
		
		sortedList.addAll(nonFavoritesList);
		nonFavoritesList.clear();
	}
	
	/**
	 * Linear scan, so the cost grows with the list; the comparison unboxes each Long and compares
	 * values. Every hit is logged.
	 */
	public boolean isLocalFavorite(long contactId) {
		for(int i = 0; i < this.localFavorites.size(); i++) {
			if(localFavorites.get(i) == contactId) {
				TZLog.d(TAG, "Local contact " + contactId + " is favorite");
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Linear scan over the Elrania entries, comparing ids only.
	 */
	public boolean isDtFavorite(long elraniaId) {
		for(FavoriteInfo info : this.dtFavorites) {
			if(info.getElraniaId() == elraniaId) {
				TZLog.d(TAG, "Elrania contact " + elraniaId + " is favorite");
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Replaces the whole Elrania table with the server list. Phone numbers are not stored, and
	 * unlike addDtFavorite no server task is sent. The memory list is rebuilt from the database
	 * afterwards so both stay the same.
	 */
	public final void replaceDtFavorites(final ArrayList<Long> favoriteList) { 
		TZLog.d(TAG, "updating favorites data, size=" + favoriteList.size());
		// clear all the old favorites and save the new favorites
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Deletes every row before inserting, so an empty list leaves the table, and after the
		// reload the memory list, empty.
		db.delete("dt_favorite", null, null);
		
		for(Long elraniaId : favoriteList) {
			insertDtFavoriteToDb(elraniaId, null, null);
		}

		// Rebuilds dtFavorites from the table so the memory list matches what was written.
		loadDtFavoritesFromDb();
	}
	
	/**
	 * The list is cleared only when a cursor comes back, so a null cursor keeps the previous
	 * contents.
	 */
	public void loadLocalFavoritesFromDb() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		Cursor cursor = db.query("local_favorite", new String[] {"contactId"}, null, null, null, null, null);
		
		if(cursor != null) {
			this.localFavorites.clear();
			while(cursor.moveToNext()) {
				long contactId = cursor.getLong(0);
				localFavorites.add(contactId);
				TZLog.d(TAG, "Adding Local Favorite, " + contactId);
			}
			
			cursor.close();
		}
	}
	
	/**
	 * The phone columns may be null for rows inserted with null phones, as every insert in this
	 * class does.
	 */
	public void loadDtFavoritesFromDb() {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		Cursor cursor = db.query("dt_favorite", new String[] {"elraniaId", 
				"phoneNum1", "phoneNum2"}, null, null, null, null, null);
		
		if(cursor != null) {
			this.dtFavorites.clear();
			while(cursor.moveToNext()) {
				FavoriteInfo info = new FavoriteInfo();
				info.setElraniaId(cursor.getLong(0));
				info.setPhoneNum1(cursor.getString(1));
				info.setPhoneNum2(cursor.getString(2));
				dtFavorites.add(info);
				TZLog.d(TAG, "Adding DT Favorite, " + info.getElraniaId() + "/" + info.getPhoneNum1() + "/" + info.getPhoneNum2());
			}
			
			cursor.close();
		}
	}
	
	/**
	 * Ids of zero or less are ignored and duplicates are only logged. The memory list is updated
	 * before the row is inserted.
	 */
	public void addLocalFavorite(long contactId) {
		if(contactId <= 0) {
			return ;
		}
		
		if(!this.localFavorites.contains(contactId)) {
			TZLog.d(TAG, "saving local favorite " + contactId);
			this.localFavorites.add(contactId);
			
			// insert to db
			insertLocalFavoriteToDb(contactId);
		} else {
			TZLog.d(TAG, "contact " + contactId + " already exists in favorite list");
		}
	}

	public void removeLocalFavorite(long contactId) {		
		if(this.localFavorites.contains(contactId)) {
			TZLog.d(TAG, "removing local favorite " + contactId);
			// Boxing to Long selects remove(Object); a plain long would widen to no overload and
			// an int would remove by index.
			this.localFavorites.remove(Long.valueOf(contactId));
			
			// delete from db
			deleteLocalFavoriteFromDb(contactId);
		} else {
			TZLog.d(TAG, "contact " + contactId + " doesn't exist in favorite list");
		}
	}
	
	/**
	 * Ids of zero or less are ignored. A duplicate returns before any insert or server task, so
	 * only a new favorite reaches the server.
	 */
	public void addDtFavorite(long elraniaId) {
		if(elraniaId <= 0) {
			return ;
		}
		
		for(FavoriteInfo existing : this.dtFavorites) {
			if(existing.getElraniaId() == elraniaId) {
				TZLog.d(TAG, "Elrania contact " + elraniaId + " already exists");
				return ;
			}
		}
		
		TZLog.d(TAG, "Saving Elrania favorite " + elraniaId);
		FavoriteInfo info = new FavoriteInfo();
		info.setElraniaId(elraniaId);
		this.dtFavorites.add(info);
		insertDtFavoriteToDb(elraniaId, null, null);
		
		// sync favorites to server
		submitAddDtFavoriteTask(elraniaId);
	}
		
	public void removeDtFavorite(long elraniaId) {		
		for(FavoriteInfo info : this.dtFavorites) {
			if(info.getElraniaId() == elraniaId) {
				TZLog.d(TAG, "Removing Elrania contact" + elraniaId);
				// The loop returns right after this removal, so iteration never continues over the
				// changed list.
				this.dtFavorites.remove(info);
				deleteDtFavoriteFromDb(elraniaId);
				
				// sync favorites to server
				submitDeleteDtFavoriteTask(elraniaId);
				return ;
			}
		}	
		
		TZLog.d(TAG, "Elrania contact " + elraniaId + " doesn't exist in favorite list");
	}
	
	public final void submitAddDtFavoriteTask(long elraniaId) {
		AddFavoriteUserTask addTask = new AddFavoriteUserTask(elraniaId);
		TaskManager.getInstance().enqueue(addTask);
	}
	
	public final void submitDeleteDtFavoriteTask(long elraniaId) {
		DeleteFavoriteUserTask deleteTask = new DeleteFavoriteUserTask(elraniaId);
		TaskManager.getInstance().enqueue(deleteTask);
	}
	
	/**
	 * Only a version above the stored one is applied through updateFavoritesVersion; an equal or
	 * lower one is just logged.
	 */
	public void handleAddDtFavoriteResponse(int version) {
		TZLog.d(TAG, "onAddDTFavoriteResponse version=" + version);
		// compare locally saved version to see if need to sync data from server
		int localVersion = SharedPreferencesUtilNeverClear.getInstance(DTApplication.getInstance()).getFavoritesVersion();
		if(version > localVersion) {
			updateFavoritesVersion(localVersion, version);
		} else {
			// this is an abnormal situation , do nothing but write a log
			TZLog.e(TAG, "AddDTFavoriteResponse vresion is abnormal, current/new:" 
		+ localVersion + "/" + version);
		}
	}
	
	/**
	 * Uses the same version rule as handleAddDtFavoriteResponse.
	 */
	public void handleDeleteDtFavoriteResponse(int version) {
		TZLog.d(TAG, "onDeleteDTFavoriteResponse version=" + version);
		// compare locally saved version to see if need to sync data from server
		int localVersion = SharedPreferencesUtilNeverClear.getInstance(DTApplication.getInstance()).getFavoritesVersion();
		if(version > localVersion) {
			updateFavoritesVersion(localVersion, version);
		} else {
			// this is an abnormal situation , do nothing but write a log
			TZLog.e(TAG, "DeleteDTFavoriteResponse vresion is abnormal, current/new:" 
		+ localVersion + "/" + version);
		}
	}
	
	/**
	 * A jump of exactly one is taken as this device's own change and saved. For example, local 5
	 * and server 6 saves 6, but server 8 means other changes happened, so a full fetch runs and
	 * the version is saved only when that fetch succeeds.
	 */
	public final void updateFavoritesVersion(int localVersion, int serverVersion) {
		if(serverVersion - localVersion > 1) {
			// need to sync favorites
			syncFavoritesFromServer();
		} else {
			SharedPreferencesUtilNeverClear.getInstance(DTApplication.getInstance()).saveFavoritesVersion(serverVersion);
		}
	}
	
	/**
	 * No duplicate check here; callers check the memory list before inserting.
	 */
	public final void insertLocalFavoriteToDb(long contactId) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		ContentValues values = new ContentValues();
		values.put("contactId", contactId);
		db.insert("local_favorite", null, values);
	}
	
	/**
	 * Null phones are left out of the values, so those columns take the table's default.
	 */
	public final void insertDtFavoriteToDb(long elraniaId, String phone1, String phone2) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		ContentValues values = new ContentValues();
		values.put("elraniaId", elraniaId);
		if(phone1 != null) {
			values.put("phoneNum1", phone1);
		}
		if(phone2 != null) {
			values.put("phoneNum2", phone2);
		}
		db.insert("dt_favorite", null, values);	
	}
	
	public final void deleteLocalFavoriteFromDb(long contactId) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// The id is bound as a string to the placeholder.
		db.delete("local_favorite", "contactId = ?", new String[] {contactId + ""});
	}
	
	public final void deleteDtFavoriteFromDb(long elraniaId) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		db.delete("dt_favorite", "elraniaId = ?", new String[] {elraniaId + ""});	
	}
	
	/**
	 * Clears all four compound drawables, not only the favorite icon.
	 */
	public void clearFavoriteIcon(TextView nameLabel) {
		if(nameLabel == null) {
			return;
		}
		
		nameLabel.setCompoundDrawables(null, null, null, null);
	}
}
