/*
 * Shows one list of groups, sorted by name and merged from two sources: the contact data manager's
 * groups and the group service's contact-list groups. The list is rebuilt on every resume and
 * whenever one of two broadcasts arrives. The receiver is registered in onCreate and unregistered
 * in onDestroy, so broadcast refreshes happen only while the activity exists. The adapter starts
 * empty and gets its first data from onResume.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.group.GroupServiceManager;

import app.stats.GaTracker;

import comparators.GroupNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.core.app.im.adapter.GroupListAdapter;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.util.BroadcastAction;
import me.elrania.app.im.core.R;

public class GroupActivity extends DTActivity implements View.OnClickListener{
	private static final String screenTag = "GroupActivity";
	private ListView mGroupLv;
	private GroupListAdapter mContactGroupsAdapter;
	
	/**
	 * Static helper the receiver calls to reach the private refresh method of the enclosing
	 * activity.
	 */
	public static void refreshFromBroadcast(GroupActivity activity) {
		activity.refreshGroupAdapterData();
	}
	/**
	 * Reacts only to the two actions added to the filter in onCreate, and either one triggers a
	 * full rebuild of the list.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(BroadcastAction.REFRESH_GROUPLIST_HEADIMG) || intent.getAction().equals(BroadcastAction.GROUP_REFRESH_COMPLETE)) {
				refreshFromBroadcast(GroupActivity.this);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		GaTracker.getInstance().trackScreen(screenTag);
		mGroupLv = (ListView)findViewById(R.id.activity_group_lv);
		// Starts with an empty list; onResume runs after onCreate and supplies the first real
		// data.
		mContactGroupsAdapter = new GroupListAdapter(this ,new ArrayList<GroupModel>());
		mGroupLv.setAdapter(mContactGroupsAdapter);
		findViewById(R.id.activity_group_back).setOnClickListener(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastAction.REFRESH_GROUPLIST_HEADIMG);
		intentFilter.addAction(BroadcastAction.GROUP_REFRESH_COMPLETE);
		registerReceiver(mReceiver, intentFilter);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshGroupAdapterData();
	}
	
	/**
	 * Builds a fresh list on each call, so repeated refreshes replace the adapter contents instead
	 * of growing them. A group returned by both sources is not merged and appears twice.
	 */
	private void refreshGroupAdapterData(){
		ArrayList<GroupModel> groups = new ArrayList<>();
		groups.addAll(ContactDataManager.getInstance().getGroups());
		List<? extends GroupModel> contactListGroups = GroupServiceManager.getInstance().getGroupListInContactList();
		groups.addAll(contactListGroups);
		Collections.sort(groups, new GroupNameComparator());
		// Without notifyDataSetChanged the ListView would keep drawing the old rows.
		mContactGroupsAdapter.setGroups(groups);
		mContactGroupsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_group_back) {
			finish();
		}
	}
}
