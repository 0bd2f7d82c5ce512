/*
 * Keeps an in-memory list of coupons, picks the first usable basic or ad-bonus coupon from it, and
 * copies coupons from server responses into CouponDb. Coupon content is JSON whose shape depends
 * on schema: coupon_basic holds a creditsBonus array parsed into CouponIapBonusListWrapper, and
 * coupon_ad_bonus holds a bonusRate string. The list is filled only through setCouponList and
 * emptied by clearCoupons, which saveCouponList also calls; the other save methods write only to
 * the database.
 */
package app.checkin.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.billing.CouponDb;
import me.core.app.im.datatype.DTIAPCouponInfoResponse;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.DTGetCouponListResponse;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponManager {

    /**
     * Read by getBasicCoupon and getAdBonusCoupon; getBasicCoupon sorts it in place.
     */
    public ArrayList<DTCouponType> coupons = new ArrayList<DTCouponType>();
    public Map couponMap = new HashMap();

    /**
     * volatile makes the double-checked creation in getInstance publish a fully constructed object
     * to other threads.
     */
    public volatile static CouponManager instance;

    /**
     * Returns a CouponIapBonusListWrapper for coupon_basic, a String for coupon_ad_bonus and null
     * for any other schema, so callers must check the type of the result.
     */
    public static Object parseCouponBean(DTCouponType coupon) {
        TZLog.d("Coupon", "JSON2CouponBean jsonRep=" + coupon);
        Object couponContent = null;
        if ("coupon_basic".equals(coupon.schema)) {
            couponContent = parseBasicCoupon(coupon.content);
        } else if ("coupon_ad_bonus".equals(coupon.schema)) {
            couponContent = parseAdBonusRate(coupon.content);
        }

        return couponContent;
    }

    public static CouponManager getInstance() {
        if (null == instance) {
            synchronized (CouponManager.class) {
                if (null == instance) {
                    instance = new CouponManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the bonusRate value from the content of an ad bonus coupon.
     */
    public static String parseAdBonusRate(String content) {
        String adBonusRate = null;
        try {
            JSONObject contentObj = new JSONObject(content);
            // getString throws when bonusRate is absent, and the catch then leaves the result
            // null.
            adBonusRate = contentObj.getString("bonusRate");
        } catch(Throwable e) {
            TZLog.e("CouponMgr" + "checkin", "JSON AD coupon errors, Throwable is:" + e.toString());
        }

        return adBonusRate;
    }

    /**
     * Parses the creditsBonus array of a basic coupon into a bonus list wrapper.
     */
    public static CouponIapBonusListWrapper parseBasicCoupon(String content) {
        CouponIapBonusListWrapper bonusList = new CouponIapBonusListWrapper();
        try{
            JSONObject obj = new JSONObject(content);
            JSONArray bonuses = obj.getJSONArray("creditsBonus");
            ArrayList<CouponIapBonus> list = new ArrayList<>();
            // Any missing key or wrong type aborts the loop before setBonuses, so the wrapper
            // keeps a null list rather than a partial one.
            for(int i = 0; i < bonuses.length(); i++) {
                JSONObject elementObj = bonuses.getJSONObject(i);
                String productId = elementObj.getString("productId");
                int bonus = elementObj.getInt("bonus");
                CouponIapBonus iapBonus = new CouponIapBonus();
                iapBonus.setProductId(productId);
                iapBonus.setBonus(bonus);
                list.add(iapBonus);
            }
            bonusList.setBonuses(list);
        }catch (Exception ex){
            TZLog.d("CouponMgr",ex.getMessage());
        }

        TZLog.d("CouponMgr", "listWraper=" + bonusList.toString());
        return bonusList;
    }

    public void clearCoupons() {
        coupons.clear();
    }

    /**
     * get first valid ad coupon
     */
    public DTCouponType getAdBonusCoupon() {
        // Returns the first usable match in list order; unlike getBasicCoupon it does not sort
        // first.
        if (coupons == null || coupons.size() == 0)
            return null;

        for (DTCouponType coupon : coupons) {
            if (coupon.canUse() && "coupon_ad_bonus".equals(coupon.schema)) {
                return coupon;
            }
        }

        return null;
    }

    /**
     * get first valid basic coupon
     */
    public DTCouponType getBasicCoupon() {
        // Sorting reorders the shared list, which also changes what getAdBonusCoupon finds first;
        // the order comes from comparators.CouponTypeComparator.
        if(coupons.size()>1){
            Collections.sort(coupons, new comparators.CouponTypeComparator());
        }
        for(DTCouponType coupon : coupons) {
            if (coupon.canUse() && "coupon_basic".equals(coupon.schema)) {
                return coupon;
            }
        }

        return null;
    }

    public void saveCheckinCoupons(DTGetDoDailyCheckinResponse checkinResponse) {
        if (checkinResponse != null) {
            if (checkinResponse.coupons != null && checkinResponse.coupons.size() > 0) {
                ArrayList<DTCouponType> couponTypes2 = checkinResponse.coupons;
                for(DTCouponType coupon : couponTypes2) {
                    // Deleting by id first makes a repeated coupon replace its stored row;
                    // getTimeLong is stamped with the current milliseconds before the insert.
                    CouponDb.deleteCoupon(coupon.getCouponId());
                    coupon.getTimeLong = System.currentTimeMillis();
                    TZLog.i("CouponMgr","CouponList after CheckIn...coupon.toString:)" + coupon.toString());
                    CouponDb.insertCoupon(coupon);
                }
            } else {
                TZLog.i("CouponMgr", "CouponList after CheckIn...coupons == null");
            }
        }
    }

    public void saveCouponList(DTGetCouponListResponse response) {
        if (response != null) {
            // Clears the singleton's list, which is this object when called through getInstance;
            // the list is refilled only by a later setCouponList, while the database takes the
            // response's coupons.
            CouponManager.getInstance().clearCoupons();
            CouponDb.replaceCoupons(response.coupons);
        }
    }

    public void saveIapCoupons(DTIAPCouponInfoResponse response) {
        if (response != null) {
            ArrayList<DTCouponType> couponTypes = response.getCoupons();
            if(couponTypes!=null && couponTypes.size()>0) {
                for(DTCouponType coupon : couponTypes) {
                    // Same delete-then-insert per coupon as saveCheckinCoupons, here for coupons
                    // from an in-app purchase response.
                    CouponDb.deleteCoupon(coupon.getCouponId());
                    coupon.getTimeLong = System.currentTimeMillis();
                    TZLog.i("CouponMgr","DTIAPCouponInfoResponse...coupon.toString:)" + coupon.toString());
                    CouponDb.insertCoupon(coupon);
                }
            } else {
                TZLog.i("CouponMgr", "DTIAPCouponInfoResponse...coupons == null");
            }
        }
    }

    /**
     * Replaces the contents rather than the list object, so existing references to coupons stay
     * current; a null argument just empties it.
     */
    public void setCouponList(ArrayList<DTCouponType> couponList) {
        if (couponList != null) {
            TZLog.i("CouponMgr", "CouponMgr.setCouponList. CouponList not null, list.size:" + couponList.size());
            for (DTCouponType coupon : couponList) {
                TZLog.d("CouponMgr", "CouponMgr.setCouponList.coupon.schema: " + coupon.schema);
            }
        }

        this.coupons.clear();
        if (couponList != null) {
            this.coupons.addAll(couponList);
        }
    }
}
