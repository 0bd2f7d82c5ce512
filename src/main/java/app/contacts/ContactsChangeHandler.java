/*
 * Finds which system contacts were added, changed or removed against the app's cache, then updates
 * the local database and the in-memory contact store. In checkSystemContacts, the phone and email
 * scans record each raw id in contactIdMap and sort it into added or updated by comparing
 * versions. loadDeletedContacts asks for cached ids missing from that map, and the handle methods
 * apply the three lists. With runOnMainThread set, changes to the in-memory list are also posted
 * to the main thread. Nothing clears the lists or the map, so state carries over if one instance
 * runs twice.
 */
package app.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.util.SparseArray;

import java.util.ArrayList;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.BatchTimer;
import me.syvovik.app.im.util.Preconditions;

import app.callhistory.db.ContactDbManager;
import app.callhistory.db.DatabaseHelper;

public class ContactsChangeHandler {
    public ArrayList < Long > addedContacts = new ArrayList < Long > ();
    public ArrayList < Long > updatedContacts = new ArrayList < Long > ();
    public ArrayList < Integer > deletedContacts = new ArrayList < Integer > ();
    /**
     * Doubles as a seen-set keyed by the raw id cast to int. A contact with both phone and email
     * rows is therefore judged only by whichever scan sees it first, and the phone scan runs
     * first.
     */
    public SparseArray < Long > contactIdMap = new SparseArray<Long>(); //all contact raw contact id
    /**
     * Set when a provider query fails; loadDeletedContacts then does nothing, so deletions are not
     * computed after a failed query.
     */
    private boolean queryFailed = false;
    /**
     * Contacts read back by the handle methods, saved in one batch at the end of
     * checkSystemContacts.
     */
    public ArrayList<ContactListItemModel> changedContacts = new ArrayList<ContactListItemModel> ();
    public boolean runOnMainThread;
    public ContactsChangeHandler(boolean runOnMainThread){
        this.runOnMainThread = runOnMainThread;
    }
    
    public final void loadDeletedContacts(){
    	if(queryFailed){
    		return;
    	}
    	deletedContacts.addAll(ContactDataManager.getInstance().getMissingContactIds(contactIdMap));
    }
    /**
     * Here only a failure of the query call itself sets queryFailed. Any throwable later in the
     * scan is caught by the outer block and dropped without a log line, and the rows read so far
     * stay recorded.
     */
    public final void checkEmailContacts(){
		BatchTimer batchTimerForEamilCheck = new BatchTimer();
    	try {
			DatabaseHelper.getInstance().getWritableDatabaseSafe();
			Cursor mEmailCursor = null;
	        //check email only contacts
			String cols[] = {Email.RAW_CONTACT_ID, RawContacts.VERSION};
			String selection = null;
            String selectionArgs[] = null;
			try {
				ContentResolver contentResoler = DTApplication.getInstance().getContentResolver();
				mEmailCursor = contentResoler.query(Email.CONTENT_URI, cols, selection, selectionArgs, null);
			} catch (Exception e) {
				queryFailed = true;
				TZLog.i("ContactsChangeHandler", "permission_err+query cursor");
			}
			if(null != mEmailCursor){
				while( mEmailCursor.moveToNext()){
					long rawContactId = mEmailCursor.getLong(0);
					int tempVersion = mEmailCursor.getInt(1);
					// Ids already seen, including those from the phone scan, are skipped.
					// Otherwise a cached contact whose version differs (provider 5 against cached
					// 4, say) goes to updatedContacts. An id with no cached contact goes to
					// addedContacts.
					if(contactIdMap.get((int) rawContactId) == null){
						contactIdMap.put((int) rawContactId, (long) rawContactId);
						ContactListItemModel contact = ContactDataManager.getInstance().getPhoneContactById((int) rawContactId);
						if(contact != null){
							if(tempVersion != contact.getVersionCode()) {
								TZLog.d("ContactsChangeHandler", " contact data changed name " + contact.getContactName());
				                updatedContacts.add(rawContactId);
							}
						}else{
							TZLog.d("ContactsChangeHandler", " contact is add " +  rawContactId);
			                addedContacts.add(rawContactId);
						}
					}	
				}
				mEmailCursor.close();
			}
		} catch (Throwable tb) {			
		}
        
		
		TZLog.d("ContactsChangeHandler", "checkEmailOnlyContacts cost " + batchTimerForEamilCheck.elapsedMillis() + "ms");
	}
    /**
     * Unlike the email scan, any throwable here, from the query or from reading rows, sets
     * queryFailed.
     */
    public final void checkPhoneContacts(){
		TZLog.d("ContactsChangeHandler", "checkSystemContactsModificaiton ");
	    BatchTimer batchTimer = new BatchTimer();
	    String cols[] = {Phone.RAW_CONTACT_ID, RawContacts.VERSION};
		String selection = null;
		String selectionArgs[] = null;
		Cursor phoneNoCursor2 = null;
		
		try {
			phoneNoCursor2 = DTApplication.getInstance().getContentResolver().query(Phone.CONTENT_URI, cols, selection, selectionArgs, null);
			if(null != phoneNoCursor2){
				while( phoneNoCursor2.moveToNext()){
					long rawContactId = phoneNoCursor2.getLong(0);
					int tempVersion = phoneNoCursor2.getInt(1);
					if(contactIdMap.get((int) rawContactId) == null){
						contactIdMap.put((int) rawContactId, (long) rawContactId);
						ContactListItemModel contact = ContactDataManager.getInstance().getPhoneContactById((int) rawContactId);
						if(contact != null){
							if(tempVersion != contact.getVersionCode()) {
								TZLog.d("ContactsChangeHandler", " contact data changed name " + contact.getContactName());
								updatedContacts.add(rawContactId);
							}
						}else{
							TZLog.d("ContactsChangeHandler", " contact is add " +  rawContactId);
							addedContacts.add(rawContactId);
						}
					}
				}
				phoneNoCursor2.close();
			}
		}catch (Throwable tb){
			queryFailed = true;
			TZLog.d("ContactsChangeHandler", "checkPhoneContactsChange:" + tb.getMessage());
		}
		TZLog.d("ContactsChangeHandler","checkSystemContactsChange cost "+ batchTimer.elapsedMillis() + " ms");
	
    }
    /**
     * The order matters: both scans must fill contactIdMap before loadDeletedContacts compares it
     * with the cache, and the lists must be complete before they are handled. An exception in the
     * handle methods is reported and logged. The contacts collected so far are still saved, and
     * querySystemContactsInBackground is still called.
     */
    public void checkSystemContacts(){
	  	BatchTimer batchTimer = new BatchTimer();
	  	checkPhoneContacts();
	  	checkEmailContacts();
	    loadDeletedContacts();	
	    DatabaseHelper.getInstance().getWritableDatabaseSafe();
	    try{
	    	handleAddedContacts();
		    handleUpdatedContacts();
		    handleDeletedContacts();    	
	    }catch(Exception e){
	    	Preconditions.checkState(" occur exception "+ org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e),false);
	    	TZLog.e("ContactsChangeHandler","checkSystemContactsChange exception e"+org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));	    	
	    }
	    ContactDbManager.savePhoneContactListAsync(changedContacts);
	    ContactManager.querySystemContactsInBackground();
	    TZLog.d("ContactsChangeHandler","checkSystemContactsChange cost "+ batchTimer.elapsedMillis() + " ms");
    }
    /**
     * Each added id is read through ContactDbManager.getContactByRawId, and ids that yield null
     * are skipped. The contact is stored and checked to be findable by its contact id, then queued
     * for saving. With runOnMainThread set, it is also added through addContact2 on the main
     * thread.
     */
    public final void handleAddedContacts(){    
    	TZLog.d("ContactsChangeHandler", "handleAddedContacts size " + addedContacts.size());
    	for(long rawContactId: addedContacts){
    		ContactListItemModel contact = ContactDbManager.getContactByRawId(rawContactId);
    		if(contact != null){
    			TZLog.d("ContactsChangeHandler","handleAddedContacts conact name "+ contact.getContactName());
    			ContactDataManager.getInstance().storeContact(contact);
    			Preconditions.checkNotNull(" contact should not be null",ContactDataManager.getInstance().getPhoneContactById((int)contact.getContactId()));
				changedContacts.add(contact);
				if(runOnMainThread){
					DTApplication.getInstance().executeInMainthread(new Runnable(){
						@Override
						public void run() {
							ContactDataManager.getInstance().addContact2(contact);							
						}				
					});  	
				}			
    		}
    	}
    }   
  public final void handleDeletedContacts(){
	  TZLog.d("ContactsChangeHandler", "handleDeleteContacts size " + deletedContacts.size());
	  // deletedContacts holds Integer values; each is widened to long for the database delete and
	  // captured for the main-thread removal.
	  for(long contactId: deletedContacts){    		
			ContactDbManager.deleteContactByContactId(contactId);
			if(runOnMainThread){
				DTApplication.getInstance().executeInMainthread(new Runnable(){
					@Override
					public void run() {
						ContactDataManager.getInstance().removeContactByContactId(contactId);							
					}				
				}); 
			}
		}
  }
	public final void handleUpdatedContacts(){
		TZLog.d("ContactsChangeHandler","handleUpdatedContacts size "+ updatedContacts.size());
		for(long contactId:updatedContacts){
			// The stored row is deleted before getContactByRawId runs, so if that returns null the
			// contact ends up only removed. On the main thread, removal and re-add run in one
			// runnable, so no other main-thread task sees the contact missing in between.
			ContactDbManager.deleteContactByContactId(contactId);   			
			final ContactListItemModel contact = ContactDbManager.getContactByRawId(contactId);
			if(contact != null){
				ContactDataManager.getInstance().storeContact(contact);
				changedContacts.add(contact);
			}    			
			if(runOnMainThread){
				DTApplication.getInstance().executeInMainthread(new Runnable(){
					@Override
					public void run() {
						ContactDataManager.getInstance().removeContactByContactId(contactId);   					
						if(contact!=null){
							ContactDataManager.getInstance().addContact2(contact);
						}    					
					}   				
				});   	
			}
		}
	}
}
