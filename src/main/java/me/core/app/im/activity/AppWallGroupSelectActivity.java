/*
 * Lets the user pick contact groups for the app wall. The list view is preloaded with the
 * selection passed in under SELECTED_DATA. Next returns the list's current selection to the caller
 * under the same key with RESULT_OK, while Back finishes without setting a result.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import me.core.app.im.datatype.AppWallContactsModel;
import me.core.app.im.view.AppWallGroupListView;
import me.elrania.app.im.core.R;

import app.stats.GaTracker;

public class AppWallGroupSelectActivity extends DTActivity implements View.OnClickListener {
    private LinearLayout next;
    private LinearLayout back;
    private AppWallGroupListView listView;
    public final static String SELECTED_DATA = "selected_data";
    private static final String screenTag = "AppWallGroupSelectActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_wall_group_select_layout);
        GaTracker.getInstance().onScreenName(screenTag);

        listView = (AppWallGroupListView) findViewById(R.id.app_wall_group_select_list);
        back = (LinearLayout) findViewById(R.id.app_wall_group_select_back);
        back.setOnClickListener(this);
        next = (LinearLayout) findViewById(R.id.app_wall_group_select_next);
        next.setOnClickListener(this);

        // The incoming selection is handed to the list before loadData runs, so keep this order.
        getIntentData();
        listView.loadData();
    }

    public void getIntentData() {
        Intent intent = getIntent();
        // Unchecked cast of the serializable extra; if the caller passed none, the list receives
        // null.
        ArrayList<AppWallContactsModel> list = (ArrayList<AppWallContactsModel>) intent.getSerializableExtra(SELECTED_DATA);
        listView.setImprotSelectedList(list);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.app_wall_group_select_back) {
            finish();
        } else if (v.getId() == R.id.app_wall_group_select_next) {
            // The selection returns under the same SELECTED_DATA key it arrived with.
            ArrayList<AppWallContactsModel> selectedList = listView.getSelectList();
            Intent intent = new Intent();
            intent.putExtra(SELECTED_DATA, selectedList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
