/*
 * Counts clicks and impressions per ad, keeping each counter both as an AdEvent row in the
 * greenDAO table and as the same object in pendingImpressions, which the constructor fills from
 * that table. saveClick and saveImpression look for the entry whose type, placement and MD5 of the
 * ad name match. They then bump its counter and write it back, or insert a new entry that starts
 * at one. uploadPendingImpressions snapshots each entry's counts into sentCounts, converts the
 * entries with toImpressionEntity and sends them on a new thread through uploadImpression.
 * onUploadImpressionResponse then subtracts that snapshot, so counts added while the upload was in
 * flight stay pending.
 */
package app.adreport;

import android.database.Cursor;

import de.greenrobot.dao.query.Query;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import ad.event.db.AdEvent;
import me.core.app.im.datatype.DTAppWallReportCmd;
import me.core.app.im.db.GreenDaoManager;
import me.core.app.im.entity.ImpressionArrayEntity;
import me.core.app.im.entity.ImpressionEntity;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

/**
 * 广告统计上报
 *
 */
public class AdReportingManager {

    /**
     * Field initializers run before this body, so pendingImpressions already exists here; if the
     * query throws, the list stays empty and only an error is logged.
     */
    public AdReportingManager() {
        Query<AdEvent> query = GreenDaoManager.getInstance().getDaoSession().getAdEventDao().queryBuilder().build();
        try {
            pendingImpressions.addAll(query.list());//load saved events from the database
            TZLog.i("AdReportingManagerImp", "loadAdEventList mAdEventList = " + Arrays.toString(pendingImpressions.toArray()));
        } catch (Exception e) {
            TZLog.e("AdReportingManagerImp", "loadAdEventList type error");
        }
    }

    /**
     * In-memory copies of the stored events, where getTimes holds the click count and getStatus
     * the impression count.
     */
    public List<AdEvent> pendingImpressions = new ArrayList<AdEvent>();

    // Click and impression counts of each event as they were when the last upload snapshot was taken.
    private final Map<AdEvent, long[]> sentCounts = new IdentityHashMap<AdEvent, long[]>();

    /**
     * INSTANCE is built when this holder class is first initialized, and the constructor's
     * database read runs at that moment.
     */
    public static abstract class SingletonHolder {
        public static AdReportingManager INSTANCE = new AdReportingManager();

        public static AdReportingManager getInstance() {
            return INSTANCE;
        }
    }

    public static AdReportingManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Only the table is emptied here; pendingImpressions and sentCounts keep their entries.
     */
    public final void deleteAllAdEvents() {
        //delete all records
        GreenDaoManager.getInstance().getDaoSession().getAdEventDao().deleteAll();
        // After the write, the cursor from getAdEventCursor is refreshed and then closed;
        // insertAdEvent, updateAdEvent and deleteAdEvent end the same way.
        Cursor cursor = GreenDaoManager.getInstance().getAdEventCursor();
        cursor.requery();
        cursor.close();
    }

    /**
     * Counts are left for the caller to set. The url field holds the MD5 of adName, which is the
     * key the save methods match on, and createTime is in whole seconds since the epoch.
     */
    public final AdEvent createAdEvent(int adType, int adPlacement, String adName, String appId, String placementID, String offerId) {
        AdEvent adEvent = new AdEvent();
        adEvent.setType(adType);
        adEvent.setPosition(adPlacement);
        adEvent.setSource(adName);
        adEvent.setUrl(DtUtil.getMd5(adName));
        adEvent.setPkgName(appId);
        adEvent.setTag(placementID);
        adEvent.setTitle(offerId);
        adEvent.setCreateTime(System.currentTimeMillis() / 1000);
        return adEvent;
    }

    public void uploadPendingImpressions() {
        // With nothing pending, no snapshot is taken and no thread is started.
        if (pendingImpressions.size() == 0) {
            return;
        }
        final ImpressionArrayEntity entity = new ImpressionArrayEntity();
        entity.info = new ArrayList<ImpressionEntity>();
        for (AdEvent adEvent : pendingImpressions) {
            entity.info.add(toImpressionEntity(adEvent));
            // The snapshot is taken on the calling thread before the upload starts. Keys compare
            // by identity, so each entry is tied to the exact object in pendingImpressions, and a
            // second upload before a response replaces it with the current counts.
            sentCounts.put(adEvent, new long[]{adEvent.getTimes(), adEvent.getStatus()});
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    uploadImpression(entity);
                }
            }
        }).start();

    }

    public final void insertAdEvent(AdEvent adEvent) {
        GreenDaoManager.getInstance().getDaoSession().getAdEventDao().insert(adEvent);
        Cursor cursor = GreenDaoManager.getInstance().getAdEventCursor();
        cursor.requery();
        cursor.close();
    }

    /**
     * Maps stored fields onto the upload format: times becomes click, status becomes impression,
     * url the MD5 name, title the offer id, source the ad name, tag the placement ID and
     * createTime the last-update time.
     */
    public static ImpressionEntity toImpressionEntity(AdEvent adEvent) {
        ImpressionEntity entity = new ImpressionEntity();
        entity.adPostion = adEvent.getPosition();
        entity.adType = adEvent.getType();
        entity.appID = adEvent.getPkgName();
        entity.click = adEvent.getTimes();
        entity.impression = adEvent.getStatus();
        entity.md5Name = adEvent.getUrl();
        entity.offerId = adEvent.getTitle();
        entity.offerName = adEvent.getSource();
        entity.placementID = adEvent.getTag();
        entity.timeLastUpdate = adEvent.getCreateTime();
        return entity;
    }

    /**
     * Only a result of 1 counts as success. Only then are the uploaded counts taken off the events,
     * and events with nothing left are dropped; any other result keeps them for the next upload.
     */
    public void onUploadImpressionResponse(DTRestCallBase resp) {
        TZLog.i("AdReportingManagerImp", "onUploadImpressionResponse upload state:" + resp.getResult() + "," + resp.getReason());
        if (resp.getResult() == 1) {
            //take the uploaded counts off the pending data and delete events with nothing left from DB
            for (Map.Entry<AdEvent, long[]> sent : sentCounts.entrySet()) {
                AdEvent adEvent = sent.getKey();
                // Counts added after the snapshot remain: an event sent with 3 clicks and 5
                // impressions that gained 2 clicks meanwhile ends with clicks 2 and impressions 0
                // and is kept, while one with no new counts gets 0 and 0 and is removed.
                long clicks = adEvent.getTimes() - sent.getValue()[0];
                long impressions = adEvent.getStatus() - sent.getValue()[1];
                if (clicks == 0 && impressions == 0) {
                    pendingImpressions.remove(adEvent);
                    deleteAdEvent(adEvent);
                } else {
                    adEvent.setTimes((int) clicks);
                    adEvent.setStatus((int) impressions);
                    updateAdEvent(adEvent);
                }
            }
            // Cleared only on success so the same snapshot is never subtracted twice; after a
            // failure the entries stay until the next upload overwrites them.
            sentCounts.clear();
        }
    }

    private void deleteAdEvent(AdEvent adEvent) {
        GreenDaoManager.getInstance().getDaoSession().getAdEventDao().delete(adEvent);
        Cursor cursor = GreenDaoManager.getInstance().getAdEventCursor();
        cursor.requery();
        cursor.close();
    }

    public void saveClick(int adType, int adPlacement, String adName, String appId, String placementID) {
        TZLog.i("AdReportingManagerImp", "saveClick adType = " + adType + " ; adPlacement = " + adPlacement + " ; adName = " + adName
            + " ; appId = " + appId + " ; placementID = " + placementID);

        // Entries match on type, placement and the MD5 of adName; appId and placementID are not
        // compared, so a matching entry keeps the values it was created with.
        String md5 = DtUtil.getMd5(adName);
        for (AdEvent adEvent : pendingImpressions) {
            if (adEvent.getType() == adType
                && adEvent.getPosition() == adPlacement
                && md5.equals(adEvent.getUrl())) {
                TZLog.i("AdReportingManagerImp", "updateClickAdEvent have record, update click to " + (adEvent.getTimes() + 1));
                adEvent.setTimes(adEvent.getTimes() + 1);
                // Each click moves createTime to now, which is what gets sent as timeLastUpdate.
                adEvent.setCreateTime(System.currentTimeMillis() / 1000);
                updateAdEvent(adEvent);
                return;
            }
        }
        //no record, add new record
        AdEvent adEvent = createAdEvent(adType, adPlacement, adName, appId, placementID, null);
        // Set before the insert so the new row is stored with one click; offerId stays null
        // because null is passed for it.
        adEvent.setTimes(1);
        pendingImpressions.add(adEvent);
        insertAdEvent(adEvent);
    }

    public void saveImpression(int adType, int adPlacement, String adName, String appId, String placementID) {
        TZLog.i("AdReportingManagerImp", "saveImpression adType = " + adType + " ; adPlacement = " + adPlacement + " ; adName = " + adName
            + " ; appId = " + appId + " ; placementID = " + placementID);

        // Same matching as saveClick, but on the impression counter held in status.
        String md5 = DtUtil.getMd5(adName);
        for (AdEvent adEvent : pendingImpressions) {
            if (adEvent.getType() == adType
                && adEvent.getPosition() == adPlacement
                && md5.equals(adEvent.getUrl())) {
                TZLog.i("AdReportingManagerImp", "updateClickAdEvent have record, update impression to " + (adEvent.getStatus() + 1));
                adEvent.setStatus(adEvent.getStatus() + 1);
                adEvent.setCreateTime(System.currentTimeMillis() / 1000);
                updateAdEvent(adEvent);
                return;
            }
        }

        //no record, add new record
        AdEvent adEvent = createAdEvent(adType, adPlacement, adName, appId, placementID, null);
        adEvent.setStatus(1);
        pendingImpressions.add(adEvent);
        insertAdEvent(adEvent);
    }

    public final void updateAdEvent(AdEvent adEvent) {
        GreenDaoManager.getInstance().getDaoSession().getAdEventDao().update(adEvent);
        Cursor cursor = GreenDaoManager.getInstance().getAdEventCursor();
        cursor.requery();
        cursor.close();
    }

    public final void uploadImpression(ImpressionArrayEntity arrayEntity) {
        TZLog.i("AdReportingManagerImp", "uploadImpression leftData.info.size():" + arrayEntity.info.size());
        //post to server
        DTAppWallReportCmd cmd = new DTAppWallReportCmd();
        cmd.json = new Gson().toJson(arrayEntity);
        cmd.osType = 2;
        // gaid is set only when DtUtil.getGADInfo returns an info object; the whole entity list
        // travels as one JSON string in cmd.json.
        AdvertisingIdClient.Info gadInfo = DtUtil.getGADInfo();
        if (null != gadInfo) {
            cmd.gaid = gadInfo.getId();
        }
        cmd.countryCode = DtUtil.getADCountryCode();
        cmd.isoCC = DtUtil.getRealCountryIso();
        TpClient.getInstance().sendAppWallReport(cmd);
        // Cleared once the send call returns; the stored counts themselves are only reduced in
        // onUploadImpressionResponse.
        arrayEntity.info.clear();
    }
}
