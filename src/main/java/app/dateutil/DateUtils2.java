/*
 * Static date helpers for profile screens. They compute whole years of age from a birthday,
 * convert between Date or Calendar and zero-padded "year/month/day" text, format epoch
 * milliseconds as "MM/dd/yyyy", and test whether a Context is one of three profile activities.
 * Each helper builds its own Calendar or formatter, so calls share no state.
 */
package app.dateutil;

import android.content.Context;
import android.text.TextUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.core.app.im.newprofile.activity.ElraniaContactProfileActivity;
import me.core.app.im.newprofile.activity.NewProfileBaseActivity;
import me.core.app.im.newprofile.activity.ProfileInfoEditBaseActivity;

public abstract class DateUtils2 {


    /**
     * Return age in years
     */
    public static int getAgeInYears(Date birthday) {
        // A missing birthday counts as age 0 rather than failing.
        if (birthday == null) {
            return 0;
        }
        //get current time
        Calendar now = Calendar.getInstance();
        int yearNow = now.get(Calendar.YEAR);
        // Calendar months run from 0, so one is added to get 1 to 12; the birthday month is
        // shifted the same way, so only their difference matters.
        int monthNow = now.get(Calendar.MONTH) + 1;
        int dayNow = now.get(Calendar.DAY_OF_MONTH);
        //get birthday
        now.setTime(birthday);
        int yearBirth = now.get(Calendar.YEAR);
        int monthBirth = now.get(Calendar.MONTH) + 1;
        int dayBirth = now.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;
        int month = monthNow - monthBirth;
        int day = dayNow - dayBirth;

        if (age <= 0) {
            age = 0;
        }
        // The year difference is lowered by one when this year's birthday has not yet come. For
        // example, a year difference of 24 with today in month 3 and the birthday in month 5 gives
        // month -2, so the age is 23.
        if (month < 0) {
            age--;
        } else if (month == 0) {
            if (day < 0) {
                age--;
            }
        }

        // Clamping at this step as well catches a future birthday, or a zero year difference
        // lowered to -1 above.
        if (age < 0) {
            return 0;
        }
        return age;
    }

    /**
     * Return date formatted as yyyy/MM/dd
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        now.setTime(date);
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        StringBuilder ret = new StringBuilder();
        ret.append(year).append("/");
        // Month and day are padded to two digits, but the year is not. For example, month 3 and
        // day 7 of year 2 give "2/03/07".
        if (month < 10) {
            ret.append("0");
        }
        ret.append(month).append("/");
        if (day < 10) {
            ret.append("0");
        }
        ret.append(day);
        return ret.toString();
    }

    /**
     * Parse date string to Calendar
     */
    public static Calendar parseDate(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return null;
        }
        try {
            // Fewer than three parts throws an index exception, and non-numeric parts throw
            // NumberFormatException. The catch below turns both into a null return.
            String[] val = dateStr.split("/");
            int year = Integer.parseInt(val[0]);
            int month = Integer.parseInt(val[1]);
            int day = Integer.parseInt(val[2]);
            Calendar calendar = Calendar.getInstance();
            // The month is shifted back to zero-based. Time-of-day fields keep the current time
            // from getInstance.
            calendar.set(year, month - 1, day);
            return calendar;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Format milliseconds as MM/dd/yyyy
     */
    public static String formatDateUs(long milSeconds) {
        Format formatter = new SimpleDateFormat("MM/dd/yyyy");
        String formatterString = null;
        try {
            // Format.format takes the long boxed as a Number and reads it as epoch milliseconds.
            // Any failure leaves the result null.
            formatterString = formatter.format(milSeconds);
        } catch (Exception e) {
            return formatterString;
        }
        return formatterString;
    }

    /**
     * True when the context is an instance of any of the three profile activity classes, including
     * their subclasses.
     */
    public static boolean isProfileActivity(Context context) {
        return context instanceof NewProfileBaseActivity
                || context instanceof ProfileInfoEditBaseActivity
                || context instanceof ElraniaContactProfileActivity;
    }
    
    
}
