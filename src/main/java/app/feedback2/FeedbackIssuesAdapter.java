/*
 * Adapts a list of feedback groups, each holding a list of issue items, to an expandable list
 * view. Group and child rows are inflated once and then reused through view holders kept in each
 * row's tag. A group row shows its group name unless that name equals the first child's issue
 * title. A child row shows its issue title, and the last child of a group swaps its divider line
 * for the group divide layout. Positions double as ids, which matches hasStableIds returning
 * false.
 */
package app.feedback2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import app.feedback.FeedbackGroupItem;
import app.feedback.FeedbackTypeBaseItem;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class FeedbackIssuesAdapter extends BaseExpandableListAdapter{
    
    /**
     * Raw list whose elements are cast to FeedbackGroupItem on every access, and whose groups'
     * child items are cast to FeedbackTypeBaseItem.
     */
    public List feedbackGroups;
    
    public FeedbackIssuesAdapter(List feedbackGroups) {
        this.feedbackGroups = feedbackGroups;
    }

    public Object getChild(int groupPosition, int childPosition) {
        return ((FeedbackGroupItem)feedbackGroups.get(groupPosition)).getChildItemList().get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the child position, so the same id can point at a different item after
        // the group's list changes.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        // A new row is inflated and its views looked up only once; a recycled row reuses the
        // holder saved in its tag.
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_issues_child_item, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.setTitleText((TextView)convertView.findViewById(R.id.childe_irem_title));
            childViewHolder.setChildDividerLine(convertView.findViewById(R.id.childe_item_dividline));
            childViewHolder.setGroupDivideLayout(convertView.findViewById(R.id.group_divide_layout));
            convertView.setTag(childViewHolder);
        }else{
            childViewHolder = (ChildViewHolder)convertView.getTag();
        }
        // Both views are set on every call because a recycled row keeps the visibility from its
        // last use. For a group of 3 children, position 2 is the last, so its divider line is
        // hidden and the group divide layout shown.
        if(childPosition == ((FeedbackGroupItem)feedbackGroups.get(groupPosition)).getChildItemList().size()-1){
            childViewHolder.getChildDividerLine().setVisibility(View.GONE);
            childViewHolder.getGroupDivideLayout().setVisibility(View.VISIBLE);
        }else{
            childViewHolder.getChildDividerLine().setVisibility(View.VISIBLE);
            childViewHolder.getGroupDivideLayout().setVisibility(View.GONE);
        }
        childViewHolder.getTitleText().setText(((FeedbackTypeBaseItem)((FeedbackGroupItem)feedbackGroups.get(groupPosition)).getChildItemList().get(childPosition)).getIssuesTitle());
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return ((FeedbackGroupItem)feedbackGroups.get(groupPosition)).getChildItemList().size();
    }

    public Object getGroup(int groupPosition) {
        return feedbackGroups.get(groupPosition);
    }

    public int getGroupCount() {
        return feedbackGroups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_issues_group_item, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.titleView = (TextView)convertView.findViewById(R.id.example_listview_mainitem);
            convertView.setTag(groupViewHolder);
        }else{
            groupViewHolder = (GroupViewHolder)convertView.getTag();
        }
        //if group name is equal on child name, group name shouldn't display
        if(((FeedbackGroupItem)feedbackGroups.get(groupPosition)).getGroupName() != null 
            && ((FeedbackGroupItem)feedbackGroups.get(groupPosition)).getChildItemList() != null
            && ((FeedbackGroupItem)feedbackGroups.get(groupPosition)).getChildItemList().size() > 0
            && ((FeedbackGroupItem)feedbackGroups.get(groupPosition)).getGroupName().equals(((FeedbackTypeBaseItem)((FeedbackGroupItem)feedbackGroups.get(groupPosition)).getChildItemList().get(0)).getIssuesTitle())){
            
            TZLog.d("FeedbackExpandableListViewAdapter", ((FeedbackGroupItem)feedbackGroups.get(groupPosition)).getGroupName()+" + "+((FeedbackTypeBaseItem)((FeedbackGroupItem)feedbackGroups.get(groupPosition)).getChildItemList().get(0)).getIssuesTitle());
            
            // For example, a group named "Calls" whose first child is titled "Calls" shows no
            // group title, leaving the child row to carry the name.
            groupViewHolder.titleView.setVisibility(View.GONE);
        }else{
            groupViewHolder.titleView.setVisibility(View.VISIBLE);
            groupViewHolder.titleView.setText(((FeedbackGroupItem)feedbackGroups.get(groupPosition)).getGroupName());
        }       
        return convertView;
    }

    public boolean hasStableIds() {
        // False because ids are plain positions, not tied to the items.
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Caches the three child row views so findViewById runs only when a row is first inflated.
     */
    public static class ChildViewHolder{
        
        public TextView titleText = null;
        
        public View childDividerLine = null;
        
        public View groupDivideLayout = null;
        
        public TextView getTitleText() {
            return titleText;
        }

        public View getChildDividerLine() {
            return childDividerLine;
        }

        public View getGroupDivideLayout() {
            return groupDivideLayout;
        }

        public void setTitleText(TextView titleText) {
            this.titleText = titleText;
        }

        public void setChildDividerLine(View childDividerLine) {
            this.childDividerLine = childDividerLine;
        }

        public void setGroupDivideLayout(View groupDivideLayout) {
            this.groupDivideLayout = groupDivideLayout;
        }
    }
    
    /**
     * Caches the group row's title view for reuse on recycled rows.
     */
    public static class GroupViewHolder{
        public TextView titleView = null;
    }

}
