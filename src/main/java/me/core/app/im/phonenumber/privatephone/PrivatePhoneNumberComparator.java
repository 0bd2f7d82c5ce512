package me.core.app.im.phonenumber.privatephone;

import java.util.Comparator;

import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;

public class PrivatePhoneNumberComparator implements Comparator {

    public int comparePhoneThenCity(PrivatePhoneInfoCanApply privatePhoneInfoCanApply, PrivatePhoneInfoCanApply privatePhoneInfoCanApply2) {
        if (privatePhoneInfoCanApply.cityName == null) {
            privatePhoneInfoCanApply.cityName = "";
        }
        if (privatePhoneInfoCanApply2.cityName == null) {
            privatePhoneInfoCanApply2.cityName = "";
        }
        String str2 = privatePhoneInfoCanApply.phoneNumber;
        int compareTo = str2.compareTo(privatePhoneInfoCanApply2.phoneNumber);
        return compareTo == 0 ? privatePhoneInfoCanApply.cityName.compareTo(privatePhoneInfoCanApply2.cityName) : compareTo;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return comparePhoneThenCity((PrivatePhoneInfoCanApply) obj, (PrivatePhoneInfoCanApply) obj2);
    }
}
