/*
 * Shows feedback issue categories in an ExpandableListView, driven by IssuesChosePresenter.
 * onCreate inflates the layout and binds the views, then creates the presenter with this activity
 * and calls start. The adapter arrives through setExpanbleListData, which opens every group and
 * sends child taps to the presenter's updateProgress. The presenter is kept as a ProgressView and
 * can be swapped through setPresenter. The back button logs a tracker event and then finishes.
 */
package me.core.app.im.mvp.modules.more.feedback.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.Objects;

import app.stats.GaTracker;

import app.feedback2.FeedbackIssuesAdapter;

import app.linkpreview.view.ExpandableDataView;
import app.linkpreview.view.ProgressView;

import feedback2.IssuesChosePresenter;

import me.core.app.im.activity.DTActivity;
import me.elrania.app.im.core.R;

public class FeedBackChoseIssueTypeActivity extends DTActivity implements View.OnClickListener, ExpandableDataView {
    public static final String TAG = FeedBackChoseIssueTypeActivity.class.getSimpleName();
    private ExpandableListView expandableListView = null;
    private View backButton = null;
    private ProgressView issuesChosePresenter = null;

    private void initView() {
        expandableListView = (ExpandableListView) findViewById(R.id.more_feedback_issuetype_listview);
        backButton = findViewById(R.id.feedback_issuestypechose_back);
        backButton.setOnClickListener(this);
    }

    /**
     * Static accessor used by the anonymous child-click listener to reach the current presenter.
     * It reads the field on each call, so a presenter set later through setPresenter is picked up.
     */
    public static ProgressView getIssuesChosePresenter(FeedBackChoseIssueTypeActivity activity) {
        return activity.issuesChosePresenter;
    }

    public static void launch(Context context) {
        // A null context throws NullPointerException here, before any Intent is built.
        Context contextnull = (Context) Objects.requireNonNull(context);
        Intent intent = new Intent(contextnull, FeedBackChoseIssueTypeActivity.class);
        contextnull.startActivity(intent);
    }

    public void finishActivity() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_issuestypechose_back) {
            // Logged under this class's simple name with the action ClickAction, the label Back
            // and the value 0.
            GaTracker.getInstance().sendEvent(TAG, "ClickAction", "Back", 0L);
            finishActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_issuestypelist_layout);
        // initView must run before the presenter starts, because setExpanbleListData writes into
        // expandableListView.
        initView();
        issuesChosePresenter = new IssuesChosePresenter(this);
        issuesChosePresenter.start();
    }

    @Override
    public void setExpanbleListData(FeedbackIssuesAdapter adapter) {
        expandableListView.setAdapter(adapter);

        // Right after setAdapter no group is open, so getCount is the number of groups. It is read
        // once before the loop because each expandGroup adds that group's children to the visible
        // count.
        final int count = expandableListView.getCount();
        for (int i = 0; i < count; i++) {
            expandableListView.expandGroup(i);
        }

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                getIssuesChosePresenter(FeedBackChoseIssueTypeActivity.this).updateProgress(groupPosition, childPosition);
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs after the presenter is told the group and child index.
                return false;
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group tap, so groups stay expanded and cannot be
                // collapsed by the user.
                return true;
            }
        });
    }

    @Override
    public void setPresenter(Object presenter) {
        // The interface version takes an Object and casts it. Anything that is not a ProgressView
        // throws ClassCastException.
        setPresenter((ProgressView) presenter);
    }

    public void setPresenter(ProgressView presenter) {
        this.issuesChosePresenter = presenter;
    }

    @Override
    public Context getViewContext() {
        return this;
    }
}
