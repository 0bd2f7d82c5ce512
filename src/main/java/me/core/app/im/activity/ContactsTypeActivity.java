/*
 * Shows a single-choice list of contact field labels and returns the chosen one to the caller. The
 * Type enum passed under TYPE_STRING selects which GlobalForContactType array fills the list.
 * INDEX_STRING, when present, marks the current choice with a hook. A tap moves the hook and posts
 * a delayed message. The message's handler returns both the position and that entry's resource id
 * under INDEX_STRING and TYPE_STRING, then closes the screen.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stats.GaTracker;
import me.core.app.im.util.GlobalForContactType;
import me.elrania.app.im.core.R;

public class ContactsTypeActivity extends DTActivity implements View.OnClickListener {
	public enum Type {
		DEFAULT,
		EMAIL,
		PHONE,
		HOMEPAGE,
		EVENT,
		RELATIUON,
		SERVICE
	}
	
	public static final String TYPE_STRING = "Type";
	public static final String INDEX_STRING = "Index";
	
	private static final String screenTag = "ContactsTypeActivity";
	private final int FINISH_CHOOSE_TYPE = 1;
	private LinearLayout mBackLayout;
	private LinearLayout mTypeLayout;
	
	private Type mType;
	private int mIndex;
	
	/**
	 * String resource ids of the labels, in display order, so a child's index in mTypeLayout is
	 * also its index here.
	 */
	private int[] mItems;
	
	/**
	 * Delivers the result after the delay, so the moved hook is visible before the screen closes.
	 * arg1 carries the tapped row index.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(FINISH_CHOOSE_TYPE == msg.what){
				Intent intent = new Intent();
				intent.putExtra(INDEX_STRING, msg.arg1);
				intent.putExtra(TYPE_STRING, mItems[msg.arg1]);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_type);
		GaTracker.getInstance().trackScreen(screenTag);	
		findView();
		setListener();
		initView();
	}
	
	private void findView(){
		mBackLayout = (LinearLayout) this.findViewById(R.id.contacts_type_cancle);
		mTypeLayout = (LinearLayout) this.findViewById(R.id.contacts_type_type_layout);
	}
	
	private void setListener(){
		mBackLayout.setOnClickListener(this);
		
	}
	
	private void initView(){
		Intent intent = this.getIntent();
		mType = (Type)(intent.getSerializableExtra(TYPE_STRING));
		// -1 means no current selection, and then no row starts with the hook shown.
		mIndex = intent.getIntExtra(INDEX_STRING, -1);
		
		switch (mType) {
		case DEFAULT:
			mItems = GlobalForContactType.DefaultContactsTypes;
			break;
		case EMAIL:
			mItems = GlobalForContactType.EmailTypes;
			break;
		case PHONE:
			mItems = GlobalForContactType.PhoneTypes;
			break;
		case HOMEPAGE:
			mItems = GlobalForContactType.HomepageTypes;
			break;
		case EVENT:
			mItems = GlobalForContactType.EventTypes;
			break;
		case RELATIUON:
			mItems = GlobalForContactType.RelationTypes;
			break;
		case SERVICE:
			mItems = GlobalForContactType.ProtocolTypes;
			break;

		default:
			break;
		}
		
		// Each array entry becomes one row, in order, keeping row position equal to array index.
		int len = mItems.length;
		for (int i = 0; i < len; i++) {
			addItem(mItems[i]);
		}
		
		if(mIndex != -1){
			try {
				// Any failure while marking the preselected row is reported through AssertUtil,
				// and the list remains usable.
				View view = mTypeLayout.getChildAt(mIndex);
				ImageView hook = (ImageView)(view.findViewById(R.id.contacts_type_item_hook));
				hook.setVisibility(View.VISIBLE);
			} catch (Throwable e) {
				me.syvovik.app.im.util.AssertUtil.assertTrue("exception occured e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
			}
			
		}
	}
	
	private void addItem(int textResID){
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View item = inflater.inflate(R.layout.contacts_type_item, null);
		final  RelativeLayout bg = (RelativeLayout) item.findViewById(R.id.contacts_type_item_bg);
		final TextView type = (TextView) item.findViewById(R.id.contacts_type_item_type);
		final ImageView hook = (ImageView) item.findViewById(R.id.contacts_type_item_hook);
		type.setText(textResID);
		mTypeLayout.addView(item);
		
		bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel is disabled once a choice is made, so the pending result cannot be
				// replaced by RESULT_CANCELED during the delay.
				mBackLayout.setClickable(false);
				if (mIndex != -1 && mTypeLayout.getChildAt(mIndex) != null){
					View view = mTypeLayout.getChildAt(mIndex);
					ImageView hook = (ImageView)(view.findViewById(R.id.contacts_type_item_hook));
					hook.setVisibility(View.GONE);
				}
				hook.setVisibility(View.VISIBLE);
				Message msg = new Message();
				msg.what = FINISH_CHOOSE_TYPE;
				// The row's position is read at tap time from its place in the container, not
				// captured when it was built.
				msg.arg1 = mTypeLayout.indexOfChild(item);
				mIndex = msg.arg1;
				// Dropping any pending message means quick repeated taps deliver only the last
				// choice. For example, tapping row 1 and then row 3 within 500 ms returns index 3.
				mHandler.removeMessages(FINISH_CHOOSE_TYPE);
				mHandler.sendMessageDelayed(msg, 500);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		if (vid == R.id.contacts_type_cancle) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}	

}
