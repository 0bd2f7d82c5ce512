/*
 * Keeps the user ids already recorded and caps them at five distinct ids. The ids sit in a map for
 * lookup and in a list for ordered saving. loadRecords rebuilds both from an "&"-joined string.
 * Each addRecord persists the list and updates a poll counter, which isWithinDailyLimit compares
 * against 3.
 */
package me.core.app.im.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForTime;

public class GiftSendRecorder {

    public static volatile GiftSendRecorder instance;

    /**
     * recordMap and recordList must change together, as addRecord and loadRecords do.
     */
    public Map recordMap = new HashMap();

    public static GiftSendRecorder getInstance() {
        if (instance == null) {
            synchronized (GiftSendRecorder.class) {
                if (instance == null) {
                    instance = new GiftSendRecorder();
                }
            }
        }

        return instance;
    }

    public void addRecord(String recordUserId) {
        this.recordMap.put(recordUserId, recordUserId);
        // The list keeps duplicates, so adding an id twice stores it twice in the saved string
        // while the map holds one entry.
        recordList.add(recordUserId);
        saveRecords();
    }

    public boolean canAddRecord(String recordUserId) {
        // already recorded
        if (getRecord(recordUserId) != null) {
            return true;
        }
        // Example: with five ids recorded, a new id is refused, while any of the five is still
        // accepted.
        return recordMap.size() < 5;
    }

    public boolean isWithinDailyLimit() {
        long lastCallTime = AccountManager2.getInstance().getLastCallStamp();

        // With no stored stamp (0 or less) the limit is not applied. The count must stay below 3
        // only when GetDifferedDayFromDay reports true for the last stamp and now.
        if (lastCallTime > 0
                && ToolsForTime
                .GetDifferedDayFromDay(lastCallTime, System.currentTimeMillis())) {
            int polls = AccountManager2.getInstance().getPollCount();
            return polls < 3;
        }
        return true;
    }


    public String getRecord(String recordUserId) {
        return (String) this.recordMap.get(recordUserId);
    }

    public ArrayList recordList = new ArrayList();

    public void loadRecords() {
        this.recordMap.clear();
        recordList.clear();

        String userIdsStr = AccountManager2.getInstance().getRemark();

        if (userIdsStr == null || userIdsStr.isEmpty()) {
            return;
        }

        // Example: "a&b" gives the ids a and b in that order.
        String[] userIdsRecorded = userIdsStr.split("&");
        for (String userId : userIdsRecorded) {
            this.recordMap.put(userId, userId);
            recordList.add(userId);
        }
    }

    public void saveRecords() {
        String userIdsStr = "";

        // join all records with "&"
        for (Object obj : recordList) {
            String record = (String) obj;
            // Example: ids a and b build "&a&b", which is trimmed below to "a&b". An empty list
            // stays "".
            userIdsStr += "&" + record;
        }
        if (recordList.size() > 0) {
            // remove the head character "&"
            userIdsStr = userIdsStr.substring("&".length());
        }

        long currentTime = System.currentTimeMillis();
        long lastCallTime = AccountManager2.getInstance().getLastCallStamp();
        // The poll count grows by one when GetDifferedDayFromDay is true and otherwise restarts at
        // 1. Without a stored stamp it is left as it is. The stamp is then set to now.
        if (lastCallTime > 0) {
            if (ToolsForTime
                    .GetDifferedDayFromDay(lastCallTime, currentTime)) {
                int pollCount = AccountManager2.getInstance().getPollCount();
                AccountManager2.getInstance().setPollCount(++pollCount);
            } else {
                AccountManager2.getInstance().setPollCount(1);
            }
        }
        AccountManager2.getInstance().setLastCallStamp(currentTime);

        SharedPreferencesUtil.saveGiftTimeAndUserIDs(
                currentTime,
                AccountManager2.getInstance().getPollCount(),
                userIdsStr);
    }
}
