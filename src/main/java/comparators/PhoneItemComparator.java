/*
 * Orders the user's phone numbers in four steps. Null entries go last, then pay type 7 goes ahead
 * of every other pay type. Primary numbers then go ahead of non-primary ones, and finally the most
 * recently gained number comes first.
 */
package comparators;

import java.util.Comparator;

import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;

/**
 * 比较两个电话，以便把最新的号码放在上面
 *
 */
public class PhoneItemComparator implements Comparator<PrivatePhoneItemOfMine>{

	public int compare(PrivatePhoneItemOfMine mine1, PrivatePhoneItemOfMine mine2){
		if( mine1 == null || mine2 == null)
			return mine1 == mine2 ? 0 : (mine1 == null ? 1 : -1);
		if( mine1.getPayType() == 7 && mine2.getPayType() != 7 )
			return -1;
		if( mine2.getPayType() == 7 && mine1.getPayType() != 7 )
			return 1;
		if(mine1.primaryFlag != mine2.primaryFlag){
			if( mine1.primaryFlag )
				return -1;
			if( mine2.primaryFlag )
				return 1;
			return -1;
		}
		// Reached only when both numbers share the same pay-type-7 status and primary flag. If
		// mine1 was gained earlier, this returns 1 and mine1 goes below mine2.
		if(ToolsForTime.LongToDate((long) mine1.getGainTime()).before(ToolsForTime.LongToDate((long) mine2.getGainTime())))
			return 1;
		else if(ToolsForTime.LongToDate((long) mine2.getGainTime()).before(ToolsForTime.LongToDate((long) mine1.getGainTime())))
			return -1;
		return 0;
	}
}
