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
			return -1;
		// A later start time sorts first. A null record on either side returns -1.
		if(ToolsForTime.LongToDate(lhs.startTime).before(ToolsForTime.LongToDate(rhs.startTime)))
			return 1;
		else
			return -1;
	}
}
