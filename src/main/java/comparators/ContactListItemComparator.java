/*
 * Orders contact list items alphabetically by pinyin name, falling back to the display name when
 * the pinyin name is empty. Items whose first-spell key starts with an ASCII letter come first,
 * ordered by that letter and then by case-insensitive name. The rest follow, ordered by
 * case-insensitive name only.
 */
package comparators;

import android.text.TextUtils;

import java.util.Comparator;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.util.PingYinUtil;

public class ContactListItemComparator implements Comparator<ContactListItemModel> {

	/**
	 * 判断一个字符是否为英文字母
	 * @param c 需要判断的字符
	 * @return 返回true,英文字母
	 */
	public final boolean isLetter(int c) {
		return c >= 65 && c <= 90 || c >= 97 && c <= 122;
	}

	public int compare(ContactListItemModel lhs, ContactListItemModel rhs) {
		String chinesefirstLetterName;
		String tempfirstLetterName;
		
		chinesefirstLetterName = lhs.getPingyinName();
		tempfirstLetterName = rhs.getPingyinName();
		//由于有些好友的PingyinName信息没有，这里做一下容错处理
		if(TextUtils.isEmpty(chinesefirstLetterName)){
			// The fallback name also feeds the final tie-break, so a contact without a pinyin name
			// is compared by its display name throughout.
			chinesefirstLetterName = lhs.getDisplayName();
		}
		if(TextUtils.isEmpty(tempfirstLetterName)){
			tempfirstLetterName = rhs.getDisplayName();
		}

	    char tmp = PingYinUtil.converterToFirstSpell(chinesefirstLetterName.toUpperCase()).charAt(0);
	    char tmpother = PingYinUtil.converterToFirstSpell(tempfirstLetterName.toUpperCase()).charAt(0);
	    //以字母开头的名字排在前面，其余的排在后面
	    if(isLetter(tmp)) {
            if (isLetter(tmpother)) {
                if (tmp < tmpother) {
                    return -1;
                }
                // Equal first letters, for example 'C' and 'C', fall through to the full-name
                // comparison.
                if (tmp > tmpother) return 1;
                return chinesefirstLetterName.compareToIgnoreCase(tempfirstLetterName);
            } else {
                return -1;
            }
        } else {
            if(isLetter(tmpother)) return 1;
            return chinesefirstLetterName.compareToIgnoreCase(tempfirstLetterName);
        }
	}
}
