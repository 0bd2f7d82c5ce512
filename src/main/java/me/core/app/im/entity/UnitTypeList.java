package me.core.app.im.entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.syvovik.app.im.log.TZLog;

/**
 * Per ad position, the order of ad kinds to try (typeList, e.g. "2,1") and the ad lists of each
 * kind, parsed from the "unitTypeList" JSON text.
 */
public class UnitTypeList {
    public List<UnitTypeListBean> unitTypeList = new ArrayList<>();

    public UnitTypeList(String json) {
        try {
            UnitTypeList parsed = new Gson().fromJson(json, UnitTypeList.class);
            if (parsed != null && parsed.unitTypeList != null) {
                unitTypeList = parsed.unitTypeList;
            }
        } catch (Exception e) {
            TZLog.e("UnitTypeList", "parse error " + e);
        }
    }

    public List<UnitTypeListBean> getUnitTypeList() { return unitTypeList; }

    public static class UnitTypeListBean {
        public String adPosition;
        public String typeList;
        public String videoTypeAdList;
        public String interstitialTypeAdList;
        public String nativeTypeAdList;
        public String nativeOfferTypeAdList;

        public String getAdPosition() { return adPosition; }

        public String getTypeList() { return typeList; }

        public String getVideoTypeAdList() { return videoTypeAdList; }

        public String getInterstitialTypeAdList() { return interstitialTypeAdList; }

        public String getNativeTypeAdList() { return nativeTypeAdList; }

        public String getNativeOfferTypeAdList() { return nativeOfferTypeAdList; }
    }
}
