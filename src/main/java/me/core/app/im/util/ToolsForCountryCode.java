/*
 * Translates between country dial codes, ISO codes and localized country names using three static
 * lists that run in parallel, so one index names the same country in each. initCodeMap fills the
 * code and ISO lists from GlobalForCountryCode and must run before the methods that read them. The
 * name list comes from the countrycode_name resource array and is loaded on first use.
 * CheckReInitCountryNameList reloads it when the name at the index of code "86" differs from the
 * name it is given. Lookups that find nothing return fixed fallbacks such as "US", "1", the
 * default_country_name string, -1 or null.
 */
package me.core.app.im.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

public class ToolsForCountryCode {

    /**
     * Fixed-size list over the resource array; its entries align by index with CountryCodeList and
     * CountryIsoCodeList.
     */
    private static List<String> CountryNameList;
    public static List<String> CountryCodeList;
    public static List<String> CountryIsoCodeList;

    /**
     * Loads the name list if it is absent, then finds the index of code "86" and reloads the names
     * when the name at that index differs from defaultCountryName. CountryCodeList must already be
     * set. GetIndexOfCountryName passes the searched name here, so any name other than the one at
     * that index triggers a reload.
     */
    public static void CheckReInitCountryNameList(String defaultCountryName) {
        if (CountryNameList == null) {
            initCountryNameList();
        }

        int indexUs = CountryCodeList.indexOf(String.valueOf(86));
        if (indexUs > -1) {
            if (CountryNameList.size() > indexUs) {
                String usName = CountryNameList.get(indexUs);
                if (!(defaultCountryName.equals(usName))) {
                    initCountryNameList();
                }
            }
        }
    }

    /**
     * isoCode is upper-cased first, so "us" and "US" find the same entry, and it must not be null.
     * Returns the dial code at the matching index, or null.
     */
    public static String GetCountryCodeForIsoCode(String isoCode) {
        isoCode = isoCode.toUpperCase();

        if (CountryCodeList != null && CountryIsoCodeList != null) {
            if (isoCode != null) {
                int index = CountryIsoCodeList.indexOf(isoCode);
                if (index > -1) {
                    if (CountryCodeList.size() > index) {
                        return CountryCodeList.get(index);
                    }
                }
            }
        }
        return null;
    }
    /**
     * get country name by country code index
     *
     * @param index Country Code index
     * @return country name
     */
    public static String GetCountryNameByIndex(int index) {
        String defaultCountryName = DTApplication.getInstance().getResources().getString(R.string.default_country_name);

        if (CountryNameList == null) {
            initCountryNameList();
        }

        // The default name is returned only when a list is null. Otherwise index must lie within
        // the name list, or get throws.
        if (CountryCodeList == null || CountryNameList == null) {
            return defaultCountryName;
        }
        CheckReInitCountryNameList(defaultCountryName);
        return CountryNameList.get(index);
    }

    /**
     * Returns null for a null isoCode, and the default name when a list is missing or no ISO code
     * matches. Otherwise it returns the name at the matching index.
     */
    public static String GetCountryNameForIsoCode(String isoCode) {
        if (CountryNameList == null) {
            initCountryNameList();
        }

        if (isoCode == null) {
            return isoCode;
        }
        isoCode = isoCode.toUpperCase();
        String defaultCountryName = DTApplication.getInstance().getResources().getString(R.string.default_country_name);
        if (CountryIsoCodeList == null || CountryNameList == null || isoCode == null) {
            return defaultCountryName;
        }

        CheckReInitCountryNameList(defaultCountryName);

        int index = CountryIsoCodeList.indexOf(isoCode);
        if (index > -1) {
            if (CountryNameList.size() > index) {
                return CountryNameList.get(index);
            }
        }

        return defaultCountryName;
    }

    /**
     * Returns -1 without loading anything while the name list is still null, and -1 when the name
     * is absent.
     */
    public static int GetIndexOfCountryName(String countryName) {
        if (CountryCodeList == null || CountryNameList == null) {
            return -1;
        }

        CheckReInitCountryNameList(countryName);
        return CountryNameList.indexOf(countryName);
    }

    /**
     * Falls back to "US" when a list is missing, countryCode is null or no code matches.
     */
    public static String GetIsoCodeForCountryCode(String countryCode) {
        String defaultIsoCode = "US";

        if (CountryCodeList == null || CountryIsoCodeList == null || countryCode == null) {
            return defaultIsoCode;
        }

        int index = CountryCodeList.indexOf(countryCode);
        if (index > -1) {
            if (CountryIsoCodeList.size() > index) {
                return CountryIsoCodeList.get(index);
            }
        }

        return defaultIsoCode;
    }

    /**
     * A miss reloads the name list once and retries, so a name from freshly loaded resources can
     * still be found; otherwise the result is "US".
     */
    public static String GetIsoCodeForCountryName(String countryName) {
        String defaultIsoCode = "US";

        if (CountryNameList == null) {
            initCountryNameList();
        }

        if (CountryIsoCodeList == null || CountryNameList == null || countryName == null) {
            return defaultIsoCode;
        }

        int index = CountryNameList.indexOf(countryName);
        if (index > -1) {
            if (CountryIsoCodeList.size() > index) {
                return CountryIsoCodeList.get(index);
            }
        } else {
            initCountryNameList();
            index = CountryNameList.indexOf(countryName);
            if (index > -1) {
                if (CountryIsoCodeList.size() > index) {
                    return CountryIsoCodeList.get(index);
                }
            }
        }
        return defaultIsoCode;
    }

    /**
     * Unmatched names give the dial code "1".
     */
    public static String getCountryCodeByCountryName(String countryName) {
        if (CountryNameList == null) {
            initCountryNameList();
        }
        // get country code
        int index = CountryNameList.indexOf(countryName);
        if (index > -1) {
            if (CountryCodeList.size() > index) {
                String countryCode = CountryCodeList.get(index);
                return countryCode;
            }
        }

        return "1";
    }

    /**
     * ToolsForFlag.COUNTRY_FLAG is indexed like CountryIsoCodeList. Returns -1 for a null code, a
     * missing list, no match or an index beyond the array.
     */
    public static int getCountryFlagByIsoCountryCode(String code) {
        if(code == null || CountryIsoCodeList == null){
            return -1;
        }

        int index_country = CountryIsoCodeList.indexOf(code.toUpperCase());
        if (index_country > -1 && ToolsForFlag.COUNTRY_FLAG.length > index_country) {
            return ToolsForFlag.COUNTRY_FLAG[index_country];
        }

        return -1;
    }

    /**
     * countryCode is compared as its decimal string; for example, 44 is looked up as "44".
     */
    public static String getCountryNameForCountryCode(short countryCode) {
        if (CountryNameList == null) {
            initCountryNameList();
        }

        String defaultCountryName = DTApplication.getInstance().getResources().getString(R.string.default_country_name);
        if (CountryCodeList == null || CountryNameList == null) {
            return defaultCountryName;
        }

        CheckReInitCountryNameList(defaultCountryName);

        int index = CountryCodeList.indexOf(String.valueOf(countryCode));
        if (index > -1) {
            if (CountryNameList.size() > index) {
                return CountryNameList.get(index);
            }
        }

        return defaultCountryName;
    }

    /**
     * Uses the same index scheme into ToolsForFlag.COUNTRY_FLAT_NAME, with null for empty input or
     * no match.
     */
    public static String getCountyFlatNameByIsoCountryCode(String isoCountryCode) {
        if (org.apache.commons.lang.StringUtils.isEmpty(isoCountryCode)) {
            return null;
        }

        int index_country = CountryIsoCodeList.indexOf(isoCountryCode.toUpperCase());
        if (index_country > -1 && ToolsForFlag.COUNTRY_FLAT_NAME.length > index_country) {
            return ToolsForFlag.COUNTRY_FLAT_NAME[index_country];
        }

        return null;
    }

    /**
     * Both lists become fixed-size Arrays.asList views over the GlobalForCountryCode arrays, so
     * they cannot grow or shrink.
     */
    public static void initCodeMap() {
        String[] arrayCountryCode = GlobalForCountryCode.CountryCode_Code;
        CountryCodeList = new ArrayList<String>();
        CountryCodeList = Arrays.asList(arrayCountryCode);

        arrayCountryCode = GlobalForCountryCode.CountryCode_ISO;
        CountryIsoCodeList = new ArrayList<String>();
        CountryIsoCodeList = Arrays.asList(arrayCountryCode);
    }

    /**
     * Reloads the names from the current resources, replacing any earlier list.
     */
    public static void initCountryNameList() {
        String[] arrayCountryForCode = DTApplication.getInstance().getResources().getStringArray(R.array.countrycode_name);

        CountryNameList = new ArrayList<String>();

        CountryNameList = Arrays.asList(arrayCountryForCode);
    }

}
