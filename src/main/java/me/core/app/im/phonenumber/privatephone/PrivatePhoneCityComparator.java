/*
 * Orders PrivatePhoneInfoCanApply items by cityName, breaking ties by phoneNumber, both with
 * String.compareTo.
 */
package me.core.app.im.phonenumber.privatephone;

import java.util.Comparator;

import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;

public class PrivatePhoneCityComparator implements Comparator {

    /**
     * Null city names are replaced with an empty string on the items themselves, so they sort
     * first and stay changed; phoneNumber must be non-null.
     */
    public int compareCityThenPhone(PrivatePhoneInfoCanApply first, PrivatePhoneInfoCanApply second) {
        if (first.cityName == null) {
            first.cityName = "";
        }
        if (second.cityName == null) {
            second.cityName = "";
        }
        int byCity = first.cityName.compareTo(second.cityName);
        return byCity == 0 ? first.phoneNumber.compareTo(second.phoneNumber) : byCity;
    }

    /**
     * As a raw Comparator, any non-PrivatePhoneInfoCanApply argument throws ClassCastException.
     */
    @Override
    public int compare(Object o1, Object o2) {
        return compareCityThenPhone((PrivatePhoneInfoCanApply) o1, (PrivatePhoneInfoCanApply) o2);
    }
}
