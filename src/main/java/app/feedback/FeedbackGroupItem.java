/*
 * A mutable holder for a named group of feedback entries; the child list starts empty and the
 * getter hands out that same list, so callers fill it in place.
 */
package app.feedback;

import java.util.ArrayList;
import java.util.List;

public class FeedbackGroupItem {
    public String groupName;
    /**
     * A raw List; the constructor sets it to an ArrayList typed for FeedbackTypeBaseItem.
     */
    public List childItemList;

    public FeedbackGroupItem() {
        groupName = "";
        childItemList = new ArrayList<FeedbackTypeBaseItem>();
    }

    public List getChildItemList() {
        return childItemList;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String toString() {
    	return "FeedbackGroupItem"+"{"+
    			"groupName='"+this.groupName+"'"+
    			", childItemList="+this.childItemList+
    			"}";
    }
}
