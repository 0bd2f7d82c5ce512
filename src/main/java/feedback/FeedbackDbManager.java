/*
 * Loads help-center question groups for a language from a SQLite database that is copied from the
 * app's feedback assets into the app data directory. loadGroups must run first because it fills
 * the three static paths that openDatabase and copyDbFromAssets read. The language row's JSON
 * groups text goes through parseGroups, which splits each group with parseIssueGroup and fills it
 * with loadIssues. Issues hidden by shouldShowIssue are dropped, and groups left empty are dropped
 * too.
 */
package feedback;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.feedback.FeedbackGroupItem;
import app.feedback.FeedbackTypeBaseItem;

import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class FeedbackDbManager {
	
	/**
	 * These stay empty until loadGroups sets them, and openDatabase builds its File objects from
	 * them.
	 */
	public static String feedbackDirPath = "";
	public static String assetFileName = "";
	public static String dbFilePath = "";
	
	
	/**
	 * Holds one parsed group: the title plus the issue IDs that follow it in the JSON array, in
	 * their original order. issueIds starts as an empty list.
	 */
	public static class IssueGroup {
		public String title = "";
		public List<Integer> issueIds = null;
		
		public IssueGroup() {
			issueIds = new ArrayList<Integer>(0);
		}
	}
	
	/**
	 * Returns true for any ID without a case. Each listed ID is shown only when its matching
	 * FeedbackUtil check holds. IDs 95 and 107 take opposite results of the same check-in rule
	 * test, so exactly one of the two is shown.
	 */
	public static boolean shouldShowIssue(int issueId) {
		
		boolean result = true;
		
		switch (issueId) {
			case 87:
				result = FeedbackUtil.getInstance().isLoggedIn();
				break;
			case 91:
				result = FeedbackUtil.getInstance().hasSuperOfferwallItems();
				break;
			case 94:
				result = FeedbackUtil.getInstance().hasExpiredCredit();
				break;
			case 95:
				TZLog.e("FeedbackDbManager", "ENGLISH_USER_IS_CHECK_IN_RULES_IS_NEW");
				result = FeedbackUtil.getInstance().isUsingNewCheckinRules();
				break;
			case 96:
				result = FeedbackUtil.getInstance().hasUserProfile();
				break;
			case 99:
				result = FeedbackUtil.getInstance().isUsLoginWithPrivateNumber();
				break;
			case 107:
				TZLog.e("FeedbackDbManager", "ENGLISH_USER_IS_CHECK_IN_RULES_IS_OLD");
				result = !FeedbackUtil.getInstance().isUsingNewCheckinRules();
				break;
			default:
				break;
		}
		
		return result;
	}
	
	/**
	 * Streams feedback/<assetFileName> into dbFile in 1024-byte chunks, overwriting the file. On
	 * an IOException it deletes the partial dbFile, closes the streams and rethrows the exception.
	 */
	public static void copyDbFromAssets(Context context, File dbFile) throws IOException {
		
		InputStream feedbackInputStream = null;
		FileOutputStream feedbackOutputStream = null;
		
		try {
			feedbackInputStream = context.getResources().getAssets().open("feedback/" + assetFileName);
			feedbackOutputStream = new FileOutputStream(dbFile);
			
			byte[] buffer = new byte[1024];
			int length;
			
			if (feedbackInputStream != null) {
				
				while ((length = feedbackInputStream.read(buffer)) > 0) {
					feedbackOutputStream.write(buffer, 0, length);
				}
			}
			else {
				
				TZLog.e("FeedbackDbManager", "feedbackInputStream is null");
			}
			
			if (feedbackInputStream != null) {
				feedbackInputStream.close();
			}
			
			feedbackOutputStream.flush();
			feedbackOutputStream.close();
	        
		} catch (IOException e) {
			e.printStackTrace();
			dbFile.delete();
			if (feedbackInputStream != null) {
				feedbackInputStream.close();
			}
			
			if (feedbackOutputStream != null) {
				feedbackOutputStream.flush();
				feedbackOutputStream.close();
			}
			throw e;
		}
	}
	
	
	/**
	 * Only the first name listed under the feedback assets folder is used. Returns null when the
	 * folder is empty or listing it fails.
	 */
	public static String findFeedbackAssetName(Context context) {
		
		String name = null;
		
		try {
			String[] assetFileNames = context.getResources().getAssets().list("feedback");
			
			if (assetFileNames.length > 0) {
				name = assetFileNames[0];
			}
		} catch (Exception ex) {
		}
		
		return name;
	}


	/**
	 * Expects a JSON array of arrays, such as [["Group title", 87, 12]], and each inner array
	 * becomes one group item. If the text is not valid JSON, a JSONException is caught and the
	 * groups built so far are returned.
	 */
	public static List<FeedbackGroupItem> parseGroups(Context context, SQLiteDatabase db, String groupsData) {
		
		TZLog.e("FeedbackDbManager", "begin to analyse group data");
		List<FeedbackGroupItem> groups = new ArrayList<FeedbackGroupItem>();
		
		try {
			JSONArray jsonArray = new JSONArray(groupsData);
	
			for (int i = 0; i < jsonArray.length(); i++) {
				IssueGroup group = parseIssueGroup((JSONArray) jsonArray.get(i));
				FeedbackGroupItem item = loadIssues(context, db, group);
				
				if (item != null && item.getChildItemList() != null && item.getChildItemList().size() > 0) {
					groups.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return groups;
	}
	

	/**
	 * Element 0 is read as the title and every later element as an integer issue ID. A null or
	 * empty array yields a group with an empty title and no IDs.
	 */
	public static IssueGroup parseIssueGroup(JSONArray jsonArray) {
		
		IssueGroup group = new IssueGroup();
		
		if (jsonArray == null || jsonArray.length() <= 0) {
			return group;
		}
		
		try {
			String groupTitle = (String) jsonArray.get(0);
			group.title = groupTitle;
			
			if (jsonArray.length() > 1) {
				for (int i = 1; i < jsonArray.length(); i++) {
					int issueId = (Integer) jsonArray.get(i);
					group.issueIds.add(issueId);
				}
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return group;
	}
	

	/**
	 * Replaces [APP_NAME] with the package brand, writing back into the caller's group title, then
	 * runs one cs_content query per visible ID. An issue is added only when its row exists and has
	 * a non-empty title. The answer is set only when content is non-empty, and a failing query
	 * skips just that issue.
	 */
	public static FeedbackGroupItem loadIssues(Context context, SQLiteDatabase db, IssueGroup group) {
		
		String brand = FeedbackUtil.getInstance().getPackageBrand(context);
		FeedbackGroupItem groupItem = new FeedbackGroupItem();
		
		group.title = group.title.replace("[APP_NAME]", brand);
		groupItem.setGroupName(group.title);
		
		for (final int id : group.issueIds) {
			
			if (!shouldShowIssue(id)) {
				continue;
			}
			
			FeedbackTypeBaseItem issueItem = new FeedbackTypeBaseItem();
			// rawQuery binds text arguments, so the ID is turned into a string; for example, 87
			// becomes "87".
			String[] args = new String[]{"" + id};
			Cursor cr = null;
			
			try {
				cr = db.rawQuery("select * from cs_content where ID=?", args);
				
				if (cr != null && cr.moveToFirst()) {
					int titleIndex = cr.getColumnIndex("title");
					
					// continue still runs the finally block, so the cursor is closed on these
					// early skips too.
					if (titleIndex < 0) {
						continue;
					}
					
					String title = cr.getString(titleIndex);
					
					if (title == null || title.isEmpty()) {
						continue;
					}
					
					title = title.replace("[APP_NAME]", brand);
					issueItem.setIssuesTitle(title);
					
					issueItem.setIssuesId("" + id);
					issueItem.setBelongGroup(group.title);
					
					int contentIndex = cr.getColumnIndex("content");
					
					if (contentIndex < 0) {
						continue;
					}
					
					String content = cr.getString(contentIndex);
					
					if (content != null && !content.isEmpty()) {
						content = content.replace("[APP_NAME]", brand);
						issueItem.setIssuesAnswer(content);
					}
					
					groupItem.getChildItemList().add(issueItem);
				}
				else {
					TZLog.e("FeedbackDbManager", "Title is null:");
				}
				
				if (cr != null) {
					cr.close();
				}
				
			} catch (Exception ex) {
				if (cr != null) {
					cr.close();
				}
				
				continue;
			} finally {
				if (cr != null) {
					cr.close();
				}
			}
		}
		
		return groupItem;
	}

	
	/**
	 * Sets the paths first because openDatabase reads them; for example, an asset x.db gives
	 * <dataDir>/feedback/x.db. If no cs_lans row exists for languageCode, it retries with "en". An
	 * empty notebooks value makes the method call itself with "en", which opens the database
	 * again.
	 */
	public static List<FeedbackGroupItem> loadGroups(Context context, String languageCode) {
		
		assetFileName = findFeedbackAssetName(context.getApplicationContext());
		feedbackDirPath = context.getApplicationInfo().dataDir + "/feedback";
		dbFilePath = feedbackDirPath + "/" + assetFileName;
		
		List<FeedbackGroupItem> groups = new ArrayList<FeedbackGroupItem>();

		SQLiteDatabase db = openDatabase(context);
		
		if (db != null) {
			TZLog.e("FeedbackDbManager", "DB is not null");
			Cursor cr = null;
			String[] args = new String[]{languageCode};
			
			try {
				cr = db.rawQuery("select * from cs_lans where language=?", args);
				
				if (cr == null || ! cr.moveToFirst()) {
					if (cr != null) {
						cr.close();
					}
					// Reuses the args array so the second query asks for the "en" row.
					args[0] = "en";
					cr = db.rawQuery("select * from cs_lans where language=?", args);
				}
				
				if (cr != null && cr.moveToFirst()) {
					int notebooksIndex = cr.getColumnIndex("notebooks");
					
					if (notebooksIndex >= 0) {
						String notebooks = cr.getString(notebooksIndex);
						
						if (notebooks == null || notebooks.isEmpty()) {
							groups = loadGroups(context, "en");
						}
						else {
							groups = parseGroups(context, db, notebooks);
							
							if (groups != null && groups.size() > 0) {
								TZLog.e("FeedbackDbManager", "groupListData have response");
							}
							else {
								TZLog.e("FeedbackDbManager", "groupListData no response");
							}
						}
					}
				} else {
					TZLog.e("FeedbackDbManager", "issues group is null");
				}
				
				if (cr != null) {
					cr.close();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				if (cr != null) {
					cr.close();
				}
			} finally {
				// Closes the database on every path, after parseGroups has run all of its queries.
				db.close();
			}
		} else {
			TZLog.e("FeedbackDbManager", "Feedbackdb is null");
		}
		
		return groups;
	}
	
	
	/**
	 * If the folder exists without the current file, it deletes every file in the folder and
	 * copies the asset in, so a new asset name replaces the old copy. An existing file is opened
	 * as it is. Otherwise it creates the folder and copies the asset. Returns null when a copy
	 * fails or the file is still absent.
	 */
	public static SQLiteDatabase openDatabase(Context context) {
		
		File file = new File(dbFilePath);
		File feedbackDir = new File(feedbackDirPath);
		
		//if the feedback dir exists but the db file does not: delete all old db files
		if (feedbackDir.exists() && !file.exists()) { 
			File[] files = feedbackDir.listFiles();
			
			if ((files != null) && (files.length > 0)) { 
				for (File ff : files) {	//delete all db files
					if (ff.delete()) { 	//delete success
						TZLog.d("FeedbackDbManager", "Feedback old db file is delete success");
					}
					else { 	  			//delete failed
						TZLog.d("FeedbackDbManager", "Feedback old db file is delete faile");
					}
				}
			}
			try {
				copyDbFromAssets(context, file); //copy db file to the feedback dir
		    } catch (IOException e) {
		  	  e.printStackTrace();
		  	  return null;
		    }
		}
		
		if (file.exists()) { 
			return SQLiteDatabase.openOrCreateDatabase(file, null);
		}
		
		// This point is normally reached only when the feedback folder does not exist yet.
		feedbackDir.mkdir();
		
		try {
			copyDbFromAssets(context, file);
      	} catch (Exception e) {
        	e.printStackTrace();
        	return null;
        }
		
		if (file.exists()) {
			return SQLiteDatabase.openOrCreateDatabase(file, null);
		}
		
		return null;
	}
}
