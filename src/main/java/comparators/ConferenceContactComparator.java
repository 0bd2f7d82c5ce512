/*
 * Orders conference members by name. Names whose first-spell key begins with an ASCII letter come
 * before all others. Ties, and the non-letter group, are ordered by a case-insensitive comparison
 * of the raw user names. Each name is upper-cased before conversion.
 */
package comparators;

import java.util.Comparator;

import me.core.app.im.datatype.conference.ConferenceCallContactModel;
import me.core.app.im.util.PingYinUtil;

/**
 * 会议成员名称排名比较
 *
 */
public class ConferenceContactComparator implements Comparator<ConferenceCallContactModel> {

    /**
     * True only for ASCII A–Z (65–90) or a–z (97–122). Digits, symbols and other scripts give
     * false.
     */
    public final boolean isLetter(int c) {
        return c >= 65 && c <= 90 || c >= 97 && c <= 122;
    }

    public int compare(ConferenceCallContactModel lhs, ConferenceCallContactModel rhs) {
        String chinesefirstLetterName = lhs.getUserName();
        String tempfirstLetterName = rhs.getUserName();

        // Only the first character of each key decides the group and the first ordering step; keys
        // starting with 'A' and 'B' return -1 without looking further.
        char tmp = PingYinUtil.converterToFirstSpell(chinesefirstLetterName.toUpperCase()).charAt(0);
        char tmpother = PingYinUtil.converterToFirstSpell(tempfirstLetterName.toUpperCase()).charAt(0);
        //以字母开头的名字排在前面，其余的排在后面
        if (isLetter(tmp)) {
            if (isLetter(tmpother)) {
                if (tmp < tmpother) {
                    return -1;
                }
                if (tmp > tmpother) {
                    return 1;
                }
                return chinesefirstLetterName.compareToIgnoreCase(tempfirstLetterName);
            } else {
                return -1;
            }
        } else {
            if (isLetter(tmpother)) {
                return 1;
            } else {
                return chinesefirstLetterName.compareToIgnoreCase(tempfirstLetterName);
            }
        }
    }
}
