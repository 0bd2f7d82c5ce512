package app.linkpreview.view;

import android.content.Context;

import app.feedback2.FeedbackIssuesAdapter;
import mvp.BaseView2;

/**
 * View that shows feedback issues through the adapter it is given.
 */
public interface ExpandableDataView extends BaseView2 {

    void setExpanbleListData(FeedbackIssuesAdapter feedbackIssuesAdapter);

    Context  getViewContext();


}
