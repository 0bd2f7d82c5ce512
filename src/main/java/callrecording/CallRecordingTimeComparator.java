/*
 * Orders call recordings newest first by creation time.
 */
package callrecording;

import java.util.Comparator;
import java.util.Date;

import me.core.app.im.call.recording.CallRecordingItem;
import me.core.app.im.util.ToolsForTime;

public class CallRecordingTimeComparator implements Comparator<CallRecordingItem> {

    @Override
    public int compare(CallRecordingItem item1, CallRecordingItem item2) {
        return compareByCreateTime(item1, item2);
    }

    public int compareByCreateTime(CallRecordingItem item1, CallRecordingItem item2) {
        // createTime is scaled by 1000 as a double and then truncated to long, so fractional
        // values keep millisecond detail: 1.5 becomes 1500.
        Date createTime1 = ToolsForTime.LongToDate((long)(item1.createTime * 1000.0D));
        Date createTime2 = ToolsForTime.LongToDate((long)(item2.createTime * 1000.0D));
        // Comparing item2 to item1 reverses natural date order, so the latest recording sorts
        // first.
        return createTime2.compareTo(createTime1);
    }
}
