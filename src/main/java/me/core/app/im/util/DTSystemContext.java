/*
 * Gathers device, network, locale and time details and hands them out three ways: as plain values,
 * as JSON client-info payloads, and through a callback that the singleton's constructor registers
 * with TZSystemContextForJNI. A persistent device id is kept in one static cache. The cache is
 * filled first from the app keystore and then from CRC32-checked ".ringtone" files in several
 * directories. When no id is found, getMacAddress builds one from hardware ids and a background
 * KeystoreTask writes it back to each available store. Country is resolved through separate
 * fallback chains over account caches, the SIM and the locale. Nearly every helper reads through
 * DTApplication.getInstance(), so the application object must already exist.
 */
package me.core.app.im.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

import app.stats.GaTracker;
import apptype.UrlConstants;
import me.core.app.im.androidkeystore.KeyStore;
import me.core.app.im.androidkeystore.KeyStoreFactory;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.app.AppCheckUtils;
import me.core.app.im.util.app.GoogleApiLocationHelper;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.CarrierInfoEntity;
import me.syvovik.app.im.util.RootDetector;
import me.syvovik.app.im.util.SessionIdManager;
import me.syvovik.app.im.util.TZSystemContextForJNI;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DTSystemContext {

	/**
	 * Because this is constant true, getKeyStore takes the KeyStoreFactory.create() branch every
	 * time.
	 */
	private static final boolean IS_JB43 = true;
	static final private String tag = "DTSystemContext";
    /**
     * Used as the alias of the device-id keystore entry. It is evaluated during class
     * initialisation, so DTApplication.getInstance() must already return the running application
     * when this class is first touched.
     */
    private static final String UUID_KEY = DTApplication.getInstance().getPackageName();
    /**
     * In-memory cache of the device id. Null means no source has supplied one yet, which the
     * loaders and getMacAddress treat as "keep looking".
     */
    private static String sUuidFromKeyStore = null;
    /**
     * Name of the file that holds the device id inside each storage directory. The reader and the
     * writer share it, so changing it orphans files already on disk.
     */
    private static String keyFileName = ".ringtone";
    private static KeyStore sKs = null;
	
	/**
	 * Lazily creates one shared KeyStore. The method is synchronized so that the background task
	 * and a caller's thread cannot both create one.
	 */
	private static synchronized KeyStore getKeyStore() {
		if (null == sKs) {
			if (IS_JB43) {
				sKs = KeyStoreFactory.create();
			}
			else {
				sKs = KeyStore.getDefault();
			}
		}
		return sKs;
	}

	/**
	 * Created eagerly when the class loads, so the constructor's native callback is registered at
	 * that moment. The constructor is public, and each further instance registers its own callback
	 * again.
	 */
	private static DTSystemContext INSTANSE = new DTSystemContext();
	public static DTSystemContext getInstance() {
		return INSTANSE;
	}

	public DTSystemContext() {
    	
		// Each callback method forwards to a static helper of this class or to a constant. The one
		// exception is createTempFile, which goes through this instance.
		TZSystemContextForJNI.setNativeCallback(new TZSystemContextForJNI.NativeCallback() {
			
			@Override
			public long getTimeIntervalFromReference() {
				return DTSystemContext.getTimeIntervalFromReference();
			}
			
			@Override
			public String getSubAppId() {
				return UrlConstants.subAppId;
			}
			
			@Override
			public boolean isFileExist(String pathName) {
				return DTSystemContext.isFileExist(pathName);
			}
			
			@Override
			public String getWifiBssid() {
				return DTSystemContext.getWifiBssid();
			}
			
			@Override
			public String getTimeZone() {
				return DTSystemContext.getTimeZone();
			}
			
			@Override
			public String getSessionID() {
				return SessionIdManager.INSTANCE.getSessionId();
			}
			
			@Override
			public String getMacAddress() {
				return DTSystemContext.getMacAddress();
			}
			
			@Override
			public String getLocalIpAddress() {
				return DTSystemContext.getLocalIpAddress();
			}
			
			@Override
			public String getISOLanguageCode() {
				return DTSystemContext.getISOLanguageCode();
			}
			
			@Override
			public String getISOCode() {
				return DTSystemContext.getISOCode();
			}
			
			@Override
			public String getGMTDateTime() {
				return DTSystemContext.getGMTDateTime();
			}
			
			@Override
			public String getDocumentHomeFolder() {
				return DTSystemContext.getDocumentHomeFolder();
			}
			
			@Override
			public CarrierInfoEntity getCarrierInfo() {
				return DTSystemContext.getCarrierInfo();
			}
			
			@Override
			public String getAppShortName() {
				return DTSystemContext.getAppShortName();
			}
			
			@Override
			public String createTempFile() {
				return DTSystemContext.this.createTempFile();
			}
			
			@Override
			public boolean deleteTempFile(String filePath) {
				// The helper returns true whether or not the delete succeeded, so native code is
				// always told that the file was removed.
				return DTSystemContext.deleteTempFile(filePath);
			}

			@Override
			public boolean createFolder(String path) {
				return DTSystemContext.createFolder(path);
			}

			@Override
			public int getNetworkType() {
				return DTSystemContext.getNetworkType();
			}

			@Override
			public int getMultiAppType() {
				return UrlConstants.appType;
			}
			
			@Override
			public String getLocalDateTime() {
				return DTSystemContext.getLocalDateTime();
			}
			
			@Override
			public String getLocalDate() {
				return DTSystemContext.getLocalDate();
			}
			
			@Override
			public int getNetworkFlag() {
				return DTSystemContext.getNetworkFlag();
			}
		});
    }

    public static String getAppPackageName() {
		return UUID_KEY;
	}

    public static KeyStore obtainKeyStore() {
        return getKeyStore();
    }

    public static void loadDeviceIdFromDir(File nfDir) {
        readDeiveIdFromFile(nfDir);
    }

    /**
     * Returns at once if the cache is already filled. Otherwise it runs the store lookup on a
     * background task, and the result reaches callers only through the static cache, never through
     * updateUi.
     */
    public static void readUuidFromKeyStore() {
        if (getUuidFromKeychain() != null) {
            return;
        } 

        new KeystoreTask() {

            @Override
            public String[] doWork() {
                loadUuidFromStores();
                return null;
            }

            @Override
            public void updateUi(String[] result) {
            }
        }.execute();
    }

    /**
     * Sources are tried in a fixed order, each only while the cache is still null: the keystore if
     * unlocked, then the public Ringtones directory (SD card present and no Android Q adaptation),
     * then SDCardUtil.DefaultPath (SD card present), then the private "KeyStore" app directory. It
     * is synchronized so that this background load and the direct call in getMacAddress do not
     * interleave.
     */
    private static synchronized void loadUuidFromStores() {
                try {
                    KeyStore ks = obtainKeyStore();
                    if (ks.getState() == KeyStore.State.UNLOCKED) {
                        // The bytes are decoded with the platform default charset. This matches
                        // uuid.getBytes() in writeUuidToKeyStore, so an id read back here equals
                        // the one that was written.
                        byte[] deviceId = ks.read(getAppPackageName());
                        if (deviceId != null) {
                            setUuidFromKeychain(new String(deviceId));
                        }
                    }
                } catch (Throwable e) {
                    // Any keystore failure is only logged, and the lookup falls through to the
                    // file sources.
                    TZLog.e(tag, "get key store failed e = " + e);
                }

                if (SDCardUtil.hasSDCard()) {
                    if (!SDCardUtil.needAdaptAndroidQ() && getUuidFromKeychain() == null) {
						File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
						loadDeviceIdFromDir(dir);
                    }

                    if (getUuidFromKeychain() == null) {
						File dir = new File(SDCardUtil.DefaultPath);
						loadDeviceIdFromDir(dir);
					}
                }

                if (getUuidFromKeychain() == null) {
					File dir = DTApplication.getInstance().getDir("KeyStore", Context.MODE_PRIVATE);
					loadDeviceIdFromDir(dir);
				}
    }

    /**
     * Writes the id to every store that loadUuidFromStores reads, on a background task. Each write
     * is independent, so a failure in one store does not stop the others.
     */
    public static void writeUuidToKeyStore(final String uuid) {
        new KeystoreTask() {

            @Override
            public String[] doWork() {
                // Encoded with the default charset, the same charset the readers use to decode it.
                byte[] deviceId = uuid.getBytes();
                try {
                    KeyStore ks = obtainKeyStore();
                    if (ks.getState() == KeyStore.State.UNLOCKED) {
                        ks.write(getAppPackageName(), deviceId);
                    }
                } catch(Throwable e) {
                }
				if (SDCardUtil.hasSDCard()) {
					if (!SDCardUtil.needAdaptAndroidQ()) {
						File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
						dir.getAbsolutePath();
						saveDeviceIdToDir(dir, deviceId);
					}
					// Written whenever an SD card is present, even when the Ringtones copy was
					// skipped.
					File dir = new File(SDCardUtil.DefaultPath);
					saveDeviceIdToDir(dir, deviceId);
				}

                // The private app-directory copy is written whatever the keystore or SD card
                // state, so at least one file-based source exists.
                File dir = DTApplication.getInstance().getDir("KeyStore", Context.MODE_PRIVATE);
                saveDeviceIdToDir(dir, deviceId);
                return null;
            }

            @Override
            public void updateUi(String[] result) {
            }

        }.execute();
    }

    public static void saveDeviceIdToDir(File nfDir, byte[] uuid) {
        writeDeviceIdToFile(nfDir, uuid);
    }


    /**
     * AsyncTask wrapper whose subclasses supply doWork and updateUi. A failed doWork suppresses
     * updateUi instead of passing it a result.
     */
    public abstract static class KeystoreTask extends AsyncTask<Void, Void, String[]> {
        Exception error;

        @Override
        public void onPreExecute() {
        }

        @Override
        public String[] doInBackground(Void... params) {
            // Only Exception is caught and stored in error; an Error thrown by doWork is not
            // captured here.
            try {
                return doWork();
            } catch (Exception e) {
                error = e;
                e.getMessage();
            }
            return null;
        }

        public abstract String[] doWork() throws Exception;

        @Override
        public void onPostExecute(String[] result) {
            // After a failure the stored exception is dropped without being reported, and updateUi
            // is skipped.
            if (error != null) {
				return;
            }

            updateUi(result);
        }

        public abstract void updateUi(String[] result);

    }

    /**
     * Expects the layout that writeDeviceIdToFile produces: an 8-byte CRC32 value, a 4-byte
     * length, then the id bytes. For example, an id of three bytes gives a 15-byte file. A missing
     * file is a no-op, and any read failure such as a truncated file is logged and leaves the
     * cache unchanged.
     */
    private static void readDeiveIdFromFile(File rfDir) {
        FileInputStream fileInputStream = null;
        DataInputStream dataInputStream = null;

		try {
			File keyFile = new File(rfDir, keyFileName);
			if (keyFile.exists()) {
				fileInputStream = new FileInputStream(keyFile);
				dataInputStream = new DataInputStream(fileInputStream);
				long checksum = dataInputStream.readLong();
				int length = dataInputStream.readInt();
				byte[] buffer = new byte[length];
				dataInputStream.read(buffer);
				CRC32 crc = new CRC32();
				crc.update(buffer);
				// The id is accepted only when the stored checksum equals a fresh CRC32 of the
				// bytes that were read; otherwise the file is treated as tampered with.
				if (checksum == crc.getValue()) {
					setUuidFromKeychain(new String(buffer));
				} else {
					TZLog.e(tag, "checksum is not equal user has modify the file");
					// The stream is closed and nulled before the delete, so the file is not held
					// open and the finally block does not close it a second time.
					dataInputStream.close();
					dataInputStream = null;
					keyFile.delete();
				}
			}

		} catch (Throwable e) {
			TZLog.e(tag, "exception e=" + e.getMessage());
		} finally {
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }


    /**
     * Creates the directory if needed and overwrites any existing key file. It writes the
     * checksum, the length and the bytes in the order that readDeiveIdFromFile reads them back.
     */
    private static void writeDeviceIdToFile(File dir, byte[] uuid) {
        TZLog.d(tag, "write device id to directory =" + dir.getAbsolutePath());

        DataOutputStream dos = null;
        File keyFile;
		try {
			keyFile = new File(dir, keyFileName);
			CRC32 crc = new CRC32();
			crc.update(uuid);
			long checksum = crc.getValue();
			dir.mkdirs();
			dos = new DataOutputStream(new FileOutputStream(keyFile));
			dos.writeLong(checksum);
			dos.writeInt(uuid.length);
			dos.write(uuid);
			dos.close();
		} catch (Exception e) {
			// Write failures are only logged, so the caller cannot tell whether this copy was
			// saved.
			TZLog.e(tag, "write uuid exception = " + ExceptionUtils.getStackTrace(e));
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }

    /**
     * Uses mkdir, not mkdirs, so the parent directory must already exist. The result is true when
     * the folder was just created or was already a directory, and false when the path is a regular
     * file or the parent is missing.
     */
    public static boolean createFolder(String folderPath) {
        File f = new File(folderPath);
        return f.mkdir() || f.isDirectory();
    }

    /**
     * The delete result is only logged; callers always receive true.
     */
    public static boolean deleteTempFile(String name) {
        boolean result = (new File(name)).delete();
        TZLog.d(tag, String.format("deleteTempFile(%b)", result));
        return true;
    }

    /**
     * Creates an empty ".tmp" file in the app cache directory, prefixed with the current time
     * string. It returns its absolute path, or "" when creation throws.
     */
    public String createTempFile()
    {
    	File dir = DTApplication.getInstance().getCacheDir();
    	File tempFile = null; 
    	String pathName = "";
    	try {
			tempFile = File.createTempFile(ToolsForTime.getCurrentTimeAsString(), ".tmp", dir);
		}
    	catch (IOException e) {
			e.printStackTrace();
		}
    	if (null != tempFile) {
    		pathName = tempFile.getAbsolutePath();
    		TZLog.d(tag, String.format("createTemp path(%s)", pathName));
    	}
    	
    	return pathName;
    }
    
	/**
	 * Serialises getClientInfoAsJsonObject and logs the full payload before returning it.
	 */
	static public String getClientInfo()
	{
	    String s = DTSystemContext.getClientInfoAsJsonObject().toString();
	    TZLog.i(tag, "client info: " + s);
	    return s;

	}
	
	/**
     * 获取android id
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(DTApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
	
    /**
     * Builds the general client-info payload. Optional values are added only when they are
     * non-null and non-empty. Because every put is inside one try, an exception stops the
     * remaining fields and the partly filled object is returned, never null.
     */
    static public JSONObject getClientInfoAsJsonObject()
    {
        JSONObject json = new JSONObject();

	    try {
            json.put("deviceOriginalId", getAndroidId());
            AdvertisingIdClient.Info upLoadInfo = AccountManager2.getInstance().getAdIdInfo();
            if (null != upLoadInfo && null != upLoadInfo.getId() && !upLoadInfo.getId().isEmpty()) {
				json.put("advertisingId", upLoadInfo.getId());
			}

	        json.put("appVersion", DtUtil.getAppVersionName());

	        json.put("timezone", getTimeZone());
	        // Short display name of the default zone's standard time, in US locale, with daylight
	        // saving ignored because the first argument is false.
	        json.put("tzOffset", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US));

	        String simCountryIsoCode = TelephonyUtil.getSimCountryIso();
			if (null != simCountryIsoCode && !simCountryIsoCode.isEmpty()) {
				json.put("simCC", simCountryIsoCode);
			}
			String macAddr = getWifiMacAddress();
			if (null != macAddr && !macAddr.isEmpty()) {
				json.put("mac", getWifiMacAddress());
			}
			String imei = getDeviceId();
			if (null != imei && !imei.isEmpty()) {
				json.put("imei", getDeviceId());
			}
			String wifiSSid = getWifiSSID();
			if (null != wifiSSid && !wifiSSid.isEmpty()) {
				// WifiInfo.getSSID wraps a network name in double quotes, so every quote is
				// removed. For example, "\"home\"" becomes home.
				json.put("wifiSSid", wifiSSid.replace("\"",""));
			}

	        json.put("language", getISOLanguageCode());

			String serialNumber = DTSystemContext.getSerialNumber();
			TZLog.i(tag, "Get Serial value is: "+serialNumber);
			if (null != serialNumber && !serialNumber.isEmpty()) {
				json.put("serialNumber", serialNumber);
			}
			
			int times = AccountManager2.getInstance().getEmailSendTimes();
			int timesForPhone = AccountManager2.getInstance().getPhoneSendTimes();
			// Added only when both counters are positive. For example, 2 email sends and 3 phone
			// sends give "2;3".
			if (times > 0 && timesForPhone > 0) {
			    json.put("pingTime", times + ";" + timesForPhone);
            }
			
			CarrierInfoEntity carrierInfoEntity = DTSystemContext.getCarrierInfo();
			if (null != carrierInfoEntity) {
                JSONObject mobileNetworkCarrierJsonObject = new JSONObject();
                mobileNetworkCarrierJsonObject.put("mcc", carrierInfoEntity.mcc);
                mobileNetworkCarrierJsonObject.put("mnc", carrierInfoEntity.mnc);
                mobileNetworkCarrierJsonObject.put("carrierNmae", carrierInfoEntity.carrierName);
                json.put("mobileNetworkCarrier", mobileNetworkCarrierJsonObject);
            }

	        String isoCountryCode = DTSystemContext.getISOCode();
	        json.put("isoCountryCode", isoCountryCode);
	        json.put("isSimulator", DtUtil.isRunningOnEmulator() ? 1 : 0);
			json.put("rooted", RootDetector.getInstance().isRooted() ? 1 : 0);
			boolean vpnConnected = DtUtil.checkVPNConnectionByNetworkInterface();
			json.put("connectedVPN", vpnConnected ? 1 : 0);
			// connectedVPN and hasVpn always carry the same value, taken from a single interface
			// check.
			json.put("hasVpn", vpnConnected ? 1 : 0);
	        // 已安装 vpn 的 json 参数
            json.put("installedVPN", VPNChecker.getInsance().isInstalledVPN() ? 1 : 0);

            json.put("appId", DTApplication.getInstance().getPackageName());
            json.put("deviceId", TpClient.getInstance().getDeviceId());
			json.put("platform", "Android");
            json.put("manufacture", Build.MANUFACTURER);
			json.put("osVersion", Build.VERSION.RELEASE);
            json.put("deviceModel", Build.MODEL);
            json.put("clientTime", System.currentTimeMillis());
			// Set to 1 when the stored flag is 1 or more, and 0 otherwise.
			json.put("useVPNAfterTips", SharedPreferencesUtil.getVPNFirstInstallFlag() >= 1 ? 1 : 0);

			String ip = getLocalIpAddress();
			if (null != ip && !ip.isEmpty()) {
				json.put("ipv4", ip);
			}

			Location lastLocaltion = GoogleApiLocationHelper.getInstance().getLastLocation();
			if (null != lastLocaltion) {
				// Latitude and longitude are stored here as JSON numbers, whereas
				// getClientInfoForGP stores them as strings.
				json.put("lat", lastLocaltion.getLatitude());
				json.put("lng", lastLocaltion.getLongitude());
			}

        } catch (Exception e) {
            e.printStackTrace();
        }
	    
	    return json;
    }

    /**
     * Builds the payload variant with numeric codes for os, domainId, appType and deviceType.
     * Unlike getClientInfoAsJsonObject, any exception makes this method return null instead of a
     * partial object.
     */
    static public JSONObject getClientInfoForGP() {
            JSONObject json = null;
            try {
            json = new JSONObject();

            json.put("os", 2);//android
            json.put("osVersion", Build.VERSION.RELEASE);

            json.put("domainId", 10);
            json.put("appType", UrlConstants.appType);
            json.put("appVersion", DtUtil.getAppVersionName());
            json.put("deviceModel", Build.MODEL);
            // 2 when ToolsForAll.isTablet() reports a tablet, 1 otherwise.
            json.put("deviceType", ToolsForAll.isTablet() ? 2 : 1);
            json.put("deviceName", AccountManager2.getInstance().getShareTextValue());


            AdvertisingIdClient.Info upLoadInfo = AccountManager2.getInstance().getAdIdInfo();
            if(null!=upLoadInfo && null!=upLoadInfo.getId() && !upLoadInfo.getId().isEmpty()) {
                json.put("adId", upLoadInfo.getId());
            }
            json.put("rooted", RootDetector.getInstance().isRooted() ? 1 : 0);
            json.put("simulator", DtUtil.isRunningOnEmulator() ? 1 : 0);
            json.put("connectedVPN", DtUtil.checkVPNConnectionByNetworkInterface() ? 1 : 0);


            String simCountryIsoCode = TelephonyUtil.getSimCountryIso();
            // Only null is filtered out here, so an empty SIM country string is still sent.
            if (null != simCountryIsoCode) {
                json.put("simCC", simCountryIsoCode);
            }

            json.put("language", Resources.getSystem().getConfiguration().locale.getLanguage());

            json.put("timezone", getTimeZone());
            json.put("tzOffset", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US));

            ArrayList<String> countryList = GoogleApiLocationHelper.getInstance().getLastCountryCodeList();
            JSONArray countryJSONArray = new JSONArray();
            // A null list from getLastCountryCodeList would throw on iteration, and the method
            // would then return null.
            for(String value: countryList)
            {
                countryJSONArray.put(value);
            }

            json.put("geoCCs", countryJSONArray);

            Location lastLocaltion = GoogleApiLocationHelper.getInstance().getLastLocation();
            if (null != lastLocaltion) {
                json.put("lng", String.valueOf(lastLocaltion.getLongitude()));
                json.put("lat", String.valueOf(lastLocaltion.getLatitude()));
            }
            String myIp = AccountManager2.getInstance().getAdReportContent();
            // Added only when getAdReportContent returns a non-empty string.
            if(null != myIp && !myIp.isEmpty()){
                json.put("clientIp", myIp);
            }
        }
        catch (Exception e) {
            TZLog.e(tag, "makeFullClientInfo exception e " + ExceptionUtils.getStackTrace(e));
            return null;
        }
        return json;
    }
    
	/**
	 * Never returns null: an unavailable value from TelephonyUtil becomes "".
	 */
	static public String getDeviceId()
	{
        String deviceId = TelephonyUtil.getDeviceId();

		String.format("IMEI id %s", deviceId);
		return deviceId != null ? deviceId : "";
	}
	
	/**
	 * Despite the name, this returns the cached or stored device id when one exists. Only a call
	 * that finds neither builds a new one from getMacAddressInternal. That new id is then persisted
	 * asynchronously and cached at once, so later calls return the same value.
	 */
	static public String getMacAddress()
    {
		TZLog.d(tag, "Violation Terms, getMacAddress");

        String addr = null;
		
        addr = getUuidFromKeychain();
        if (null == addr) {
            // When the cache is empty this runs the full store lookup synchronously on the
            // caller's thread. Keystore and file reads can therefore happen on whatever thread
            // calls this method.
            loadUuidFromStores();
            addr = getUuidFromKeychain();
        }
        if (null != addr) {
            TZLog.d(tag, "uuid from keychain has value");
            return addr;
        }

		addr = getMacAddressInternal();
		// The write is asynchronous, but the cache is set on the next line at once. Later calls in
		// this process therefore return the same id even before the stores are written.
		writeUuidToKeyStore(addr);
		setUuidFromKeychain(addr);
		
		return addr;
    }

    static public String getUuidFromKeychain() {
		return sUuidFromKeyStore;
	}

    /**
     * A plain static assignment with no locking. Writers on the background task and on caller
     * threads rely on the synchronized loader to avoid racing.
     */
    static public void setUuidFromKeychain(String uuid) {
		sUuidFromKeyStore = uuid;
	}

	/**
	 * Builds a fresh id by joining the Wi-Fi MAC, the device id and the Android ID with no
	 * separators. For example, a MAC "m", an empty device id and an Android ID "a" give "ma".
	 * getDeviceId returns "" rather than null, so a missing device id adds nothing.
	 */
	static private String getMacAddressInternal()
    {
		String macAddr = "";

		WifiManager myWifiManager = (WifiManager) DTApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		if(myWifiManager.getConnectionInfo()!=null)
		{
			WifiInfo wifiInfo = myWifiManager.getConnectionInfo();
			macAddr = wifiInfo.getMacAddress();
			TZLog.d(tag, "mac address : " + macAddr);
		}
		else{
			TZLog.e(tag, "WifiInfo is null can't get wifi address through wifiINfo");
		}
		String imei = getDeviceId();
		if(imei!=null)
		{
			macAddr += imei;
			TZLog.d(tag, "IMEI : " + imei);
		}
		else{
			TZLog.e(tag, "can't get IMEI");
		}
		
		String android_id = Settings.Secure.getString(DTApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID); 
	    if(android_id!=null)
	    {
	    	macAddr += android_id;
	    	TZLog.d(tag, "android id: " + android_id);
	    }
	    else
	    {
	    	TZLog.e(tag, "can't get android id");
	    }

	    TZLog.d(tag, String.format("mac address is %s", macAddr));
		return macAddr;
    }

    /**
     * Returns the raw type code from the application's network monitor; getNetworkTypeDesc shows
     * the codes this class recognises.
     */
    public static int getNetworkType() {
        return DTApplication.getInstance().getNetworkMonitor().getNetworkType();
    }

    /**
     * Returns 1 when a VPN interface is detected and 0 otherwise; no other values are produced.
     */
    public static int getNetworkFlag() {

		int networkFlag = 0;

		boolean vpnConnected = DtUtil.checkVPNConnectionByNetworkInterface();
		TZLog.i(tag, "getNetworkFlag vpnConnected " + vpnConnected);
		if(vpnConnected){
			networkFlag = 1;
		}

		return networkFlag;
    }

    /**
     * Maps the monitor's numeric type to a label, for example 16 to "WIFI" and 38 to "4G". Any
     * code outside the listed ones gives "UNSURE".
     */
    public static String getNetworkTypeDesc() {
    	
    	String networkType = "";
    	
    	int type = DTApplication.getInstance().getNetworkMonitor().getNetworkType();
    	if(type==16){
    		networkType = "WIFI";
    	}
    	else if(type==33){
    		networkType = "2G";
    	}
    	else if(type==37){
    		networkType = "3G";
    	}
    	else if(type==38){
    		networkType = "4G";
    	}
    	else if(type==34){
    		networkType = "EDGE";
    	}
    	else if(type==35){
    		networkType = "GPRS";
    	}
    	else if(type==41){
    		networkType = "CELLUAR_UNSURE";
    	}
    	else if(type==0){
    		networkType = "UNREACHABLE";
    	}
    	else {
    		networkType = "UNSURE";
    	}
    	return networkType;  	
    }
    
    /**
     * Builds a smaller login payload with the same pingTime rule and VPN flags as the full client
     * info, plus appId and signMd5. On an exception it returns the partly built JSON as a string.
     */
    static public String getLoginClientInfo()
	{
	    JSONObject json = new JSONObject();
	    
	    try {
	        int times = AccountManager2.getInstance().getEmailSendTimes();
			int timesForPhone = AccountManager2.getInstance().getPhoneSendTimes();
			if (times > 0 && timesForPhone > 0) {
				json.put("pingTime", times + ";" + timesForPhone);
			}
			
			boolean vpnConnected = DtUtil.checkVPNConnectionByNetworkInterface();
			json.put("connectedVPN", vpnConnected ? 1 : 0);

            json.put("hasVpn", vpnConnected ? 1 : 0);

			String appId = DTApplication.getInstance().getPackageName();
			json.put("appId", appId);

			json.put("signMd5", AppCheckUtils.getSignMd5Str());

        } catch (Exception e) {
            e.printStackTrace();
        }
	    
	    return json.toString();
	}
    
    /**
     * Context.getDir creates the private "config" directory if it is absent, so the returned path
     * exists.
     */
    static public String getDocumentHomeFolder() {
    	File f = DTApplication.getInstance().getDir("config", Context.MODE_PRIVATE);
        return f.getAbsolutePath();
    }

    /**
     * Never returns null. mcc and mnc are set only when an operator string is available, from its
     * first five characters. For example, "12345" gives mcc 123 and mnc 45. A string shorter than
     * five characters or a non-numeric one leaves both at 1 and reports the problem through
     * GaTracker.setFlag.
     */
    public static CarrierInfoEntity getCarrierInfo() {
        int mcc = 1;
        int mnc = 1;
        CarrierInfoEntity carrierInfoEntity = new CarrierInfoEntity();
        String operator = TelephonyUtil.getNetworkOperator();
        if (operator != null) {
            TZLog.d(tag, "getCarrierInfo networkOperator = " + operator);
            try {
                if (operator.length() >= 5) {
                    mcc = Integer.parseInt(operator.substring(0,3));
                    mnc = Integer.parseInt(operator.substring(3, 5));
                } else {
                    String error = "networkOperator is not correct " + operator;
                    GaTracker.getInstance().setFlag(error, false);
                }
            } catch (Exception e) {
                String err = ExceptionUtils.getStackTrace(e);
                TZLog.e(tag, "getCarrierInfo exception = " + err);
                GaTracker.getInstance().setFlag(err, false);
            }
            carrierInfoEntity.mcc = mcc;
            carrierInfoEntity.mnc = mnc;
            TZLog.d(tag, String.format("mcc(%d) mnc(%d)", mcc, mnc));
        } else {
            TZLog.e(tag, "Can't get network operator");
        }

        String carrierName = TelephonyUtil.getCarrierName();
        if (carrierName != null) {
            try {
                carrierInfoEntity.carrierName = carrierName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            TZLog.d(tag, String.format("carrier name %s", carrierName));
        }
        return carrierInfoEntity;
    }
    
    public static String getAppShortName() {
    	return UrlConstants.appShortName;
    }
    
    /**
     * Falls back to "en" when the default locale has no language.
     */
    public static String getISOLanguageCode() {
    	String language = Locale.getDefault().getLanguage();
    	if(language==null || "".equals(language)) {
    		language = "en";
    	}
    	return language;
    }
   
    public static String getISOCode() {
        // 名单内的设备一律按 US 处理
        if (AccountManager2.getInstance().isInBlacklist(TpClient.getInstance().getDeviceId())) {
            return "US";
        }

        // Fallback order, each step taken only while the result is still empty: the country
        // derived from the pending phone info, then the raw SIM ISO, the invite cache, the flag
        // count read as a country code, the last country, the local ISO code, and finally the
        // locale's country. A "-" from either cache counts as empty. The result is upper-cased,
        // and any exception returns "US".
        try {
            String ret = "";
            String isoFromPendingInfo = AccountManager2.getInstance().getPendingAdInfo();
            if (null != isoFromPendingInfo && !isoFromPendingInfo.isEmpty()) {
                ret = ToolsForCountryCode.GetIsoCodeForCountryCode(DtUtil.getCountryCodeByPhoneNumber(isoFromPendingInfo));
            }

            if(ret == null || "".equals(ret)){
                ret = TelephonyUtil.getRawSimCountryIso();
            }

            // Only the empty string is excluded here; a null invite cache is taken as ret, and the
            // next check moves on.
            if((ret == null || "".equals(ret)) && !"".equals(AccountManager2.getInstance().getInviteCache())){
                ret = AccountManager2.getInstance().getInviteCache();
                if ("-".equals(ret)) {
                    ret = "";
                }
            }

            if(ret == null || "".equals(ret)){
                int flag = AccountManager2.getInstance().getFlagCount();
                if(flag>0){
                    ret = ToolsForCountryCode.GetIsoCodeForCountryCode(flag + "");
                }
            }

            if((ret == null || "".equals(ret)) && !"".equals(AccountManager2.getInstance().getLastCountry())){
                ret = AccountManager2.getInstance().getLastCountry();
                if ("-".equals(ret)) {
                    ret = "";
                }
            }

            if(ret == null || "".equals(ret)){
                ret = DtUtil.getLocalISOCountryCode();
            }

			if(ret == null || "".equals(ret)){
				ret = DTApplication.getInstance().getResources().getConfiguration().locale.getCountry();
			}

            return ret.toUpperCase();
        } catch (Exception e) {
            return "US";
        }
    }

    /**
     * Numeric counterpart of getISOCode with a different order. It tries the pending phone info,
     * then the SIM ISO, a non-zero flag count, the last country, and the locale country, and
     * returns 1 when all are empty. Local debug builds return 1 at once, and any exception, such
     * as an unparsable code, returns 86.
     */
    public static short getCountryCode() {
    	
    	if(LocalDebugConfig.isLocalDebug) {
    		return 1;
    	}
    	
		try {
			if(!(AccountManager2.getInstance().getPendingAdInfo()==null || "".equals(AccountManager2.getInstance().getPendingAdInfo()))) {
				return Short.valueOf(DtUtil.getCountryCodeByPhoneNumber(AccountManager2.getInstance().getPendingAdInfo()));
			}
			
			String simIso = TelephonyUtil.getRawSimCountryIso();
			String countryCode = null;
			if (simIso!= null && !"".equals(simIso)) {
				countryCode = ToolsForCountryCode.GetCountryCodeForIsoCode(simIso.toUpperCase());
			}
			if (null != countryCode && !"".equals(countryCode)) {
				return Short.valueOf(countryCode);
			}
			
			int fromFC = AccountManager2.getInstance().getFlagCount();
			
			if(fromFC!=0) {
				// The int is narrowed to short, so a value above 32767 wraps. For example, 70000
				// becomes 4464.
				return (short)AccountManager2.getInstance().getFlagCount();
			}
			
			String fromLC = AccountManager2.getInstance().getLastCountry();
			
			if(!"".equals(fromLC)) {
				countryCode = ToolsForCountryCode.GetCountryCodeForIsoCode(fromLC.toUpperCase());
				if(countryCode!=null) {
					
					return Short.parseShort(countryCode);
				}
			}
			
			String isoOs = DTApplication.getInstance().getResources().getConfiguration().locale.getCountry();
			
	        if (isoOs!= null && !"".equals(isoOs)) {
	        	
	        	countryCode = ToolsForCountryCode.GetCountryCodeForIsoCode(isoOs.toUpperCase());
				if(countryCode!=null) {
					
					return Short.parseShort(countryCode);
				}
	        }

			return 1;
		} catch (Exception e) {
			return 86;
		}
    }

    /**
     * Milliseconds since the Unix epoch; the native side uses this as its reference time.
     */
    public static long getTimeIntervalFromReference() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the zone ID, such as "America/New_York", not an offset; the offset is sent
     * separately as tzOffset.
     */
    public static String getTimeZone()
    {
        return TimeZone.getDefault().getID();
    }

    /**
     * A null name matches the first interface enumerated. The method stops at the first match and
     * returns "" when that interface has no hardware address, without trying others. Bytes are
     * written as upper-case hex joined by colons; for example, 0x0A, 0x1B gives "0A:1B".
     */
    public static String getMACAddress(String interfaceName) {
		try {
		    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		    for (NetworkInterface intf : interfaces) {
		        if (interfaceName != null) {
		            if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
		        }
		        byte[] mac = intf.getHardwareAddress();
		        if (mac==null) return "";
		        StringBuilder buf = new StringBuilder();
		        for (int idx=0; idx<mac.length; idx++)
		            buf.append(String.format("%02X:", mac[idx]));       
		        if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
		        return buf.toString();
		    }
		} catch (Exception ex) { 
			String.format("exception %s", ex.toString());
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Filled once on first lookup from a string-array resource. It is not synchronized, so
	 * concurrent first calls may each build a map.
	 */
	static private HashMap<String, String> timezoneCCMap;

	static public String getCountryCodeByTimezoneID(String timeZoneId) {
		if(timezoneCCMap == null) {
			initTimezoneCCMap();
		}
		return timezoneCCMap.get(timeZoneId);
	}
	
	/**
	 * Each entry has the form "zoneId#countryCode". An entry without "#" is logged and skipped,
	 * text after a second "#" is ignored, and a repeated zone ID keeps the last value.
	 */
	private static void initTimezoneCCMap() {
		String[] array = DTApplication.getInstance().getResources().getStringArray(R.array.timezone_cc);
		timezoneCCMap = new HashMap<String, String>();
		for (String entry : array) {
			String[] splitArray = entry.split("#");
			try {
				timezoneCCMap.put(splitArray[0], splitArray[1]);
			} 
			catch (ArrayIndexOutOfBoundsException e) {
				TZLog.e(tag, e.toString());
			}
		}
	}

	public static boolean isFileExist(String path) {
		if (null == path) return false;
		
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Concatenates the values of matching /proc/cpuinfo lines, in file order and with all
	 * whitespace removed. For example, "Hardware : ABC X1" contributes "ABCX1". Matching is
	 * case-sensitive and each line is counted at most once. The result is "" when the file is
	 * absent.
	 */
	static public String getCpuInfo() {
		String line = "";
		String value = "";
		String strCPU = "";
		File machine = new File("/proc/cpuinfo");
		if(machine.exists()){
			try{
			    Reader fr = new FileReader(machine);
				BufferedReader reader = new BufferedReader(fr);
				while ((line = reader.readLine()) != null) {
					if (line.contains("Processor")) {
						value = line.split(":")[1].replaceAll("\\s*", "");
						strCPU += value;
						continue;
					}
					if (line.contains("architecture")) {
						value = line.split(":")[1].replaceAll("\\s*", "");
						strCPU += value;
						continue;
					}
					if (line.contains("CPU variant")) {
						value = line.split(":")[1].replaceAll("\\s*", "");
						strCPU += value;
						continue;
					}
					if (line.contains("CPU part")) {
						value = line.split(":")[1].replaceAll("\\s*", "");
						strCPU += value;
						continue;
					}
					if (line.contains("CPU revision")) {
						value = line.split(":")[1].replaceAll("\\s*", "");
						strCPU += value;
						continue;
					}	
					if (line.contains("Hardware")) {
						value = line.split(":")[1].replaceAll("\\s*", "");
						strCPU += value;
						continue;
					}	
					if (line.contains("Revision")) {
						value = line.split(":")[1].replaceAll("\\s*", "");
						strCPU += value;
						continue;
					}	
				}
				fr.close();
				reader.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		TZLog.d(tag, String.format("Cpu info %s", strCPU));
	    return strCPU;
	}
	
	/**
	 * Current time in GMT as "yyyy-MM-dd HH:mm:ss", independent of the device zone.
	 */
	public static String getGMTDateTime() {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(new Date());
	}
	
	/**
	 * Date and time use the user's system formats and are joined with no separator.
	 */
	public static String getLocalDateTime() {
		Date date = new Date();
		String localDate = android.text.format.DateFormat.getDateFormat(DTApplication.getInstance()).format(date);
		String localTime = android.text.format.DateFormat.getTimeFormat(DTApplication.getInstance()).format(date);
		return (localDate + localTime);
	}

	public static String getLocalDate() {
		return android.text.format.DateFormat.getDateFormat(DTApplication.getInstance()).format(new Date());
	}
	
	/**
	 * Returns the first IPv4 address that is not loopback, taken from an interface not flagged
	 * point-to-point. It returns null when none is found or enumeration fails.
	 */
	public static String getLocalIpAddress() {
		String ipStr = null;
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && !intf.isPointToPoint()) {
						String tmp = inetAddress.getHostAddress();
						if (InetAddressUtils.isIPv4Address(tmp)) {
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (Exception ex) {
			TZLog.i(tag, ":getLocalIpAddress():\n" + ExceptionUtils.getStackTrace(ex));
		}
		return ipStr;
	}
	
	/**
	 * Null when there is no connection info or the lookup throws; exceptions are swallowed.
	 */
	public static String getWifiBssid() {
		WifiManager myWifiManager = (WifiManager) DTApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
		String bssid = null;
		
		try {
			if (myWifiManager.getConnectionInfo() != null) {
				WifiInfo wifiInfo = myWifiManager.getConnectionInfo();
				bssid = wifiInfo.getBSSID();
			}
		}
		
		catch (Exception e) {
		}
		
		return bssid;
	}

	/**
	 * Returns the SSID in the quoted form that WifiInfo gives; getClientInfoAsJsonObject strips
	 * the quotes. Null when there is no connection info or the lookup throws.
	 */
	public static String getWifiSSID() {
		WifiManager myWifiManager = (WifiManager) DTApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String bssid = null;
		
		try {
			if (myWifiManager.getConnectionInfo() != null) {
				WifiInfo wifiInfo = myWifiManager.getConnectionInfo();
				bssid = wifiInfo.getSSID();
			}
		}

		catch (Exception e) {
		}
		return bssid;
	}

	/**
	 * Returns "" when the manager or connection info is missing; otherwise it returns whatever
	 * WifiInfo reports, which may be null.
	 */
	public static String getWifiMacAddress() {
		WifiManager myWifiManager = (WifiManager) DTApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (null == myWifiManager) {
			TZLog.e(tag, "wifiMgr is null can't get wifi address through wifiINfo");
			return "";
		}

		if (myWifiManager.getConnectionInfo() != null) {
			WifiInfo wifiInfo = myWifiManager.getConnectionInfo();
			String macAddr = wifiInfo.getMacAddress();
			return macAddr;
		} else {
			TZLog.e(tag, "WifiInfo is null can't get wifi address through wifiINfo");
			return "";
		}
	}

	/**
	 * Chosen by API level. Up to 25 it reads Build.SERIAL, from 26 to 28 it calls Build.getSerial
	 * only with READ_PHONE_STATE granted, and from 29 it always returns "" without trying.
	 */
	public static String getSerialNumber() {
	    int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT <= 25) {
            return Build.SERIAL;
		} else if (SDK_INT >= 29) {
        	return "";
		} else {
			if (ContextCompat.checkSelfPermission(DTApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				return Build.getSerial();
			} else {
				return "";
			}
		}
	}
}
