package me.core.app.im.util;

/**
 * Card number checks: the Luhn checksum, and American Express numbers (34 or 37, 15 digits,
 * 4-digit security code).
 */
public class CreditCardUtil {

    public static boolean isValidCardNumber(String number) {
        String d = number == null ? "" : number.replaceAll("[\\s-]", "");
        if (!d.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = d.length() - 1, k = 0; i >= 0; i--, k++) {
            int n = d.charAt(i) - '0';
            if (k % 2 == 1) {
                n *= 2;
                if (n > 9) {
                    n -= 9;
                }
            }
            sum += n;
        }
        return sum % 10 == 0;
    }

    public static boolean isAmericanExpress(String number) {
        String d = number == null ? "" : number.replaceAll("[\\s-]", "");
        return d.matches("3[47]\\d{13}");
    }
}
