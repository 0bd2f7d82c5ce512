package me.core.app.im.antifraud;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.core.app.im.datatype.DTAntiFraudDataCmd;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AccountUtils;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SIMInfo;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.TelephonyUtil;
import me.core.app.im.util.app.GoogleApiLocationHelper;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.RootDetector;

public class AntiFraudMgr {
    public static final String TAG = "AntiFraudMgr";

    /**
     * Seven days is 7 * 24 * 3600 * 1000 = 604,800,000 ms. The L on the last factor makes that
     * final multiply use long.
     */
    public static final Long UPLOAD_INTERVAL_MS = 7 * 24 * 3600 * 1000L; //7天

    /**
     * Holder idiom: the singleton is built on the first getInstance call. That first call must
     * come after DTApplication exists, and on a thread with a Looper, because the constructor
     * creates a Handler.
     */
    public abstract static class InstanceHolder {
        public static final AntiFraudMgr INSTANCE = new AntiFraudMgr();
    }

    public static AntiFraudMgr getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public enum Status {
        CollectingData,
        NotCollectingData
    }

    public Context context;
    public Long lastUploadTime = 0L;
    public boolean uploadSuccess = false;
    public boolean locationDone = false;
    public boolean otherDataDone = false;
    public volatile DTAntiFraudDataCmd collectedData = new DTAntiFraudDataCmd();
    /**
     * Static and shared across collections. It holds the reference of the last uploaded object,
     * and resetCollection swaps collectedData for a new object so the next run does not overwrite
     * it.
     */
    public static DTAntiFraudDataCmd lastUploadedData = new DTAntiFraudDataCmd();
    public Status status = Status.NotCollectingData;
    public Handler handler;
    public TelephonyManager telephonyManager;
    public WifiManager wifiManager;

    public SIMInfo simInfo = null;

    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public GoogleApiLocationHelper.LocationHelperListener locationListener;

    public AntiFraudMgr() {
        context = DTApplication.getInstance().getApplicationContext();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        simInfo = TelephonyUtil.getSIMInfo();

        lastUploadTime = SharedPreferencesUtil.getLastUploadAntiFraudTime();

        // The no-argument Handler binds to the Looper of the constructing thread. Both done
        // messages are handled there, so the two flags are only read and written on that one
        // thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100: // location data collected
                        // The listener is taken off once a location arrives, so later location
                        // updates do not send message 100 again.
                        GoogleApiLocationHelper.getInstance().removeLocationHelpListener(locationListener);//数据收集完毕，释放资源
                        locationDone = true;
                        break;
                    case 101: // other data collected
                        otherDataDone = true;
                        break;
                }

                // Upload waits for both halves. Until both messages arrive, status stays
                // CollectingData and startCollect returns early.
                if (locationDone && otherDataDone) { // 数据收集结束
                    TZLog.d(TAG, collectedData.toString());
                    boolean isSameToLastUploadData = collectedData.checkAntiFraudData(lastUploadedData);

                    TZLog.d(TAG, "compare to last anti fraud data, result = " + (isSameToLastUploadData ? "same" : "difference"));

                    // Short-circuit order matters. isCollectionExpired runs only when the data is
                    // unchanged and the last upload succeeded, and it resets the stored timestamp
                    // as a side effect.
                    if (!isSameToLastUploadData || !uploadSuccess || isCollectionExpired()) {
                        lastUploadedData = collectedData;
                        TZLog.d(TAG, "invoke nativeRestCall to upload anti fraud data.");

                        TpClient.getInstance().uploadAntiFraudData(lastUploadedData);
                    }

                    // This is the only place status goes back to NotCollectingData.
                    status = Status.NotCollectingData;
                }

                super.handleMessage(msg);
            }
        };
    }

    public final String getOriginalOperateCode()
    {
        String simOperator = "";
        // Returns "" unless the SIM is ready or the operator is null.
        if (TelephonyUtil.getSimState() == TelephonyManager.SIM_STATE_READY) {
            simOperator = TelephonyUtil.getSimOperator(); //手机SIM的原始运营商代码
            if (simOperator == null) {
                simOperator = "";
            }
        }
        return simOperator;
    }

    public final String getOriginalOperateName() {
        String netWorkName = simInfo.getCarrierName(); // 手机SIM的原始运营商名称
        if(netWorkName == null){
            netWorkName = "";
        }
        return netWorkName;
    }

    public final String getLocalLanguage() {
        return DTSystemContext.getISOLanguageCode();
    }

    public final String getRegionFormat() {
        return AccountManager2.getInstance().getAdSource();
    }

    public final String getTimeZone() {
        return DTSystemContext.getTimeZone();
    }

    public final String getSdCardInfo() {
        String sdCardInfo = "";
        // 判断SDCard卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getAbsolutePath());

            // The Pair is raw and holds boxed Longs, so the casts below depend on getStorageStats
            // putting total first and available second.
            Pair pair = getStorageStats(context, sf);
            long totalSize = (Long) pair.first;
            long availSize = (Long) pair.second;

            sdCardInfo = String.format("SDCard TotalCapacity is %d, residualCapacity is %d", totalSize, availSize);
        }
        else {
            sdCardInfo = "sdcard is not mounted";
        }
        return sdCardInfo;
    }

    public final Pair getStorageStats(Context context, StatFs sf) {
        long blockSize = sf.getBlockSizeLong();
        long availableBlock = sf.getAvailableBlocksLong();
        long totalBlock = sf.getBlockCountLong();
        // Sizes are in bytes, as blocks × block size, e.g. 1,000,000 blocks × 4096 =
        // 4,096,000,000. Multiplying longs keeps sizes over 2 GB from wrapping.
        return new Pair(totalBlock * blockSize, availableBlock * blockSize);
    }

    public final String getBatteryInfo() {
        return "";
    }

    public final int getRootStatus() {
        boolean isRoot = RootDetector.getInstance().isRooted();
        return isRoot ? 1 : 0;
    }

    public final int getGravitySensorData() {
        return 0;
    }

    public final int getCallLogCount() {
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return 0;
        }
        return DtUtil.getWeekCallLogCount(context);
    }

    public final int getSmsCount() {
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
        }
        return DtUtil.getWeekSMSCount(context);
    }

    public final int getContactsCount() {
        if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return 0;
        }

        Cursor contactsCursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = null;
            // 查询所有联系人
            contactsCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, projection,
                    null, null, null);
            // A null cursor throws here and is caught, so the method returns 0.
            return contactsCursor.getCount();
        } catch (Exception e) {
            TZLog.i(TAG, "permission_err"+"getContactsCount:" + e.getMessage());
        } finally {
            if (contactsCursor != null) {
                contactsCursor.close();
                contactsCursor = null;
            }
        }
        return 0;
    }

    public final int getSocialAccountCount() {
        return AccountUtils.getSocialAccountCount(context);
    }

    public final String getIdfa() {
        return "";
    }

    public final String getDnsName() {
        return "";
    }

    public final String getMacAddress2() {
        String mac = "";
        try {
            // Any exception, or a null value, yields "".
            WifiInfo info = wifiManager.getConnectionInfo();
            mac = info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
        return mac == null ? "" : mac;
    }

    public final String getWifiSsid() {
        String ssid = "";
        try {
            WifiInfo info = wifiManager.getConnectionInfo();
            ssid = info.getSSID();
        } catch (Exception e) {
            return "";
        }
        return ssid == null ? "" : ssid;
    }

    public final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public final String getLocalIp() {
        String localIp = DTSystemContext.getLocalIpAddress();
        return localIp == null ? "" : localIp;
    }

    public final String getImei() {
        String imei = simInfo.getDeviceId();
        return imei == null ? "" : imei;
    }

    public final String getAndroidId() {
        String AndroidId = TpClient.getInstance().getDeviceId();
        return AndroidId == null ? "" : AndroidId;
    }

    public final int getAutoOperation() {
        return 0;
    }

    public final int isEmulator() {
        return DtUtil.isRunningOnEmulator() ? 1 : 0;
    }

    public final String getEmail() {
        return AccountUtils.getEmail(context);
    }

    public final String getRoamingOperateName() {
        return "";
    }

    public final String getCellSiteInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            String cellInfo = "";
            CellLocation cellLocation = TelephonyUtil.getCellLocation();
            // Returns "" when there is no location or when it is neither GSM nor CDMA. On an
            // exception the builder is still empty, so "" is returned too.
            if (cellLocation == null) {
                return "";
            }
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation)cellLocation;
                cellInfo = "GSM. cid: " + gsmCellLocation.getCid()
                        + ", Lac: " + gsmCellLocation.getLac()
                        + ", Psc: " + gsmCellLocation.getPsc();
            } else if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)cellLocation;
                cellInfo = "CDMA. stationId: " + cdmaCellLocation.getBaseStationId()
                        + ", Lat: " + cdmaCellLocation.getBaseStationLatitude()
                        + ", Lon: " + cdmaCellLocation.getBaseStationLongitude()
                        + ", NetworkId: " + cdmaCellLocation.getNetworkId()
                        + ", SystemId: " + cdmaCellLocation.getSystemId();
            } else {
                return "";
            }
            sb.append(cellInfo);

        } catch (Exception ex) {
            TZLog.i(TAG, "permission_err"+":getCellSiteInfo" + ex.getMessage());
        }

        return sb.toString();
    }

    public final int pingEastServer() {
        TZLog.d(TAG, "start ping east server");
        return pingServer("es0.gsedge.net", 5);
    }

    public final int pingWestServer() {
        TZLog.d(TAG, "start ping west server");
        return pingServer("es1.gsedge.net", 5);
    }

    public int pingTotal;
    /**
     * Blocks the calling thread until the ping process exits and its output has been read. Returns
     * the average reply time in ms, or 0 when the host is empty or no reply lines were parsed.
     */
    public final int pingServer(final String host, int count) {
        int resTime = 0;
        if (null == host || host.equals("")) {
            return resTime;
        }
        // pingTotal is an instance field written by the worker thread. The latch below makes the
        // caller wait for that write before reading it.
        pingTotal = 0;
        // A count of zero or less falls back to 3 pings.
        final int pingCount = (count <= 0) ? 3 : count;

        final CountDownLatch countDownLatch = new CountDownLatch(1);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                BufferedReader reader = null;
                try {
                    Process process = Runtime.getRuntime().exec("/system/bin/ping -c " + pingCount + " " + host);
                    int status = process.waitFor();
                    if (status == 0) {
                        TZLog.i(TAG, String.format("ping %s success.", host));
                    } else {
                        TZLog.i(TAG, String.format("ping %s failed.", host));
                    }
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    int i = 0;
                    String result = new String();
                    while ((result = reader.readLine())!= null) {
                        if (result.contains("time=") && result.contains(" ms")) {
                            // Takes the text between "time=" and " ms". For example "time=23.4 ms"
                            // gives "23.4".
                            String tmp = result.substring(result.indexOf("time=")+5, result.indexOf(" ms"));
                            try {
                                pingTotal += Float.parseFloat(tmp);
                            } catch (NumberFormatException nfe) {
                                TZLog.e(TAG, nfe.toString());
                            }
                            ++i;
                        }
                    }
                    if (i != 0) {
                        // Average over the lines that matched, e.g. 20 + 30 + 40 over 3 replies
                        // gives 30. A line that fails to parse still counts in i.
                        pingTotal /= i;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Counted down in finally, so the waiting caller is released even when exec or
                    // reading throws.
                    countDownLatch.countDown();
                }

            }
        };

        Thread pingThread = new Thread(runnable);
        pingThread.start();

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        resTime = pingTotal;
        return resTime;
    }

    public final int getScreenType() {
        int type = 0;

        WindowManager everylorWM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = everylorWM.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int widthPixel = outMetrics.widthPixels;
        int heightPixel = outMetrics.heightPixels;

        int screenLayout = context.getResources().getConfiguration().screenLayout;

        // Type 1 only when both sides exceed 600 px. For example 720×1280 gives 1, and 480×800
        // gives 0.
        if (widthPixel > 600 && heightPixel > 600) {
            type = 1;
        }

        return type;
    }

    public void startCollect() {
        // Guard against overlapping runs. A run started while one is in progress is dropped, not
        // queued.
        if (status == Status.CollectingData) {
            TZLog.d(TAG, "it is collecting anti fraud data now.");
            return;
        }

        status = Status.CollectingData;
        // Reset before either task starts, so both halves receive the same fresh object.
        resetCollection();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                collectOtherData(collectedData);
            }
        };

        // Other data is gathered on the single-thread executor, because it includes blocking pings
        // and content queries. Location is requested from this thread right after.
        executor.submit(runnable);

        collectLocationData(collectedData);
    }

    public final void resetCollection() {
        locationDone = false;
        otherDataDone = false;
        collectedData = null;
        collectedData = new DTAntiFraudDataCmd();
    }

    /**
     * Runs on the executor thread. Each getter returns "" or 0 on failure instead of throwing. The
     * 101 message is sent only after every field is set.
     */
    public final void collectOtherData(final DTAntiFraudDataCmd data) {
        TZLog.d(TAG, "start collect anti fraud other data.");
        data.mDeviceType = getScreenType(); // 屏幕尺寸
        data.mAndroidId = getAndroidId();   // AndroidId
        data.mDeviceOSVersion = getOsVersion(); //系统版本
        data.mIMEI = getImei();
        data.mIDFA = getIdfa();
        data.mWifiSSD = getWifiSsid();  //wifi名称
        data.mIsEmulator = isEmulator();
        data.mSDCardInfo = getSdCardInfo(); //sd卡信息
        data.mBatteryInfo = getBatteryInfo();
        data.mEmail = getEmail();  //邮箱账号
        data.mIsRoaming = isRoaming();  //是否是漫游状态
        data.mOriginalOperateCode = getOriginalOperateCode();   //原始运营商代码
        data.mOriginalOperateName = getOriginalOperateName();   //原始运营商名称
        data.mRoamingOperateName = getRoamingOperateName();     //漫游运营商名称
        data.mVPNOpen = DtUtil.checkVPNConnectionByNetworkInterface() ? 1 : 0;
        data.mLocalIp = getLocalIp();    //本机ip
        data.mMacAddress = getMacAddress2(); //Mac地址
        data.mDNSName = getDnsName();
        data.mLocalLanguage = getLocalLanguage();   //手机本地语言
        data.mRegionFormat = getRegionFormat();     //地区格式
        data.mTimeZone = getTimeZone();             //时区
        // Each ping call blocks until its five pings finish, so these two lines take most of this
        // method's time.
        data.mPingEastServerTime = pingEastServer();    //ping 美东延时
        data.mPingWestServerTime = pingWestServer();    //ping 美西延时
        data.mPingEastAndWestTime = data.mPingEastServerTime + ";" + data.mPingWestServerTime;
        data.mIsRoot = getRootStatus();                 //是否越狱
        data.mContactsCount = getContactsCount();   //通讯录好友数量
        data.mCallLogCount = getCallLogCount();     //通话记录数量
        data.mSMSCount = getSmsCount();     //短信 数量
        data.mSocialAccountCount = getSocialAccountCount();     //登录过的社交账号数量
        data.mGravitySensorData = getGravitySensorData();   //陀螺仪数据
        data.mCellSiteInfo = getCellSiteInfo(); //基站定位信息
        data.mAutoOperation = getAutoOperation();   //自动操作数据
        handler.sendMessage(Message.obtain(handler, 101, data));
    }

    public final void collectLocationData(final DTAntiFraudDataCmd data) {
        TZLog.d(TAG, "start collect anti fraud location data.");
        // The listener is created once and reused across collections. Message 100 is sent when a
        // country code arrives, with empty coordinates if there is no last location.
        if (locationListener == null) {
            locationListener = new GoogleApiLocationHelper.LocationHelperListener() {
                @Override
                public void onGetGeocountryCode(String isoCode) {
                    TZLog.d(TAG, "onGetGeocountryCode = " + isoCode);
                    data.mGPSCountryCode = isoCode; //GPS定位后的国家代码
                    if (GoogleApiLocationHelper.getInstance().getLastLocation() != null) {
                        data.mGPSLng = "" + GoogleApiLocationHelper.getInstance().getLastLocation().getLongitude();
                        data.mGPSLat = "" + GoogleApiLocationHelper.getInstance().getLastLocation().getLatitude();
                    } else {
                        data.mGPSLng = "";
                        data.mGPSLat = "";
                    }

                    handler.sendMessage(Message.obtain(handler, 100, data));
                }
            };
        }

        GoogleApiLocationHelper.getInstance().addLocationHelpListener(locationListener);

        GoogleApiLocationHelper.getInstance().updateLocation();
    }

    public final boolean isCollectionExpired() {
        // Side effect: when the interval has passed, this both updates the in-memory time and
        // persists it, so a second call right after returns false.
        Long now = System.currentTimeMillis();
        // More than 604,800,000 ms since the last recorded upload counts as expired.
        if ((now - lastUploadTime) > UPLOAD_INTERVAL_MS) {
            TZLog.d(TAG, "last collect data time is more than 7 days.");
            lastUploadTime = now;
            SharedPreferencesUtil.saveLastUploadAntiFraudTime(now);
            return true;
        }

        return false;
    }

    public final int isRoaming() {
        return TelephonyUtil.isRoaming() ? 1 : 0;
    }

    public void onUploadResult(boolean result) {
        TZLog.d(TAG, String.format("upload anti fraud data %s.", result ? "success" : "failed"));
        if(result) {
            // On success only the in-memory time changes. The stored time changes only in
            // isCollectionExpired.
            lastUploadTime = System.currentTimeMillis();
            uploadSuccess = result;
        } else {
            // A failed upload forces the next finished collection to upload, even if its data
            // matches the last one.
            uploadSuccess = result;
        }
    }
}
