package me.core.app.im.phonenumber.privatephone;

import java.util.Comparator;

import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;

public class PrivatePhoneCityComparator implements Comparator {

    public int compareCityThenPhone(PrivatePhoneInfoCanApply privatePhoneInfoCanApply, PrivatePhoneInfoCanApply privatePhoneInfoCanApply2) {
        if (privatePhoneInfoCanApply.cityName == null) {
            privatePhoneInfoCanApply.cityName = "";
        }
        if (privatePhoneInfoCanApply2.cityName == null) {
            privatePhoneInfoCanApply2.cityName = "";
        }
        int compareTo = privatePhoneInfoCanApply.cityName.compareTo(privatePhoneInfoCanApply2.cityName);
        return compareTo == 0 ? privatePhoneInfoCanApply.phoneNumber.compareTo(privatePhoneInfoCanApply2.phoneNumber) : compareTo;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareCityThenPhone((PrivatePhoneInfoCanApply) obj, (PrivatePhoneInfoCanApply) obj2);
    }
}
