/*
 * View contract that receives a FeedbackIssuesAdapter for an expandable list and supplies a
 * Context.
 */
package app.linkpreview.view;

import android.content.Context;

import app.feedback2.FeedbackIssuesAdapter;
import mvp.BaseView;

public interface ExpandableDataView extends BaseView {

    void setExpanbleListData(FeedbackIssuesAdapter feedbackIssuesAdapter);

    Context  getViewContext();


}
