package me.syvovik.app.im.util;

/**
 * The shapes the phone number parser hands back: a split number and the result of a validity
 * check.
 */
public class PhoneNumberParserForJNI {

    public class DTPhoneNumber {
        public short countryCode;
        public int areaCode;
        public int localNumLen;
        public String wholePhoneNumber;
    }

    public static class DTRetIsValidNumberEx {
        /** 0 or more when valid, negative when not. */
        public int result_code;
        /** The area code found in the number, 0 when none. */
        public int nFoundAreaCode;
    }
}
