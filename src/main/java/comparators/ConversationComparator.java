/*
 * Orders conversations newest first by an effective time. That time is the last message timestamp,
 * raised to the sort time and then to the reserved time when either is later. Muted group
 * conversations are pushed back two days, so they rank with ordinary conversations two days older.
 */
package comparators;

import java.util.Comparator;

import me.core.app.im.util.ToolsForTime;

import app.conversation.Conversation;

/**
 * 消息按最新消息在上排列
 *
 */
public class ConversationComparator implements Comparator<Conversation> {

    public int compare(Conversation lhs, Conversation rhs) {
        // Both keys start at 0, so a conversation with no last message and no reserved time sorts
        // after every dated one.
        long lvalue = 0L, rvalue = 0L;
        if(lhs.getLastMessage() != null){
        	lvalue = lhs.getLastMessage().getMsgTimestamp();
        	if(lhs.getConversationId() != null){
        		long tmpxval = lhs.getSortTime();
        		if(tmpxval > 0 && lvalue < tmpxval){
        			lvalue = tmpxval;
        		}
        	}
        }
        long lreservedTime = 0L;
        if(lhs.getExtra() != null){
        	lreservedTime = lhs.getReservedTime();
        }
        if(lvalue < lreservedTime){
        	lvalue = lreservedTime;
        }
        if (rhs.getLastMessage() != null) {
        	rvalue = rhs.getLastMessage().getMsgTimestamp();
        	if(rhs.getConversationId() != null){
        		long tmpxval = rhs.getSortTime();
        		if(tmpxval > 0 && rvalue < tmpxval){
        			rvalue = tmpxval;
        		}
        	}
        }
        long rreservedTime = 0L;
        if(rhs.getExtra() != null){
        	rreservedTime = rhs.getReservedTime();
        }
        if(rvalue < rreservedTime){
        	rvalue = rreservedTime;
        }
        // 时间上推2天
        if(lhs.isMuted() && lhs.isGroup()){
        	// 24*60*60*1000*2 = 172,800,000 ms, which fits in int before it is subtracted from the
        	// long. For example, a muted group at time T ranks like an ordinary conversation at T
        	// minus two days.
        	lvalue -= 24 * 60 * 60 * 1000 * 2;
        }
        if(rhs.isMuted() && rhs.isGroup()){
        	rvalue -= 24 * 60 * 60 * 1000 * 2;
        }
        if (ToolsForTime.LongToDate(lvalue).before(ToolsForTime.LongToDate(rvalue)))
            return 1;
        if (ToolsForTime.LongToDate(lvalue).after(ToolsForTime.LongToDate(rvalue)))
            return -1;
        return 0;
    }

}
