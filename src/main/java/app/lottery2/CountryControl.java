/*
 * Parses a country rule set from JSON and checks the device's country against it. The rule set
 * holds an on/off flag, an "all countries" switch, a comma-separated blacklist of country codes
 * and per-country ratios. With all countries open, isCountryBlocked returns true except for
 * blacklisted countries. Otherwise it compares the user's ad ratio with the ratio configured for
 * that country.
 */
package app.lottery2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.util.DtUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryControl {

    /**
     * Defaults to 0; isCountryBlocked can return true only when this is exactly 1.
     */
    public int online = 0;

    public int openAllCountries;
    public List<String> blackUserCCs = new ArrayList<>();
    public List<CountryRatio> userCCs = new ArrayList<>();


    public static class CountryRatio {
        public int ratio;
        public String countryCode;
    }

    public CountryControl(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }


        online = jsonObject.optInt("isOnLine");
        openAllCountries = jsonObject.optInt("isOpenAllCountries");

        // Example: "US, CN,," splits into "US", " CN", "", "". Trimming and skipping empty pieces
        // leaves ["US", "CN"]. A missing key yields "", which adds nothing.
        String blackUserCCsString = jsonObject.optString("BlackUserCCs");
        if (blackUserCCsString != null) {
            String [] blackUserCCsStrTmp = blackUserCCsString.split(",");
            for (String ccTmp: blackUserCCsStrTmp) {
                if (ccTmp.trim().length() > 0) {
                    blackUserCCs.add(ccTmp.trim());
                }
            }
        }

        JSONArray userCCArray = jsonObject.optJSONArray("userCCs");
        if (userCCArray != null) {
            for (int i = 0; i < userCCArray.length(); i++) {
                JSONObject ccTmp = userCCArray.optJSONObject(i);
                if (ccTmp != null) {
                    CountryRatio ratio = new CountryRatio();
                    ratio.ratio = ccTmp.optInt("Ratio");
                    // optString gives "" for a missing CC, so each entry's countryCode is non-null
                    // and the equals call below cannot throw.
                    ratio.countryCode = ccTmp.optString("CC");
                    userCCs.add(ratio);
                }

            }
        }

    }

    public boolean isCountryBlocked() {
        if (!(online == 1)) {
            return false;
        }

        // This may be null. A null code matches no blacklist entry and no userCCs entry, so it
        // falls through to the default result of each branch.
        String countryCode = DtUtil.getRealCountryIso();

        if (openAllCountries == 1) {    // 黑名单里的国家返回 false，其他返回 true
            for (String cc: blackUserCCs) {
                if (countryCode != null && countryCode.equals(cc)) {
                    return false;
                }
            }

            return true;
        }

        // Ratio mode: the result is true only when the country has an entry with a nonzero Ratio
        // and the ad ratio is at or below it. Example: Ratio 30 with adRatio 25 gives true;
        // adRatio 40 gives false.
        int adRatio = AdConfig.getInstance().getUserAdRatioValue();

        for (CountryRatio ratio : userCCs) {
            if (ratio.countryCode.equals(countryCode)) {    // 找到了该国家配置
                int ratioTmp = ratio.ratio;
                if (ratioTmp != 0 && adRatio <= ratioTmp) {
                    return true;
                }
                // Only the first entry for a country is considered. A failing match stops the
                // search, so a later duplicate entry for the same code is never checked.
                break;
            }
        }

        return false;
    }
}
