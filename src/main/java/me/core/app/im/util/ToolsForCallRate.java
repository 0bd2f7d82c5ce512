/*
 * Turns call-rate data into display values: rate-type codes and carrier keys become localized
 * strings from the app resources, star levels become asterisk markers and credit counts, and money
 * amounts become credit figures. The credit conversions divide an amount by the account's credit
 * exchange rate from AccountManager2, or by a rate passed in. They round to two decimals and fall
 * back to zero when the rate is not positive. GetCallRateStar classifies a raw rate into star
 * levels 1 to 3, the same range GetCallRateStarStr and GetCallRateCreditsStr accept. All methods
 * are static and keep no state of their own.
 */
package me.core.app.im.util;

import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

public class ToolsForCallRate {
    /**
     * Maps a rate type code from 1 to 9 to its localized label through the application context;
     * any other code yields null, so callers must handle a missing title.
     */
    public static String GetCallRateTitle(int type)
    {
        switch(type)
        {
            case 1:
                return DTApplication.getInstance().getString(R.string.calling_rates_type_Landline);
            case 2:
                return DTApplication.getInstance().getString(R.string.calling_rates_type_Mobile);
            case 3:
                return DTApplication.getInstance().getString(R.string.calling_rates_type_Satellite);
            case 4:
                return DTApplication.getInstance().getString(R.string.calling_rates_type_Paging);
            case 5:
                return DTApplication.getInstance().getString(R.string.calling_rates_type_PersonalNumber);
            case 6:
                return DTApplication.getInstance().getString(R.string.calling_rates_type_Faxing);
            case 7:
                return DTApplication.getInstance().getString(R.string.calling_rates_type_premium);
            case 8:
                return DTApplication.getInstance().getString(R.string.calling_rates_type_special);
            case 9:
                return DTApplication.getInstance().getString(R.string.calling_rates_type_Other);
            default:
                return null;
        }
    }

    /**
     * Star level 1, 2 or 3 gives one, two or three asterisks; any other level returns null,
     * including the 0 that GetCallRateStar gives for unmatched rates.
     */
    public static String GetCallRateStarStr(int type) {
        switch(type)
        {
            case 1:
                return "*";
            case 2:
                return "**";
            case 3:
                return "***";
        }
        return null;
    }

    /**
     * Credits double per star rather than rising by one, so level 3 gives 4, not 3; unknown levels
     * give 0.
     */
    public static int GetCallRateCreditsStr(int type) {
        switch(type)
        {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 4;
        }
        return 0;
    }

    /**
     * 获取运营商的类型
     * @param type 运营商类型
     * @param countryCode 运营商所在的国家
     * @return 运营商类型对应的字符串
     */
    public static String GetCarrierTypeString(String type, int countryCode) {
        // Null or empty input returns null before any resource lookup.
        if(TextUtils.isEmpty(type))
            return null;

        Resources resources = DTApplication.getInstance().getResources();
        // Only this country code gets localized carrier names, matched by exact, case-sensitive
        // equals against nine keys; for any other code or an unmatched key the raw key is returned
        // unchanged.
        if(countryCode == 886)   // Taiwan Area
        {
            if(type.equals("Taiwan Mobile"))
            {
                return resources.getString(R.string.calling_rates_carrier_TaiwanMobile);
            }
            else if(type.equals("Chungwa"))
            {
                return resources.getString(R.string.calling_rates_carrier_Chungwa);
            }
            else if(type.equals("FarEastTone"))
            {
                return resources.getString(R.string.calling_rates_carrier_FarEastTone);
            }
            else if(type.equals("CHT"))
            {
                return resources.getString(R.string.calling_rates_carrier_CHT);
            }
            else if(type.equals("Pager"))
            {
                return resources.getString(R.string.calling_rates_carrier_Pager);
            }
            else if(type.equals("TWM"))
            {
                return resources.getString(R.string.calling_rates_carrier_TWM);
            }
            else if(type.equals("Vibo"))
            {
                return resources.getString(R.string.calling_rates_carrier_Vibo);
            }
            else if(type.equals("TWN"))
            {
                return resources.getString(R.string.calling_rates_carrier_TWN);
            }
            else if(type.equals("Others"))
            {
                return resources.getString(R.string.calling_rates_carrier_Others);
            }
        }

        return type;
    }

    /**
     * Converts an amount to credits at the account's current exchange rate, rounded to two
     * decimals: amount 0.123 at rate 1 gives round(12.3) = 12, then 0.12. A rate of zero or less
     * yields 0 instead of dividing by it.
     */
    public static float GetCreditFloatForCallRate(float amount)
    {
        float fRate = AccountManager2.getInstance().getCreditExchangeRate();
        if(fRate > 0)
            return Math.round(amount * 100 / fRate) / 100.00f;
        else
            return 0.0f;
    }

    /**
     * Same rounding as the one-argument version, but with a caller-supplied rate, so it does not
     * read AccountManager2.
     */
    public static float GetCreditFloatForCallRate(float amount, float rate)
    {
        if(rate > 0)
            return Math.round(amount * 100 / rate) / 100.00f;
        else
            return 0.0f;
    }
    /**
     * 得到指定的信用币
     *
     * @param amount
     *            金额
     * @return 指定的信用币
     */
    public static float GetCreditForFloat(float amount) {
        float fRate = AccountManager2.getInstance().getCreditExchangeRate();
        if (fRate <= 0)
            return 0.0f;
        // Formatting with Locale.US guarantees a dot as the decimal separator, so Float.parseFloat
        // can read the string back; the result is the already rounded value.
        return Float.parseFloat(String.format(Locale.US, "%.2f", Math.round(amount * 100 / fRate) / 100.00f));
    }

    /**
     * Returns the two-decimal credit value as text; when the exchange rate is not positive the
     * value stays 0, so the result is a formatted zero, never null.
     */
    public static String GetCreditStrForCallRate(float amount)
    {
        float fRate = AccountManager2.getInstance().getCreditExchangeRate();

        String rateStr = null;
        float fdata = 0;
        if(fRate > 0)
            fdata = Math.round(amount * 100 / fRate) / 100.00f;

        // Uses the current app locale, so unlike GetCreditForFloat the string may use a comma as
        // the decimal separator.
        rateStr = String.format(ToolsForTime.getCurrentLocale(), "%.2f", fdata);

        return rateStr;
    }

    /**
     * Variant with an explicit rate; a non-positive rate gives a formatted zero.
     */
    public static String GetCreditStrForCallRate(float amount, float fRate)
    {
        String rateStr = null;
        float fdata = 0;
        if(fRate > 0)
            fdata = Math.round(amount * 100 / fRate) / 100.00f;

        rateStr = String.format(ToolsForTime.getCurrentLocale(), "%.2f", fdata);

        return rateStr;
    }

    /**
     * 获取录音的费用数额
     *
     * @param amount
     *            金额
     * @return 指定的信用币
     */
    public static String GetPriceForCallRecording(float amount) {
        float fRate = AccountManager2.getInstance().getCreditExchangeRate();

        int costNum = 0;
        if (fRate > 0)
            costNum = Math.round(amount * 100 / fRate) / 100;

        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%d", costNum);
    }


    public static int GetCallRateStar(float rate) {
        // Rates strictly between 0 and 0.02 count as one star; zero and negative rates fall
        // through and end up as 0.
        if (rate > 0 && rate < 0.02) {
            return 1;
        }
        double rateLocal = rate;

        // Rates are compared within a 0.0001 tolerance because values such as 0.04 are not exact
        // in binary; only rates near 0.02, 0.04 or 0.08 get stars, so 0.03 or 0.1 returns 0.
        if (rateLocal - 0.02 > -0.0001 && rateLocal - 0.02 < 0.0001) {
            return 1;
        } else if (rateLocal - 0.04 > -0.0001 && rateLocal - 0.04 < 0.0001) {
            return 2;
        } else if (rateLocal - 0.08 > -0.0001 && rateLocal - 0.08 < 0.0001) {
            return 3;
        } else
            return 0;
    }
}
