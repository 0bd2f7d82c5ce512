/*
 * Sorts messages by timestamp in ascending order, so the oldest comes first and equal timestamps
 * compare as 0.
 */
package comparators;

import java.util.Comparator;

import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * 消息按时间排序
 *
 */
public class MessageTimeComparator implements Comparator<DTMessage>{
	
	public int compare(DTMessage lhs, DTMessage rhs){
		if(lhs.getMsgTimestamp() > rhs.getMsgTimestamp()){
			return 1;
		}
		if(lhs.getMsgTimestamp() < rhs.getMsgTimestamp()){
			return -1;
		}
		return 0;
	}
}
