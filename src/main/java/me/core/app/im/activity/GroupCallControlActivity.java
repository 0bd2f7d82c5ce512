/*
 * Lists the participants of one call, found by the id in the "callId" extra, and redraws that list
 * when the call reports changes. While open, it registers itself as the data change listener on
 * the call's participant callback and clears that listener in onDestroy. The Back and Done rows
 * both just close the screen.
 */
package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.stats.GaTracker;

import me.core.app.im.adapter.GroupCallControlAdapter;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.DTCall;
import me.core.app.im.call.DataChangeListener;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.util.Preconditions;

public class GroupCallControlActivity extends DTActivity implements DataChangeListener{
	/**
	 * Intent extra key holding the id that is passed to CallManager.findCallById.
	 */
	public static final String TAG_CALLID="callId"; 
	private static final String screenTag = "GroupCallControlActivity";
	
	private ListView mPlistView ;
	private GroupCallControlAdapter mGroupCallControlAdapter;
	private DTCall mCurrentCall;
	private LinearLayout mBackLayout,mDoneLayout;
	
	private void findView(){
		mPlistView=(ListView)findViewById(R.id.group_call_control_list);
		String callId = getIntent().getStringExtra(TAG_CALLID);
		DTCall currentCall = CallManager.getInstance().findCallById(callId);

		// When no call matches the id, no adapter is set, the list stays empty, and mCurrentCall
		// stays null.
		if (currentCall != null) {
			mCurrentCall = currentCall;

			// construct GroupCallControlAdapter here
			if (mCurrentCall.getParticipantCallback() != null)
				mCurrentCall.getParticipantCallback().setDataChangeListener(this);
			mGroupCallControlAdapter=new GroupCallControlAdapter(currentCall);
			mPlistView.setAdapter(mGroupCallControlAdapter);
		}
		mBackLayout=(LinearLayout)findViewById(R.id.group_call_control_back);
		mDoneLayout=(LinearLayout)findViewById(R.id.group_call_control_done);
	}
	private void initView(){
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDoneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_call_control);
		GaTracker.getInstance().trackScreen(screenTag);
		adjustResize(GroupCallControlActivity.this);
		findView();
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Preconditions.checkNotNull("mCurrentCall should not be null", mCurrentCall);
		// Clearing the listener stops the call from notifying this activity after it is destroyed.
		if (mCurrentCall != null && mCurrentCall.getParticipantCallback() != null)
			mCurrentCall.getParticipantCallback().setDataChangeListener(null);
	}

	@Override
	public void notifyDataHasChanged() {
		// Invoked through the participant callback; redraws the rows from the adapter built in
		// findView.
		this.mGroupCallControlAdapter.notifyDataSetChanged();
	}
}
