/*
 * Keeps RTC server lists per session type, host role and ISO country code, pings their IPs, and
 * records the best server for the current network environment. A network response is cached in
 * serverListCache and passed to startRtcPing. startRtcPing starts RtcPingClient under a key from
 * buildCachedKey and parks the list in pingingLists under that key. When the client calls
 * onGetBestServer with that key, the winner goes into bestServers and is posted on the EventBus.
 * Stored lists and the rtc_server_ex table use keyFor keys, while ping results use the network
 * key.
 */
package me.core.app.im.tpevent;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.stats.GaTracker;
import app.voip.DeviceConfigManager;
import org.greenrobot.eventbus.EventBus;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.event.BestRtcServerSelectedEvent;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTQueryRtcServerListResponse;
import me.syvovik.app.im.datatype.RtcServerList;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.RtcPingClient;
import me.syvovik.app.im.util.CarrierInfoEntity;
import me.syvovik.app.im.util.Preconditions;
import me.syvovik.im.core.connect.NetworkStatus;
import org.apache.commons.lang.exception.ExceptionUtils;
import rtcping.RtcPingListener;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;

public class RtcServerListManager implements RtcPingListener{
    /**
     * Lists keyed by keyFor, that is "sessionType-isHostRole-isoCountryCode".
     */
    public HashMap<String,RtcServerList> serverListCache = new HashMap<String, RtcServerList>();
    /**
     * Ping winners keyed by the network-environment string from buildCachedKey, so a network
     * change makes lookups miss until a new ping completes.
     */
    public HashMap<String, RtcServer> bestServers = new HashMap<String, RtcServer>();
    /**
     * Lists being pinged, keyed by the same network key passed to RtcPingClient, so
     * onGetBestServer can map the winning IP back to a server id.
     */
    public HashMap<String, RtcServerList> pingingLists = new HashMap<String, RtcServerList>();
    public RtcPingClient pingClient;

    /**
     * Holder whose static final field is built once, when the holder class is initialised, giving
     * a single shared manager.
     */
    public static abstract class InstanceHolder {
        public static final RtcServerListManager sharedInstance = new RtcServerListManager();

        public static RtcServerListManager getSharedInstance() {
            return sharedInstance;
        }
    }

    public RtcServerListManager() {
        this.pingClient = new RtcPingClient();
        // Registers this manager as the ping listener so results come back through
        // onGetBestServer.
        pingClient.setListener(this);
    }

    public static RtcServerListManager getInstance() {
        return InstanceHolder.getSharedInstance();
    }

    /**
     * Uses session type 1 (the Pstn methods). It logs the server that was in use, evicts the
     * cached list, deletes its row in the background and asks the network for a new list.
     */
    public void  handleCreatePstnCallFailed() {
        String key = keyFor(1,
            BOOL.TRUE, AccountManager2.getInstance().getIsoCountryCode());
        TZLog.e("RtcServerListManager", "handleCreatePstnCallFailed key = " + key);
        RtcServer server = RtcServerListManager.getInstance().getBestPstnServer();
        // The server comes from the network key and may be absent if no ping finished for the
        // current environment; then nothing is tracked.
        if (server != null) {
            GaTracker.getInstance().sendRoutedEvent("rtcping", "create_call_failed",
                String.valueOf(server.serverId), 0L);
        }
        RtcServerList rtcServerList = this.serverListCache.get(key);
        if (rtcServerList != null) {
            this.serverListCache.remove(key);
            deleteFromDbAsync(rtcServerList);
        }
        queryPstnCallServerList();
    }

    /**
     * Same recovery as the Pstn variant, for session type 3: report the current best server, drop
     * the cached list and its database row, then query again.
     */
    public void  handleCreateAppToAppCallFailed() {
        String key = keyFor(3,
            BOOL.TRUE, AccountManager2.getInstance().getIsoCountryCode());
        TZLog.e("RtcServerListManager", "handleCreateAppToAppCallFailed key = " + key);
        RtcServerList rtcServerList = this.serverListCache.get(key);
        RtcServer rtcServer = RtcServerListManager.getInstance().getBestAppToAppServer();
        if (rtcServer != null) {
            GaTracker.getInstance().sendRoutedEvent("rtcping", "create_freecall_failed", String.valueOf(rtcServer.serverId), 0L);
        }
        if (rtcServerList != null) {
            this.serverListCache.remove(key);
            deleteFromDbAsync(rtcServerList);
        }
        queryAppToAppCallServerList();
    }

    /**
     * Handles a successful response only; any non-zero error code is only logged. Unlike
     * onQueryRtcServerListResponse, this caches and pings but does not write to the database.
     */
    public void onQueryRtcServerListExResponse(DTQueryRtcServerListResponse entity) {
        TZLog.i("RtcServerListManager", "onQueryRtcServerListExResponse erroCode = " + entity.getErrCode());
        if (entity.getErrCode() == 0) {
            RtcServerList serverList = entity.rtcServerList;
            if (serverList == null) {
                TZLog.e("RtcServerListManager", "onQueryRtcServerListExResponse serverList is null");
                return;
            }
            TZLog.i("RtcServerListManager", "onQueryRtcServerListExResponse " + serverList.toString());
            // sessionType is overwritten before keyFor and startRtcPing read it, so both keys are
            // built from the command tag.
            serverList.sessionType = entity.getCommandTag();
            String serverIps = "";
            if (serverList.serverIpList != null) {
                serverIps = Arrays.toString(serverList.serverIpList.toArray());
            }
            GaTracker.getInstance().sendRoutedEvent("rtcping", "request_rtc_server_response", serverList.sessionType + serverIps, 0L);
            String key = keyFor(serverList);
            this.serverListCache.put(key, serverList);
            startRtcPing(serverList);
        }
    }

    public void requestPstnCallServerList() {
        TZLog.i("RtcServerListManager", "requestPstnCallRtcServerList");
        requestServerListBySessionType(1);
    }


    /**
     * A cache miss goes to the network. A cache hit re-pings only if no best server is known for
     * the current network key, so switching networks triggers a fresh ping without a new query.
     */
    public final void requestServerListBySessionType(int sessionType) {
        String key = keyFor(sessionType, BOOL.TRUE, AccountManager2.getInstance().getIsoCountryCode());
        TZLog.i("RtcServerListManager", "requestRtcServerListBySessionType key = " + key);
        RtcServerList serverList = this.serverListCache.get(key);
        if (serverList == null) {
            queryRtcServerListFromNetwork(sessionType);
        } else {
            // The network key, not the list key, is checked, because bestServers is indexed by
            // environment.
            String cachedKey = buildCachedKey(sessionType);
            TZLog.i("RtcServerListManager", "requestRtcServerListBySessionType has the cached pstn call rtc server list");
            if (bestServers.get(cachedKey) == null) {
                startRtcPing(serverList);
            }
        }
    }

    public void requestAppToAppCallServerList() {
        TZLog.i("RtcServerListManager", "requestAppToAppCallRtcServerList");
        requestServerListBySessionType(3);
    }

    public void  queryPstnCallServerList() {
        TZLog.i("RtcServerListManager", "queryPstnCallRtcServerList");
        queryRtcServerListFromNetwork(1);
    }

    public void  queryAppToAppCallServerList() {
        TZLog.i("RtcServerListManager", "queryAppToAppCallRtcServerList");
        queryRtcServerListFromNetwork(3);
    }

    /**
     * Does nothing while offline, so neither list is requested nor pinged.
     */
    public void requestServerListsIfOnline() {
        if (me.core.app.im.manager.AppConnectionManager.getInstance().isOnline()) {
            requestPstnCallServerList();
            requestAppToAppCallServerList();
        }
    }

    /**
     * Caches the list and persists it, but starts no ping; pinging happens via
     * requestServerListBySessionType or the Ex response.
     */
    public void onQueryRtcServerListResponse(DTQueryRtcServerListResponse entity) {
        TZLog.i("RtcServerListManager", "onQueryRtcServerListResponse erroCode = " + entity.getErrCode());
        if (entity.getErrCode() == 0) {
            RtcServerList serverList = entity.rtcServerList;
            if (serverList == null) {
                TZLog.e("RtcServerListManager", "onQueryRtcServerListResponse serverList is null");
                return;
            }
            TZLog.i("RtcServerListManager", "onQueryRtcServerListResponse " + serverList.toString());
            serverList.sessionType = entity.getCommandTag();
            String key = keyFor(serverList);
            this.serverListCache.put(key, serverList);
            saveToDb(serverList);
        }
    }

    @Override
    public void onGetBestServer(String key, String serverIp, String detailInfo) {
        TZLog.i("RtcServerListManager", "onGetBestServer key = " + key + " ip = " + serverIp + " detailInfo " + detailInfo);
        RtcServerList rtcServerList;
        rtcServerList = this.pingingLists.get(key);
        Preconditions.checkNotNull("onGetBestServer rtcServreList should not be null", rtcServerList);
        if (rtcServerList != null) {
            RtcServer server = new RtcServer();
            server.serverIp = serverIp;
            // Translates the winning IP back to its server id via the pinged list; a result of 0
            // or less trips the state check below.
            long serverId = rtcServerList.getServerIdByIp(serverIp);
            server.serverId = serverId;
            server.detailInfo = detailInfo;
            Preconditions.checkState(" server id should not be 0", serverId > 0L);
            this.bestServers.put(key, server);
            BestRtcServerSelectedEvent event = new BestRtcServerSelectedEvent();
            event.rtcServer = server;
            event.key = key;
            EventBus.getDefault().post(event);
            long startPingTime = rtcServerList.startPingTime;
            // startPingTime is reset to 0 after use, so only the first result after a ping start
            // is timed.
            if (startPingTime > 0L) {
                // Whole seconds are truncated before scaling to milliseconds, e.g. 2.7 s elapsed
                // gives 2 then 2000.
                long timeInterval = ((System.nanoTime() - startPingTime)/1000000000L)*1000L;
                rtcServerList.startPingTime = 0L;
                GaTracker.getInstance().sendRoutedEvent("rtcping", "rtc_ping_result", "" + timeInterval, 0L);
            }
        }
    }

    /**
     * Sends the request only; the result arrives later through one of the response handlers.
     */
    public final void queryRtcServerListFromNetwork(int sessionType) {
        GaTracker.getInstance().sendRoutedEvent("rtcping", "request_rtc_server", "" + sessionType, 0L);
        TpClient.getInstance().queryRtcServerListEx(sessionType);
    }

    /**
     * Builds a string describing the current network environment, used as the key for pings and
     * best servers.
     */
    public final String buildCachedKey(int sessionType) {
        if (!DTApplication.getInstance().getNetworkMonitor().isNetworkConnected()) {
            // All disconnected lookups share one empty key.
            return "";
        }
        NetworkStatus status = DTApplication.getInstance().getNetworkMonitor().getNetworkStatus();
        StringBuffer keyBuffer = new StringBuffer();
        // For sessionType 1 the key begins "1-11-", because the type is written, then the type
        // again followed by the digit 1.
        keyBuffer.append(sessionType);
        keyBuffer.append("-");

        keyBuffer.append(sessionType);
        keyBuffer.append(1);
        keyBuffer.append("-");

        keyBuffer.append(DTApplication.getInstance().getNetworkMonitor().getNetworkType());
        keyBuffer.append("-");

        // Wi-Fi adds the access point BSSID and mobile adds MCC+MNC plus the carrier name. Any
        // other status fails the state check and adds neither.
        if (status == NetworkStatus.ReachableViaWifi) {
            keyBuffer.append(DTSystemContext.getWifiBssid());
            keyBuffer.append("-");
        } else if (status == NetworkStatus.ReachableViaWWAN) {
            CarrierInfoEntity entity = DTSystemContext.getCarrierInfo();
            String carrierInfo = null;
            if (entity != null) {
                // Concatenates the codes as text, e.g. mcc 310 and mnc 260 give "310260".
                carrierInfo = "" + entity.mcc + entity.mnc;
                keyBuffer.append(carrierInfo);
                keyBuffer.append("-");
                carrierInfo = entity.carrierName;
                if (carrierInfo != null) {
                    keyBuffer.append(carrierInfo);
                    keyBuffer.append("-");
                }
            }
        } else {
            Preconditions.checkState("getCurLocalNetEnv should not be here", false);
        }
        // VPN state, ISO country, signal level and the account's country, area, SIM and network
        // country codes are appended. Any of them changing yields a new key.
        keyBuffer.append(DtUtil.checkVPNConnectionByNetworkInterface()).append("-")
        .append(AccountManager2.getInstance().getIsoCountryCode()).append("-");
        int signalLevel = DTApplication.getInstance().getNetworkMonitor().getSignalLevel();
        TZLog.i("RtcServerListManager", "getCached key signal level = " + signalLevel);
        keyBuffer.append(signalLevel).append("-")
                .append(AccountManager2.getInstance().getCountryCode()).append("-").
                append(AccountManager2.getInstance().getAreaCode()).append("-")
                .append(AccountManager2.getInstance().getSimCountryCode()).append("-")
                .append(AccountManager2.getInstance().getNetworkCountryCode());
        String key = keyBuffer.toString();
        TZLog.i("RtcServerListManager", "getCachedKey key is " + key);
        return key;
    }

    /**
     * The key is computed first because both branches report under it.
     */
    public final void startRtcPing(RtcServerList rtcServerList) {
        String cachedKey = buildCachedKey(rtcServerList.sessionType);
        // An empty or null list posts a placeholder server with id 0 straight away. It is not
        // stored in bestServers, so getBestServer* still returns null.
        if (rtcServerList.serverIpList == null || rtcServerList.serverIpList.size() == 0) {
            TZLog.i("RtcServerListManager", "startRtcPing server ip list size is 0");
            BestRtcServerSelectedEvent event = new BestRtcServerSelectedEvent();
            event.key = cachedKey;
            RtcServer rtcServer = new RtcServer();
            rtcServer.serverId = 0L;
            rtcServer.serverIp = "no prefered rtc server";
            event.rtcServer = rtcServer;
            EventBus.getDefault().post(event);
        } else {
            TZLog.i("RtcServerListManager", " startRtcPing cachedKey = " + cachedKey);
            // Ping results come back asynchronously through onGetBestServer with cachedKey.
            pingClient.Ping(cachedKey, rtcServerList.serverIpList);
            long nanoTime = System.nanoTime();
            // Stamped with System.nanoTime so onGetBestServer can measure the elapsed time.
            rtcServerList.startPingTime = nanoTime;
            // Replaces any earlier list being pinged under the same network key.
            this.pingingLists.put(cachedKey, rtcServerList);
            GaTracker.getInstance().sendRoutedEvent("rtcping", "start_ping", null, 0L);
        }
    }

    public List parseServerInfoList(final String serverInfoEx) {
        List<Map> serverInfoList = new ArrayList<Map>();
        if (!TextUtils.isEmpty(serverInfoEx)) {
            StringBuilder infos = new StringBuilder(serverInfoEx);
            if (infos.toString().startsWith("{") && infos.toString().endsWith("}")) {
                StringBuilder infosEx = infos.deleteCharAt(0);
                // deleteCharAt works in place, so infos and infosEx are the same builder.
                infos = infosEx.deleteCharAt(infosEx.length() - 1);
                if (infos.toString().endsWith(";")) {
                    infos = infos.deleteCharAt(infos.length() - 1);
                    TZLog.i("RtcServerListManager", infos.toString());
                    String[] info = infos.toString().split(";");
                    for (int i = 0; i < info.length; i++) {
                        Map<String, String> values = new HashMap<String, String>();
                        StringBuilder content = new StringBuilder(info[i]);
                        StringBuilder contentEx = content.deleteCharAt(0);
                        // content and contentEx are the same builder, so this removes its last
                        // character after the first was removed.
                        content.delete(contentEx.length() - 1, contentEx.length());
                        String[] nameValue = content.toString().split("&");
                        for (int j = 0; j < nameValue.length; j++) {
                            String[] values2 = nameValue[j].trim().split("=");
                            // A pair without a value such as "a=" splits to one element and is
                            // skipped. "a=b=c" stores only a→b.
                            if (values2.length > 1) {
                                values.put(values2[0], values2[1]);
                            }
                        }
                        serverInfoList.add(values);
                    }
                }
            }
        }
        return serverInfoList;
    }

    /**
     * Runs on MainLooperThread. It inserts a new row keyed by keyFor(list) holding the list as
     * JSON, and inserts nothing when toJsonRep returns null.
     */
    public final void saveToDb(final RtcServerList list) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
                    ContentValues values = new ContentValues();
                    String serverListKey = keyFor(list);
                    values.put("svrListKey", serverListKey);
                    String jsonRep = RtcServerList.toJsonRep(list);
                    TZLog.i("RtcServerListManager", "saveIntoDB sessionType = " + list.sessionType
                            + " isHostRole " + list.isHostRole + " serverListKey = "
                            + serverListKey +  " json = " + jsonRep);
                    if (jsonRep != null) {
                        values.put("svrList", jsonRep);
                        database.insert("rtc_server_ex", null, values);
                    }
                } catch (Throwable e) {
                    String errorTrace = ExceptionUtils.getStackTrace(e);
                    TZLog.e("RtcServerListManager",  " saveIntodB failed e " + errorTrace);
                    Preconditions.checkState(" saveIntoDB failed e = " + errorTrace, false);
                }
            }
        });
    }

    public final void deleteFromDbAsync(final RtcServerList entity) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteFromDb(entity);
            }
        });
    }

    /**
     * Deletes every rtc_server_ex row whose svrListKey equals keyFor(entity); on a failure nothing
     * is logged and nothing is thrown.
     */
    public final void deleteFromDb(RtcServerList entity) {
        try {
            int rows = DatabaseHelper.getInstance().getWritableDatabase().delete("rtc_server_ex", "svrListKey = ? ",
                new String[]{keyFor(entity)});
            TZLog.i("RtcServerListManager", "deleteRtcServerListFromDB rows = " + rows);
        } catch (Throwable e) {
            // deletion failures are ignored
        }
    }

    /**
     * Joins the three parts with hyphens, e.g. keyFor(3, 1, "US") gives "3-1-US"; the third
     * argument receives ISO country codes.
     */
    public final String keyFor(int sessionType, int isHostRole, String carrierCode) {
        return sessionType + "-" + isHostRole + "-" +carrierCode;
    }

    public final String keyFor(RtcServerList list) {
        return keyFor(list.sessionType, list.isHostRole, list.isoCountryCode);
    }

    /**
     * Reads only the in-memory cache and triggers no request, returning null until a response has
     * been cached.
     */
    public RtcServerList getPstnServerList() {
        String key = keyFor(1,
            BOOL.TRUE, AccountManager2.getInstance().getIsoCountryCode());
        RtcServerList list = this.serverListCache.get(key);
        return  list;
    }

    public RtcServerList getAppToAppServerList() {
        String key = keyFor(3,
            BOOL.TRUE, AccountManager2.getInstance().getIsoCountryCode());
        RtcServerList list = this.serverListCache.get(key);
        return  list;
    }

    /**
     * Looks up by the current network key, so a result obtained on another network is not
     * returned.
     */
    public final RtcServer getBestServerBySessionType(int sessionType) {
        String cachedKey = buildCachedKey(sessionType);
        RtcServer rtcServer = getBestServerByKey(cachedKey);
        if (rtcServer != null) {
            TZLog.i("RtcServerListManager",
                "getBestRtcServerBySessionType sessionType " + sessionType  +
                    " bestServerId = " + rtcServer.serverId);
        } else {
            TZLog.i("RtcServerListManager",
                "getBestRtcServerBySessionType can't get rtc server");
        }
        return rtcServer;
    }

    public RtcServer getBestAppToAppServer() {
        return getBestServerBySessionType(3);
    }

    public RtcServer getBestPstnServer() {
        return getBestServerBySessionType(1);
    }

    public final RtcServer getBestServerByKey(String key) {
        RtcServer server = this.bestServers.get(key);
        if (server != null) {
            TZLog.i("RtcServerListManager", "getBestServerId ip " + server.serverIp + " serverId " + server.serverId);
        }
        return  server;
    }

    /**
     * Result of a ping. serverId 0 marks the placeholder posted for an empty server list.
     */
    public static class RtcServer {
        public String serverIp;
        public long serverId;
        public String detailInfo;

        @Override
        public String toString() {
            return "RtcServer{" +
                    "serverIp='" + serverIp + '\'' +
                    ", serverId=" + serverId +
                    ", detailInfo='" + detailInfo + '\'' +
                    '}';
        }
    }

    /**
     * Returns the number before the first hyphen, which both keyFor and buildCachedKey keys start
     * with, e.g. "1-11-..." gives 1. A non-numeric or empty first part makes Integer.parseInt
     * throw NumberFormatException.
     */
    public int parseSessionType(String key) {
        String[] keys = key.split("-");
        String sessionTypeStr = keys[0];
        return Integer.parseInt(sessionTypeStr);
    }

    /**
     * Re-indexes parseServerInfoList output by each map's "ip" value and serialises it with Gson.
     * A later entry with the same IP replaces an earlier one.
     */
    public String toJsonByIp(String serverInfoEx) {
        List<Map<String,String>> mapList = parseServerInfoList(serverInfoEx);
        Map<String, Map<String,String>> infoMap = new HashMap<String, Map<String, String>>();
        for (int i = 0; i < mapList.size(); i++) {
            Map<String, String> serverMap = mapList.get(i);
            String ip = serverMap.get("ip");
            infoMap.put(ip, serverMap);
        }
        Gson gson = new Gson();
        return gson.toJson(infoMap);
    }
}
