/*
 * Holds one feedback question: the group it belongs to, its title, id and answer text. All four
 * fields start as empty strings, not null, and are filled through setters; toString prints every
 * field.
 */
package app.feedback;

public class FeedbackTypeBaseItem {
    /**
     * Written only through setBelongGroup. There is no getter for it, so it is read through the
     * public field or toString.
     */
    public String belongGroup;
    public String issuesTitle;
    public String issuesId;
    public String issuesAnswer;

    public FeedbackTypeBaseItem() {
        belongGroup = "";
        issuesTitle = "";
        issuesId = "";
        issuesAnswer = "";
    }


    public String getIssuesAnswer() {
        return issuesAnswer;
    }

    public String getIssuesId() {
        return issuesId;
    }

    public String getIssuesTitle() {
        return issuesTitle;
    }

    public void setBelongGroup(String belongGroup) {
        this.belongGroup = belongGroup;
    }

    public void setIssuesAnswer(String issuesAnswer) {
        this.issuesAnswer = issuesAnswer;
    }

    public void setIssuesId(String issuesId) {
        this.issuesId = issuesId;
    }

    public void setIssuesTitle(String issuesTitle) {
        this.issuesTitle = issuesTitle;
    }

    @Override
    public String toString() {
    	return "FeedBackTypeBaseItem"+"{"+
    			"belongGroup='"+this.belongGroup+"'"+
    			", issuesTitle='"+this.issuesTitle+"'"+
    			", issuesId='"+this.issuesId+"'"+
    			", issuesAnswer='"+this.issuesAnswer+"'"+
    			"}";
    }
}
