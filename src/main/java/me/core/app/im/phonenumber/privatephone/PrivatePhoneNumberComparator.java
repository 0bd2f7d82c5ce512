/*
 * Orders PrivatePhoneInfoCanApply items by phoneNumber, breaking ties by cityName, both with
 * String.compareTo.
 */
package me.core.app.im.phonenumber.privatephone;

import java.util.Comparator;

import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;

public class PrivatePhoneNumberComparator implements Comparator {

    /**
     * Null city names become an empty string on the items themselves and stay changed; phoneNumber
     * must be non-null.
     */
    public int comparePhoneThenCity(PrivatePhoneInfoCanApply first, PrivatePhoneInfoCanApply second) {
        if (first.cityName == null) {
            first.cityName = "";
        }
        if (second.cityName == null) {
            second.cityName = "";
        }
        int byPhone = first.phoneNumber.compareTo(second.phoneNumber);
        return byPhone == 0 ? first.cityName.compareTo(second.cityName) : byPhone;
    }

    /**
     * As a raw Comparator, any non-PrivatePhoneInfoCanApply argument throws ClassCastException.
     */
    @Override
    public int compare(Object o1, Object o2) {
        return comparePhoneThenCity((PrivatePhoneInfoCanApply) o1, (PrivatePhoneInfoCanApply) o2);
    }
}
