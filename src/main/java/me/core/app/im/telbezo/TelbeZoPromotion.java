/*
 * Value object for a top-up promotion, holding a title, a bonus, a date range, an amount range and
 * country and carrier details, converted to and from org.json JSONObject. fromJSONObject and
 * toJSONObject use the same key names, so a promotion written by one is read back by the other
 * with the same field values. The key for titleBonusnumber is spelled titleBonusNumber in both
 * directions, and anyone renaming either side must keep the two matched.
 */
package me.core.app.im.telbezo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promotion stored through TelbeZoManager and reminded by TelbeZoAlarmReceiver. equals is not
 * overridden, so removing promotions from lists matches by identity, not by promotionId.
 */
public class TelbeZoPromotion implements Serializable{
    private long amountFrom;
    private long amountTo;
    private String carrier;
    /**
     * TelbeZoAlarmReceiver compares this with System.currentTimeMillis(). Once the current time
     * is later, the promotion is reminded and removed from storage.
     */
    private long dateFrom;
    /**
     * TelbeZoAlarmReceiver does not read this; only dateFrom decides when a reminder fires.
     */
    private long dateTo;
    private String description;
    private String isoCountryCode;
    private String platformId;
    private String promotionId;
    private String title;
    private int titleBonusnumber;
    /**
     * Expected to hold one of the TITLE_TYPE constants, though fromJSONObject stores whatever
     * integer it reads without checking.
     */
    private int titleType;
    final public static int TITLE_TYPE_NORMAL = 0;
    final public static int TITLE_TYPE_DUPLICATE = 1;
    final public static int TITLE_TYPE_PERCENT = 2;

    /**
     * Returns null only for a null argument. Missing or unconvertible keys do not fail but fall
     * back to the optString, optInt and optLong defaults. For example, a JSON object without
     * dateFrom yields a dateFrom of 0, which TelbeZoAlarmReceiver treats as already started, and a
     * missing titleType gives 0, the same as TITLE_TYPE_NORMAL.
     */
    public static TelbeZoPromotion fromJSONObject(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        TelbeZoPromotion prom = new TelbeZoPromotion();
        prom.setPromotionId(jsonObj.optString("promotionId"));
        prom.setPlatformId(jsonObj.optString("platformId"));
        prom.setIsoCountryCode(jsonObj.optString("isoCountryCode"));
        prom.setCarrier(jsonObj.optString("carrier"));
        prom.setTitle(jsonObj.optString("title"));
        prom.setTitleType(jsonObj.optInt("titleType"));
        // Read under titleBonusNumber to match the key toJSONObject writes. If the two keys
        // differ, the bonus silently comes back as 0.
        prom.setTitleBonusnumber(jsonObj.optInt("titleBonusNumber"));
        prom.setDescription(jsonObj.optString("description"));
        prom.setDateFrom(jsonObj.optLong("dateFrom"));
        prom.setDateTo(jsonObj.optLong("dateTo"));
        prom.setAmountFrom(jsonObj.optLong("amountFrom"));
        prom.setAmountTo(jsonObj.optLong("amountTo"));
        prom.setCarrier(jsonObj.optString("carrier"));
        return prom;
    }

    public long getAmountFrom() {
        return amountFrom;
    }

    public long getAmountTo() {
        return amountTo;
    }

    public String getCarrier() {
        return carrier;
    }

    public long getDateFrom() {
        return dateFrom;
    }

    public long getDateTo() {
        return dateTo;
    }

    public String getDescription() {
        return description;
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleBonusnumber() {
        return titleBonusnumber;
    }

    public int getTitleType() {
        return titleType;
    }

    public void setAmountFrom(long amountFrom) {
        this.amountFrom = amountFrom;
    }

    public void setAmountTo(long amountTo) {
        this.amountTo = amountTo;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setDateFrom(long dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(long dateTo) {
        this.dateTo = dateTo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsoCountryCode(String isoCountryCode) {
        this.isoCountryCode = isoCountryCode;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleBonusnumber(int titleBonusnumber) {
        this.titleBonusnumber = titleBonusnumber;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    /**
     * Returns null if any put throws JSONException. Under org.json a null String value removes the
     * key instead of storing it, so fields left null are absent from the output and read back as
     * empty strings.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("promotionId",getPromotionId());
            jsonObj.put("platformId",getPlatformId());
            jsonObj.put("isoCountryCode",getIsoCountryCode());
            jsonObj.put("carrier",getCarrier());
            jsonObj.put("title",getTitle());
            jsonObj.put("titleType",getTitleType());
            jsonObj.put("titleBonusNumber",getTitleBonusnumber());
            jsonObj.put("description",getDescription());
            jsonObj.put("dateFrom",getDateFrom());
            jsonObj.put("dateTo",getDateTo());
            jsonObj.put("amountFrom",getAmountFrom());
            jsonObj.put("amountTo",getAmountTo());
            jsonObj.put("carrier",getCarrier());
            return jsonObj;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * For logging only. It leaves out platformId and description, so it cannot rebuild a
     * promotion.
     */
    @Override
    public String toString() {
        return "promotionId:" + promotionId + ", " +
                "isoCountryCode:" + isoCountryCode + ", " +
                "carrier:" + carrier + ", " +
                "title:" + title + ", " +
                "titleType:" + titleType + ", " +
                "titleBonusnumber:" + titleBonusnumber + ", " +
                "dateFrom:" + dateFrom + ", " +
                "dateTo:" + dateTo + ", " +
                "amountFrom:" + amountFrom + ", " +
                "amountTo:" + amountTo;
    }
}
