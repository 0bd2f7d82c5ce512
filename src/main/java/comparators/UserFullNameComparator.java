package comparators;

import java.util.Comparator;

import me.core.app.im.util.PingYinUtil;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

/**
 * 用于比较两个好友名称大小
 *
 */
public class UserFullNameComparator implements Comparator<DTUserProfileInfo>{
	
	public int compare(DTUserProfileInfo lhs, DTUserProfileInfo rhs){
		
		int firstChar = PingYinUtil.converterToFirstSpell(lhs.getFullName()).toLowerCase().charAt(0);
		int secondChar = PingYinUtil.converterToFirstSpell(rhs.getFullName()).toLowerCase().charAt(0);
		
		
		// Keys whose first character is above 'z' (122) sort first, ordered by code. All other
		// keys, including those starting with 'z', use the full key comparison.
		if(firstChar > 122 && secondChar <= 122)
			return -1;
		
		if(firstChar > 122 && secondChar > 122)
			return ((Integer)firstChar).compareTo(secondChar);
		
		if(firstChar <= 122 && secondChar > 122)
			return 1;
		
		return PingYinUtil.converterToFirstSpell(lhs.getFullName()).toLowerCase().compareTo(PingYinUtil.converterToFirstSpell(rhs.getFullName()).toLowerCase());
	}
}
