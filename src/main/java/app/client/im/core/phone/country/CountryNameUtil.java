package app.client.im.core.phone.country;

import android.text.TextUtils;

import me.core.app.im.util.ToolsForCountryCode;

/** A country's display name, by ISO code when known, else by dialing code. */
public class CountryNameUtil {
    public static String getCountryName(String isoCountryCode, int countryCode) {
        if (!TextUtils.isEmpty(isoCountryCode)) {
            return ToolsForCountryCode.GetCountryNameForIsoCode(isoCountryCode);
        }
        return ToolsForCountryCode.getCountryNameForCountryCode((short) countryCode);
    }
}
