/*
 * Decides, for each native ad type and placement, whether the current user falls inside a
 * configured percentage. The constructor parses a JSON array into ratioMap, mapping each ad type
 * to its placement and ratio pairs. getNativeAdRatio looks up one ratio, returning 0 when it is
 * absent. isInRatio compares that ratio with a per-user value from 0 to 100 kept in AdConfig,
 * creating and saving the value when the stored one is out of range.
 */
package me.core.app.im.ad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdRatioControl {
//[{"nativeAdType":34,"AdPlacementRatio":[{"adPlacement":33,"Ratio":"20"},{"adPlacement":11,"Ratio":"10"}]}]
    public Map ratioMap = new HashMap();

    public NativeAdRatioControl(String string){
        initRatioMap(string);
    }

    public final void initRatioMap(String string){
        TZLog.i("NativeAdRatioControl","initNativeAdRatioControlMapWithString nativeAdRatioControlString = " + string);
        if(string != null){
            try {
                JSONArray jsonArray = new JSONArray(string);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String adTypeString = jsonObject.optString("nativeAdType");
                    if(adTypeString != null){
                        // Codes and ratios are given as JSON strings and parsed as ints. A missing
                        // or non-numeric value throws NumberFormatException, which the generic
                        // catch swallows. That ends parsing, and ad types already put in the map
                        // stay there.
                        int adType = Integer.parseInt(adTypeString);
                        JSONArray jsonPlacementRatioArray = jsonObject.optJSONArray("AdPlacementRatio");
                        if(jsonPlacementRatioArray != null){
                            List placementRatioList = new ArrayList();
                            for(int j = 0 ; j < jsonPlacementRatioArray.length() ; j++ ){
                                JSONObject adPlacementRatioObject = jsonPlacementRatioArray.optJSONObject(j);
                                if(adPlacementRatioObject != null){
                                    AdPlacementRatio adPlacementRatio = new AdPlacementRatio();
                                    String placementString = adPlacementRatioObject.optString("adPlacement");
                                    String ratioString = adPlacementRatioObject.optString("Ratio");
                                    adPlacementRatio.placement = Integer.parseInt(placementString);
                                    adPlacementRatio.ratio = Integer.parseInt(ratioString);
                                    placementRatioList.add(adPlacementRatio);
                                }
                            }
                            ratioMap.put(adType,placementRatioList);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){

            }
        }
    }
    /**
     * Scans the list in order and returns the first matching placement's ratio. An unknown ad type
     * or placement yields 0.
     */
    public int getNativeAdRatio(int adType , int placement){
        if(ratioMap.containsKey(adType)){
            List placementRatioList = (List)ratioMap.get(adType);
            if(placementRatioList != null){
                for(int i = 0 ; i < placementRatioList.size() ; i++){
                    AdPlacementRatio adPlacementRatio = (AdPlacementRatio)placementRatioList.get(i);
                    if(adPlacementRatio != null){
                        if(adPlacementRatio.placement == placement){
                            TZLog.i("NativeAdRatioControl","getNativeAdRatio adType = " + adType + " ; adPlacement = " + placement + " ; Ratio = " + adPlacementRatio.ratio + " ; in");
                            return adPlacementRatio.ratio;
                        }
                    }
                }
            }
        }
        TZLog.i("NativeAdRatioControl","getNativeAdRatio adType = " + adType + " ; adPlacement = " + placement + " ; Ratio = 0; not in");
        return 0;
    }

    /**
     * Returns the map field itself, so callers see and can change the live mappings.
     */
    public Map<Integer, List<AdPlacementRatio>> getRatioMap() {
        return ratioMap;
    }

    /**
     * The user value is a number from 0 to 100 that is compared against the ratio. A ratio of 0
     * never matches.
     */
    public boolean isInRatio(int adType , int adPlacement){
        int ratio = getNativeAdRatio(adType,adPlacement);
        int userAdRatioValue = AdConfig.getInstance().getUserAdRatioValue();
        if(userAdRatioValue < 0 || userAdRatioValue > 100){
            // Math.random() is in [0, 1), so the sum lies in [0.5, 100.5) and truncates to 0
            // through 100. For example, 0.4237 gives 42.87, which becomes 42.
            double doubleDesktopLockRatio = Math.random() * 100 + 0.5;
            userAdRatioValue = (int)doubleDesktopLockRatio;
            AdConfig.getInstance().setUserAdRatioValue(userAdRatioValue);
            AdConfig.getInstance().saveToPreferences();
        }
        TZLog.i("NativeAdRatioControl","yxw video offer isInRatio userAdRatioValue = " + userAdRatioValue + " ; ratio = " + ratio );
        if(ratio == 0){
            return false;
        }
        // With ratio 20, users whose value is 20 or less are in, so a user with 15 is in and one
        // with 42 is out.
        if(userAdRatioValue <= ratio){
            return true;
        }
        return false;
    }

    /**
     * Inner, non-static class, so instances need an enclosing NativeAdRatioControl, as in
     * initRatioMap.
     */
    public class AdPlacementRatio{
        public int placement;
        public int ratio;
    }
}
