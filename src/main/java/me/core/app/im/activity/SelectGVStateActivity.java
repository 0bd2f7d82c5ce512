/*
 * Lists the names from the us_states string array with a letter sidebar and returns the one the
 * user taps. A caller launches it through start with the current acronym. initData reads that
 * extra, and initViews loads the name and acronym lists, marks and scrolls to the matching row,
 * and wires the adapter, sidebar and clicks. A tap sends back both the acronym and the name under
 * STATE_ACRONYM and STATE_NAME with RESULT_OK.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import me.core.app.im.adapter.ContactCatalogAdapter;
import me.core.app.im.view.NewContactsSideBar;
import me.elrania.app.im.core.R;
import app.stats.GaTracker;

public class SelectGVStateActivity extends DTActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private static final String screenTag = "SelectGVStateActivity";  
	
	//topbar
	private LinearLayout mTopbarBackLayout;
	
	private ListView mStateListView;
	private NewContactsSideBar mStateListSideBar = null;
	
	private ContactCatalogAdapter mGVStateAdapter;
	
	private ArrayList<String> stateNameArray = new ArrayList<String>();
	private ArrayList<String> stateAcronymArray = new ArrayList<String>();
	/**
	 * Acronym passed in by the caller; null or empty means nothing is preselected.
	 */
	private String selectState = null;
	
	private static final String SELECT_STATE = "selectState";
	
	public static final String STATE_ACRONYM = "stateAcronym";
	
	public static final String STATE_NAME = "stateName";
	
	
	/**
	 * The result reaches the caller's onActivityResult with the given requestCode; selectState may
	 * be null.
	 */
	public static void start(Activity activity,int requestCode,String selectState){
		Intent intent = new Intent();
		intent.setClass(activity, SelectGVStateActivity.class);
		intent.putExtra(SELECT_STATE, selectState);
		activity.startActivityForResult(intent, requestCode);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_select_state);
		GaTracker.getInstance().trackScreen(screenTag);
		
		// initData must run before initViews, which reads selectState. findViews must also run
		// before initViews, which uses the views it finds.
		this.initData();
		this.findViews();
		this.initViews();
	}
	
	private void findViews(){
		mTopbarBackLayout = (LinearLayout) findViewById(R.id.gv_info_state_back);
		mStateListView = (ListView) findViewById(R.id.gv_info_states_list);
		mStateListSideBar = (NewContactsSideBar) findViewById(R.id.gv_info_states_sidebar);
	}
	private void initData(){
		Intent intent = getIntent();
		if (intent != null) {
			selectState = intent.getStringExtra(SELECT_STATE);
		}
		
	}
	
	// Each entry is "name#acronym"
	private void initStateData(){
		// Splits each entry on # into two parallel lists that share indexes, so an entry "Name#AB"
		// adds Name and AB at the same position. Entries are appended, so this runs once per
		// screen, from initViews.
		String[] states = getResources().getStringArray(R.array.us_states);
		for (int i = 0; i < states.length; i++) {
			stateNameArray.add(states[i].split("#")[0]);
			stateAcronymArray.add(states[i].split("#")[1]);
		}
	}
	
	
	
	private void initViews(){
		initStateData();
		int firstVisiblePosition = -1;
		// firstVisiblePosition is a row index valid in both lists. indexOf yields -1 when the
		// acronym is not in the array, and -1 is also what the adapter receives when nothing was
		// passed.
		if (selectState == null || "".equals(selectState)) {
			mGVStateAdapter = new ContactCatalogAdapter(this,stateNameArray,firstVisiblePosition);
		}else {
			firstVisiblePosition = stateAcronymArray.indexOf(selectState);
			mGVStateAdapter = new ContactCatalogAdapter(this,stateNameArray,firstVisiblePosition);
			mStateListView.setSelection(firstVisiblePosition);
		}
		mGVStateAdapter.setSideBar(mStateListSideBar);
		mStateListView.setAdapter(mGVStateAdapter);
		mStateListView.setOnItemClickListener(this);
		mStateListView.setOnScrollListener(mGVStateAdapter);
		
		mTopbarBackLayout.setOnClickListener(this);
		mStateListSideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first row of the touched letter's section, leaving the list where
				// it is when the adapter returns -1.
				int position = getAdapter(SelectGVStateActivity.this).getPositionForSection(s.charAt(0));
				if (position != -1) {
					getStateListView(SelectGVStateActivity.this).setSelection(position);
				}
				
			}
		});
	}
	public static ListView getStateListView(SelectGVStateActivity activity){
		return activity.mStateListView;
	}
	public static ContactCatalogAdapter getAdapter(SelectGVStateActivity activity){
		return activity.mGVStateAdapter;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gv_info_state_back) {
			finish();
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Highlights the tapped row before the result is built.
		mGVStateAdapter.setSelectedPosition(position);
		mGVStateAdapter.notifyDataSetChanged();
		
		Object item = parent.getAdapter().getItem(position);
		if (!(item instanceof String)) {
			return;
		}
		String stateName = (String) item;
		// The tapped name is mapped back to its acronym through the shared index, so the two lists
		// must stay in the same order.
		int index = stateNameArray.indexOf(stateName);
		String stateCode = stateAcronymArray.get(index);
		Intent intent = new Intent();
		intent.putExtra(STATE_ACRONYM, stateCode);
		intent.putExtra(STATE_NAME, stateName);
		setResult(RESULT_OK,intent);
		finish();
	}

}
