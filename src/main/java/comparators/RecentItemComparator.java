package comparators;

import java.util.Comparator;
import java.util.Date;

import me.core.app.im.util.ToolsForTime;

import app.callhistory.HistoryItem;

/**
 * 最近聊天记录比较大小
 *
 */
public class RecentItemComparator implements Comparator<HistoryItem>{
	
	public int compare(HistoryItem lhs, HistoryItem rhs){
		Date first = null;
		Date second = null;

		if(lhs.getMessage() != null){
			first = ToolsForTime.LongToDate(lhs.getMessage().getMsgTimestamp());
		}
		// When an item has both, the call record start time overrides the message time.
		if(lhs.getCallRecord() != null){
			first = ToolsForTime.LongToDate(lhs.getCallRecord().getStartTime());
		}

		if(rhs.getMessage() != null){
			second = ToolsForTime.LongToDate(rhs.getMessage().getMsgTimestamp());
		}
		if(rhs.getCallRecord() != null){
			second = ToolsForTime.LongToDate(rhs.getCallRecord().getStartTime());
		}

		// If either side has neither a message nor a call record, its date stays null and the
		// item is ordered after items that have a date.
		if(first==null || second==null){
			return first==second ? 0 : (first==null ? 1 : -1);
		}
		return second.compareTo(first);
	}
}
