package comparators;

import java.util.Comparator;

import me.core.app.im.util.ToolsForTime;
import me.syvovik.app.im.datatype.PSTNCallRecord;

/**
 * 多个通话记录从最新的时间到最旧的时间上排列
 *
 */
public class CallRecordComparator implements Comparator<PSTNCallRecord>{

	public int compare(PSTNCallRecord lhs, PSTNCallRecord rhs){
		if(lhs == null || rhs == null)
			return lhs == rhs ? 0 : (lhs == null ? -1 : 1);
		// A later start time sorts first. A null record sorts before a non-null one.
		if(ToolsForTime.LongToDate(lhs.startTime).before(ToolsForTime.LongToDate(rhs.startTime)))
			return 1;
		else if(ToolsForTime.LongToDate(rhs.startTime).before(ToolsForTime.LongToDate(lhs.startTime)))
			return -1;
		else
			return 0;
	}
}
