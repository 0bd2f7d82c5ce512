/*
 * Keeps a local SQLite copy of US and Canadian area-code data and answers lookups against it.
 * initialize reads an imported flag and data version from shared preferences. When either shows
 * the data is stale, it posts a background job that unzips a bundled asset into a temp directory,
 * loads three tab-separated files into tables, and saves the flags only if no import failed.
 * Queries then match city names by prefix in the US or Canadian table, or area codes by substring
 * in the nearby table. Two-letter state and province codes are turned into full names, first
 * through a map and then through a fallback table.
 */
package app.areacode;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.FileHelper;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.ZipUtil;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;

public class AreaCodeManager {
	
	/**
	 * Keys are lowercase two-letter codes, filled once in the constructor; getStateFullName
	 * lowercases its input before looking it up here.
	 */
	public HashMap stateNames;
	
	/**
	 * Mirrors the preference saved by saveConfig; initializeUsAreaCode clears it in memory when
	 * the stored version is older than currentVersion.
	 */
	public boolean usAreaCodeImported = false;

	public int usAreaCodeVersion = 0;

	/**
	 * Raising this number makes every install whose saved version is lower import the data again
	 * on its next initialize.
	 */
	private static final int currentVersion = 9;

	/**
	 * Stays null if building the helper throws in initialize; the import methods and most queries
	 * then return early with nothing.
	 */
	public AreaCodeDbHelper dbHelper = null;

	/**
	 * Filled lazily on the first isCanadaAreaCode call; each key maps to itself, so only the key
	 * set matters.
	 */
	public Map canadaAreaCodes = new HashMap();

	/**
	 * Set by either import method when reading or inserting throws, and reset at the start of each
	 * prepareUsAreaCodeData run.
	 */
	private boolean importFailed = false;
	
	/**
	 * The nested class is initialized on first access to its static members, so the shared
	 * instance is built on the first getInstance call.
	 */
	public abstract static class InstanceHolder{
		public static final AreaCodeManager instance = new AreaCodeManager();
		public static AreaCodeManager get() {
	        return instance;
	    }
	}
	
	/**
	 * Besides the US states and territories, "aa" maps to "Canada" and the remaining keys to
	 * Canadian provinces and territories.
	 */
	public AreaCodeManager() {
		stateNames = new HashMap();
		if (stateNames.size() == 0) {
			stateNames.put("mp", "Northern Mariana Islands");
			stateNames.put("fl", "Florida");
			stateNames.put("ok", "Oklahoma");
			stateNames.put("id", "Idaho");
			stateNames.put("ut", "Utah");
			stateNames.put("ms", "Mississippi");
			stateNames.put("ky", "Kentucky");
			stateNames.put("hi", "Hawaii");
			stateNames.put("tx", "Texas");
			stateNames.put("mt", "Montana");
			stateNames.put("sc", "South Carolina");
			stateNames.put("vt", "Vermont");
			stateNames.put("ca", "California");
			stateNames.put("sd", "South Dakota");
			stateNames.put("la", "Louisiana");
			stateNames.put("ri", "Rhode Island");
			stateNames.put("or", "Oregon");
			stateNames.put("nv", "Nevada");
			stateNames.put("il", "Illinois");
			stateNames.put("ak", "Alaska");
			stateNames.put("ma", "Massachusetts");
			stateNames.put("wv", "West Virginia");
			stateNames.put("dc", "Washington, D.c.");
			stateNames.put("al", "Alabama");
			stateNames.put("pr", "Puerto Rico");
			stateNames.put("in", "Indiana");
			stateNames.put("ny", "New York");
			stateNames.put("va", "Virginia");
			stateNames.put("gu", "Guam");
			stateNames.put("de", "Delaware");
			stateNames.put("md", "Maryland");
			stateNames.put("wy", "Wyoming");
			stateNames.put("me", "Maine");
			stateNames.put("wa", "Washington");
			stateNames.put("nc", "North Carolina");
			stateNames.put("nd", "North Dakota");
			stateNames.put("ar", "Arkansas");
			stateNames.put("ne", "Nebraska");
			stateNames.put("as", "American Samoa");
			stateNames.put("ga", "Georgia");
			stateNames.put("mi", "Michigan");
			stateNames.put("tn", "Tennessee");
			stateNames.put("pa", "Pennsylvania");
			stateNames.put("co", "Colorado");
			stateNames.put("vi", "U.s. Virgin Islands");
			stateNames.put("nh", "New Hampshire");
			stateNames.put("ks", "Kansas");
			stateNames.put("nj", "New Jersey");
			stateNames.put("wi", "Wisconsin");
			stateNames.put("mn", "Minnesota");
			stateNames.put("oh", "Ohio");
			stateNames.put("ia", "Iowa");
			stateNames.put("mo", "Missouri");
			stateNames.put("ct", "Connecticut");
			stateNames.put("az", "Arizona");
			stateNames.put("nm", "New Mexico");

			stateNames.put("aa", "Canada");
			stateNames.put("ab", "Alberta");
			stateNames.put("bc", "British Columbia");
			stateNames.put("mb", "Manitoba");
			stateNames.put("nb", "New Brunswick");
			stateNames.put("nl", "Newfoundland and Labrador");
			stateNames.put("nt", "Northwest Territories");
			stateNames.put("ns", "Nova Scotia");
			stateNames.put("nu", "Nunavut");
			stateNames.put("on", "Ontario");
			stateNames.put("pe", "Prince Edward Island");
			stateNames.put("qc", "Quebec");
			stateNames.put("sk", "Saskatchewan");
			stateNames.put("yt", "Yukon");
		}
	}
	
	public static AreaCodeManager getInstance() {
		return InstanceHolder.get();
	}

	/**
	 * loadConfig must run first, because initializeUsAreaCode decides whether to import by
	 * comparing the loaded flag and version. Exceptions from building the helper or starting the
	 * import are swallowed, so the app carries on with whatever tables already exist.
	 */
	public void initialize() {
		TZLog.d("AreaCodeManager", "initialzie begin");
		loadConfig();
		try {
			dbHelper = new AreaCodeDbHelper(DTApplication.getInstance(), "area_code.db", null, 1);
			initializeUsAreaCode();
		} catch (Exception e) {
		    
		}
		TZLog.d("AreaCodeManager", "initialzie area end");
	}

	/**
	 * For example, a stored version of 8 forces a new import even if the imported flag is true,
	 * and a stored version of 9 with the flag false also imports.
	 */
	public final void initializeUsAreaCode() {
		TZLog.i("AreaCodeManager", "initializeUSAreaCode version = " + usAreaCodeVersion + " currentVersion = " + currentVersion);
		if (usAreaCodeVersion < currentVersion) {
			usAreaCodeImported = false;
		}
		if (!usAreaCodeImported) {
			prepareDataInBackground();
		}
	}

	/**
	 * Needs an exact string match: "204" returns true, while "204 " or a null code returns false.
	 */
	public boolean isCanadaAreaCode(String cityCode) {
		if (canadaAreaCodes.size() == 0) {
			canadaAreaCodes.put("204", "204");
			canadaAreaCodes.put("226", "226");
			canadaAreaCodes.put("236", "236");
			canadaAreaCodes.put("249", "249");
			canadaAreaCodes.put("250", "250");
			canadaAreaCodes.put("289", "289");
			canadaAreaCodes.put("306", "306");
			canadaAreaCodes.put("343", "343");
			canadaAreaCodes.put("365", "365");
			canadaAreaCodes.put("387", "387");
			canadaAreaCodes.put("403", "403");
			canadaAreaCodes.put("416", "416");
			canadaAreaCodes.put("418", "418");
			canadaAreaCodes.put("431", "431");
			canadaAreaCodes.put("437", "437");
			canadaAreaCodes.put("438", "438");
			canadaAreaCodes.put("450", "450");
			canadaAreaCodes.put("506", "506");
			canadaAreaCodes.put("514", "514");
			canadaAreaCodes.put("519", "519");
			canadaAreaCodes.put("548", "548");
			canadaAreaCodes.put("579", "579");
			canadaAreaCodes.put("581", "581");
			canadaAreaCodes.put("587", "587");
			canadaAreaCodes.put("604", "604");
			canadaAreaCodes.put("613", "613");
			canadaAreaCodes.put("639", "639");
			canadaAreaCodes.put("647", "647");
			canadaAreaCodes.put("672", "672");
			canadaAreaCodes.put("705", "705");
			canadaAreaCodes.put("709", "709");
			canadaAreaCodes.put("742", "742");
			canadaAreaCodes.put("778", "778");
			canadaAreaCodes.put("780", "780");
			canadaAreaCodes.put("782", "782");
			canadaAreaCodes.put("807", "807");
			canadaAreaCodes.put("819", "819");
			canadaAreaCodes.put("825", "825");
			canadaAreaCodes.put("867", "867");
			canadaAreaCodes.put("873", "873");
			canadaAreaCodes.put("902", "902");
			canadaAreaCodes.put("905", "905");
		}
		return canadaAreaCodes.containsKey(cityCode) ? true : false;
	}

	/**
	 * The defaults of false and 0 make a first run look unimported and out of date, which triggers
	 * the import.
	 */
	public final void loadConfig() {
		usAreaCodeImported = (Boolean) SPUtils.get("area_code_config", "usAreaCodeImported", false);
		usAreaCodeVersion = (Integer) SPUtils.get("area_code_config", "usAreaCodeversion", Integer.valueOf(0));
		TZLog.d("AreaCodeManager", "loadConfig isImported = " + usAreaCodeImported + " version = " + usAreaCodeVersion);
	}

	/**
	 * Uses the same file and key names as loadConfig, including the lowercase "v" in the version
	 * key; the two must stay identical or the saved state is never read back.
	 */
	public final void saveConfig() {
		SPUtils.put("area_code_config", "usAreaCodeImported", usAreaCodeImported);
		SPUtils.put("area_code_config", "usAreaCodeversion", usAreaCodeVersion);
		TZLog.d("AreaCodeManager", "saveConfig isImported = " + usAreaCodeImported + " versoin = " + usAreaCodeVersion);
	}

	/**
	 * Runs the import on the shared background thread, so initialize returns first; a query made
	 * before the job finishes can find a table empty, since each import deletes its rows before
	 * refilling them.
	 */
	public final void prepareDataInBackground() {
		DTBackgroundThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				prepareUsAreaCodeData();
			}
		});
	}

	/**
	 * getTempDirPath always ends in "/", so the zip is expected to unpack into a usareacode folder
	 * holding the three text files.
	 */
	public final void prepareUsAreaCodeData() {
		unzipAssetFile("AreaCode/usareacode.zip");
		String areaCodeFilePath = getTempDirPath() + "usareacode/usareacode.txt";
		String canadaareaCodeFilePath = getTempDirPath() + "usareacode/caareacode.txt";
		String areaCodeNearbyFilePath = getTempDirPath() + "usareacode/usareacodenearby.txt";
		TZLog.d("AreaCodeManager", "preapareUSAreaCodeData areaCodeFilePath = " + areaCodeFilePath + " areaCodeNearbyFilePath = " + areaCodeNearbyFilePath);
		// Returning here leaves the flags unsaved, so the next initialize tries the whole import
		// again.
		if (!DTSystemContext.isFileExist(areaCodeFilePath)) {
			TZLog.e("AreaCodeManager", areaCodeFilePath + " is not exist");
			return;
		}
		if (!DTSystemContext.isFileExist(areaCodeNearbyFilePath)) {
			TZLog.e("AreaCodeManager", areaCodeNearbyFilePath + " is not exist");
			return;
		}
		// Each import catches its own errors; a read or insert error in any of the files keeps
		// the flags below from being saved. The Canada file is not checked first; if it is absent,
		// its table is left emptied.
		importFailed = false;
		importAreaCodeFile(areaCodeFilePath, "usAreaCode");
		importAreaCodeFile(canadaareaCodeFilePath, "caAreaCode");
		importNearbyAreaCodeFile(areaCodeNearbyFilePath, "usAreaCodeNearby");
		if (!importFailed) {
			usAreaCodeImported = true;
			usAreaCodeVersion = currentVersion;
			saveConfig();
		}
		// The unzipped files are removed last.
		FileHelper.deleteDirectory(getTempDirPath());
	}

	/**
	 * Expects one row per line in the form state, code, city, separated by tabs. For example,
	 * "fl\t305\tMiami" inserts state "fl", code "305", city "Miami". The rows are inserted as
	 * strings and later read back with getInt in queryAreaCodes.
	 */
	public final void importAreaCodeFile(String filePath, String tableName) {
		TZLog.d(tableName, "readAreaCodeDataIntoDBTable filePath = " + filePath + " tableName = " + tableName);
		if (dbHelper == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete runs before the transaction starts, so a rolled-back import leaves this table
		// empty rather than restoring the old rows.
		db.execSQL("delete from " + tableName);

		InputStream instream;
		try {
			instream = new FileInputStream(filePath);
			InputStreamReader inputreader = new InputStreamReader(instream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			String line;
			try {
				db.beginTransaction();
				while ((line = buffreader.readLine()) != null) {
					String[] parts = line.split("\t");
					// String.split drops trailing empty fields, so a line with an empty city, such
					// as "fl\t305\t", yields two parts and is skipped.
					if (parts.length != 3) {
						TZLog.e("AreaCodeManager", "the line is not correct " + line);
						continue;
					}
					String state = parts[0];
					String areaCode = parts[1];
					String city = parts[2];
					ContentValues values = new ContentValues();
					values.put("state", state);
					values.put("code", areaCode);
					values.put("city", city);
					db.insert(tableName, null, values);
				}
				// endTransaction in the finally block commits only if this line was reached; an
				// exception in the loop rolls back every insert from this file.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				importFailed = true;
				e.printStackTrace();
			} finally {
				buffreader.close();
				instream.close();
				db.endTransaction();
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		TZLog.d(tableName, "readAreaCodeDataIntoDBTable filePath = " + filePath + " tableName = " + tableName + " end");
	}

	/**
	 * The file's first line is read and discarded as a header. Each following line holds a code
	 * and its nearby codes, separated by a tab. The nearby value is stored in the city column,
	 * which is where both neighborhood lookups read it from.
	 */
	public final void importNearbyAreaCodeFile(String filename, String tableName) {
		TZLog.d(tableName, "readAreaCodeNearbyDataIntoDBTable filePath = " + filename + " tableName = " + tableName);
		if (dbHelper == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + tableName);
		try {
			InputStream in = new FileInputStream(filename);
			InputStreamReader inputreader = new InputStreamReader(in);
			BufferedReader buffreader = new BufferedReader(inputreader);
			String line = null;
			try {
				db.beginTransaction();
				line = buffreader.readLine();
				TZLog.d("AreaCodeManager", "ignore frist line " + line);
				while ((line = buffreader.readLine()) != null) {
					String[] parts = line.split("\t");
					if (parts.length != 2) {
						TZLog.e("AreaCodeManager", "the line is not correct " + line);
						continue;
					}
					String code = parts[0];
					String nearby = parts[1];
					ContentValues values = new ContentValues();
					values.put("code", code);
					values.put("city", nearby);
					db.insert(tableName, null, values);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				importFailed = true;
				e.printStackTrace();
			} finally {
				buffreader.close();
				in.close();
				db.endTransaction();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		TZLog.d(tableName, "readAreaCodeNearbyDataIntoDBTable filePath = " + filename + " tableName = " + tableName + " end");
	}

	/**
	 * Type 1 goes to the US-only branch, and passing false drops rows whose code reads as zero or
	 * less.
	 */
	public ArrayList queryUsAreaCodes(String city) {
		return queryAreaCodesByType(1, city, false);
	}

	/**
	 * Type 2 searches only the Canadian table, and 12 searches both with US rows first. Any other
	 * value, including 1, searches only the US table.
	 */
	public ArrayList queryAreaCodesByType(int numberType, String city, boolean isAll) {
		ArrayList list = new ArrayList();
		if (dbHelper == null) {
			return list;
		}
		if (numberType == 2) {
			list.addAll(queryAreaCodes("CA", "caAreaCode", city, isAll));
		} else if (numberType == 12) {
			list.addAll(queryAreaCodes("US", "usAreaCode", city, isAll));
			list.addAll(queryAreaCodes("CA", "caAreaCode", city, isAll));
		} else {
			list.addAll(queryAreaCodes("US", "usAreaCode", city, isAll));
		}
		return list;
	}

	/**
	 * The caller must ensure dbHelper is non-null; queryAreaCodesByType checks this before
	 * calling. The search is a prefix match: "San" becomes "San%" and matches "San Jose". An empty
	 * city becomes "%" and returns every row. Any exception returns only the items gathered up to
	 * that point.
	 */
	public final ArrayList queryAreaCodes(String countryCode, String table, String city, boolean isAll) {
		ArrayList list = new ArrayList();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] columns = { "city", "code", "state" };
		String where = "city like ?";
		try {
			Cursor cursor = db.query(table, columns, where, new String[] { city + "%" }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					city = cursor.getString(0);
					int code = cursor.getInt(1);
					String state = cursor.getString(2);
					// getInt returns 0 for a code that is not numeric text, so such rows are kept
					// only when isAll is true.
					if (!isAll && code <= 0) {
						continue;
					}
					// The state column supplies both the full name, through getStateFullName, and
					// the uppercased abbreviation, so "tx" yields "Texas" and "TX".
					list.add(new AreaCodeItem(countryCode, getStateFullName(state), code, city, state.toUpperCase()));
				}
				cursor.close();
			}
		} catch (Exception exception) {
		}
		return list;
	}

	/**
	 * Works in three steps: a map lookup, then a case-insensitive scan of stateNameTable, then
	 * returning the input itself. For example, "TX" becomes "Texas" and an unknown "zz" stays
	 * "zz". A null input throws at toLowerCase.
	 */
	public String getStateFullName(String shortName) {
		String stateName = "";
		if (stateNames != null && stateNames.size() > 0) {
			stateName = (String) stateNames.get(shortName.toLowerCase());
		}
		// The table holds the same pairs as the map, so the scan finds a name only when stateNames
		// lacks the key, for example after it was changed through the public field.
		if (StringUtils.isEmpty(stateName)) {
			int size = stateNameTable.length;
			for (int i = 0; i < size; i++) {
				if (shortName.equalsIgnoreCase(stateNameTable[i][1])) {
					TZLog.d("AreaCodeManager", "Convert shortName " + shortName + " to " + stateNameTable[i][0]);
					return stateNameTable[i][0];
				}
			}
			TZLog.w("AreaCodeManager", "No matched state name is found!");
			stateName = shortName;
		}
		return stateName;
	}

	/**
	 * Matches any stored code containing the given digits and keeps only the first row the cursor
	 * returns. For 212 the filter is "code like '%212%'", and a stored "646/917" comes back as
	 * "646,917". Returns "" when there is no helper or no match.
	 */
	public String getNeighborhoodAreaCode(int areaCode) {
		if (this.dbHelper == null) {
			return "";
		}
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		String[] columns = { "code", "city" };
		String where = "code like '%" + areaCode + "%'";
		Cursor cursor = db.query("usAreaCodeNearby", columns, where, null, null, null, null);
		String nearby = "";
		String code = "";
		if (cursor != null) {
			while (cursor.moveToNext()) {
				code = cursor.getString(0);
				nearby = cursor.getString(1);
				TZLog.d("AreaCodeManager", " code = " + code + " nearby= " + nearby);
				break;
			}
			cursor.close();
		}
		nearby = nearby.replaceAll("/", ",");
		TZLog.d("AreaCodeManager", "getNeighborhoodAreaCode neighborhood code = " + nearby);
		return nearby;
	}

	/**
	 * Runs the same first-row lookup as getNeighborhoodAreaCode and splits the result on commas.
	 * With no match, "".split(",") gives one empty string, so the list holds [""] rather than
	 * being empty.
	 */
	public ArrayList getNeighborhoodAreaCodeList(int areaCode) {
		ArrayList codeList = new ArrayList();
		if (dbHelper == null) {
			return codeList;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] columns = { "code", "city" };
		String where = "code like '%" + areaCode + "%'";
		Cursor cursor = db.query("usAreaCodeNearby", columns, where, null, null, null, null);
		String nearby = "";
		String code = "";
		if (cursor != null) {
			while (cursor.moveToNext()) {
				code = cursor.getString(0);
				nearby = cursor.getString(1);
				TZLog.d("AreaCodeManager", " code = " + code + " nearby = " + nearby);
				break;
			}
			cursor.close();
		}
		nearby = nearby.replaceAll("/", ",");
		TZLog.d("AreaCodeManager", "getNeighborhoodAreaCode neighborhood code = " + nearby);
		String[] parts = nearby.split(",");
		for (int i = 0; i < parts.length; i++) {
			codeList.add(parts[i]);
		}
		return codeList;
	}

	/**
	 * Caches the first path chosen, so later permission or storage changes do not move the temp
	 * directory for the rest of the process.
	 */
	public static String tempPath;

	/**
	 * Prefers an AreaCodeTmp folder under the SD card path when a card is present and permission
	 * is granted; otherwise it uses the app's private AreaCodeTmp directory from getDir with mode
	 * 0. Callers append file names directly, which is why the trailing slash is added.
	 */
	public static String getTempDirPath() {
		if (tempPath != null && tempPath.length() > 0) {
			return tempPath;
		}
		boolean sdcardPermission = CommonUtil.checkSdcardPermission();
		TZLog.d("AreaCodeManager", "Area Code temp file ok = " + sdcardPermission);
		if (SDCardUtil.hasSDCard() && sdcardPermission) {
			String path = SDCardUtil.DefaultPath + "AreaCodeTmp/";
			File pathFile = new File(path);
			if (!pathFile.exists()) {
				pathFile.mkdirs();
			}
			TZLog.d("AreaCodeManager", "Area Code temp file path = " + path);
			tempPath = path;
			return tempPath;
		}
		String path = DTApplication.getInstance().getDir("AreaCodeTmp", 0).getAbsolutePath();
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		TZLog.d("AreaCodeManager", "Area Code temp file path = " + path);
		tempPath = path;
		return tempPath;
	}

	/**
	 * Opens the file from the app's bundled assets and unpacks it into the temp directory. An
	 * IOException is only logged; the file existence checks in prepareUsAreaCodeData then stop the
	 * import.
	 */
	public final void unzipAssetFile(String filePath) {
		InputStream zipFile = null;
		try {
			zipFile = DTApplication.getInstance().getAssets().open(filePath);
			ZipUtil.unzipInputStream(zipFile, getTempDirPath());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each pair is full name first, then abbreviation, the reverse of the stateNames map, which is
	 * why getStateFullName compares index 1 and returns index 0.
	 */
	public static final String[][] stateNameTable = { { "Northern Mariana Islands", "mp" }, { "Florida", "fl" },
			{ "Oklahoma", "ok" }, { "Idaho", "id" }, { "Utah", "ut" }, { "Mississippi", "ms" }, { "Kentucky", "ky" },
			{ "Hawaii", "hi" }, { "Texas", "tx" }, { "Montana", "mt" }, { "South Carolina", "sc" }, { "Vermont", "vt" },
			{ "California", "ca" }, { "South Dakota", "sd" }, { "Louisiana", "la" }, { "Rhode Island", "ri" },
			{ "Oregon", "or" }, { "Nevada", "nv" }, { "Illinois", "il" }, { "Alaska", "ak" }, { "Massachusetts", "ma" },
			{ "West Virginia", "wv" }, { "Washington, D.c.", "dc" }, { "Alabama", "al" }, { "Puerto Rico", "pr" },
			{ "Indiana", "in" }, { "New York", "ny" }, { "Virginia", "va" }, { "Guam", "gu" }, { "Delaware", "de" },
			{ "Maryland", "md" }, { "Wyoming", "wy" }, { "Maine", "me" }, { "Washington", "wa" }, { "North Carolina", "nc" },
			{ "North Dakota", "nd" }, { "Arkansas", "ar" }, { "Nebraska", "ne" }, { "American Samoa", "as" },
			{ "Georgia", "ga" }, { "Michigan", "mi" }, { "Tennessee", "tn" }, { "Pennsylvania", "pa" }, { "Colorado", "co" },
			{ "U.s. Virgin Islands", "vi" }, { "New Hampshire", "nh" }, { "Kansas", "ks" }, { "New Jersey", "nj" },
			{ "Wisconsin", "wi" }, { "Minnesota", "mn" }, { "Ohio", "oh" }, { "Iowa", "ia" }, { "Missouri", "mo" },
			{ "Connecticut", "ct" }, { "Arizona", "az" }, { "New Mexico", "nm" }, { "Canada", "aa" }, { "Alberta", "ab" },
			{ "British Columbia", "bc" }, { "Manitoba", "mb" }, { "New Brunswick", "nb" }, { "Newfoundland and Labrador", "nl" },
			{ "Northwest Territories", "nt" }, { "Nova Scotia", "ns" }, { "Nunavut", "nu" }, { "Ontario", "on" },
			{ "Prince Edward Island", "pe" }, { "Quebec", "qc" }, { "Saskatchewan", "sk" }, { "Yukon", "yt" } };
}
