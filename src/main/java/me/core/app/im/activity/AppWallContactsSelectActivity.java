/*
 * Lets the user pick contacts in an AppWallContactsListView, which can be preloaded with a
 * serialized selection passed in the intent. On Next, the selection and the share text are either
 * returned as this activity's result or forwarded to AppWallSendActivity. Every activity result
 * this screen receives is relayed to the list view. An empty selection shows a one-button warning
 * dialog and the screen stays open.
 */
package me.core.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Map;

import app.dialog.CustomDialog;
import me.core.app.im.datatype.AppWallContactsModel;
import me.core.app.im.util.PhoneNumberUtils;
import me.core.app.im.view.AppWallContactsListView;
import me.elrania.app.im.core.R;

import app.stats.GaTracker;

public class AppWallContactsSelectActivity extends DTActivity implements View.OnClickListener 
{
	/**
	 * When this intent extra is true, Next returns the selection through setResult instead of
	 * opening the send screen.
	 */
	public static final String RETURN_FOR_RESULT = "return_for_result";
	public static final String SELECTED_DATA = "selected_data";  
	
	public static final int REQUEST_FOR_GROUP = 4096;
	public static final int REQUEST_FOR_CONTACTS = 4097;
	
	private String sendText; 
	
	private LinearLayout close; 
	private LinearLayout next; 
	private AppWallContactsListView listView;
		
	/**
	 * Assigned the list view only after loadData runs. Until then, onActivityResult drops any
	 * results it receives.
	 */
	private ActivityResultListener listener; 
	
	private boolean bReturnForResult = false; 
	
	private final static String screenTag = "AppWallContactsSelectActivity"; 
	
	public static interface ActivityResultListener 
	{
        public void onActivityResult(int requestCode, int resultCode,
                Intent data); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.app_wall_contacts_select_layout); 
		GaTracker.getInstance().onScreenName(screenTag); 
		
		listView = (AppWallContactsListView) this.findViewById(R.id.app_wall_contacts_select_list); 
		close = (LinearLayout) this.findViewById(R.id.app_wall_contacts_select_close); 
		next = (LinearLayout) this.findViewById(R.id.app_wall_contacts_select_next);
		close.setOnClickListener(this);
		next.setOnClickListener(this);
		
		// Intent data is read before loadData, so any preselected list reaches the view before it
		// loads.
		getIntentData(); 
		listView.loadData();
		this.listener = listView; 
		
		String params = null;
		GaTracker.getInstance().sendRoutedEvent("app_wall", "app_wall_select_contacts", params, 0L);
	}
	
	private void getIntentData()
	{
		ArrayList<AppWallContactsModel> list = (ArrayList<AppWallContactsModel>) this.getIntent().getSerializableExtra(SELECTED_DATA); 
		if (list != null)
		{
			listView.setImprotSelectedList(list);
		}
		this.bReturnForResult = this.getIntent().getBooleanExtra(RETURN_FOR_RESULT, false); 
		sendText = this.getIntent().getStringExtra("send_text");
		if (sendText.lastIndexOf("http://") != -1 && sendText.lastIndexOf(" http://") == -1)
		{
			sendText = sendText.replace("http://", " http://"); 
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.listener != null)
		{
			this.listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
	    if (v.getId() == R.id.app_wall_contacts_select_close) {
		finish(); 
	    } else if (v.getId() == R.id.app_wall_contacts_select_next) {
		//if not null (or empty) and contain symbol or digical, add as a contact 
		String lastInputSting = listView.getLastInputText();
        // Leftover input text in the list view is added as a contact when its trimmed form looks
        // like a phone number. This happens before the selection is read, so the added contact
        // counts toward it.
        if (lastInputSting != null && !lastInputSting.isEmpty() && PhoneNumberUtils.isStringLikePhone(lastInputSting.trim())) {
            listView.handleTheInputContent(lastInputSting);
        }

		// Both branches send the selection and the share text under the same keys, SELECTED_DATA
		// and "send_text". Both finish only when the selection is non-empty.
		if (bReturnForResult) {
			ArrayList<AppWallContactsModel> selectedList = listView.getSelectList();
			if (selectedList != null && selectedList.size() > 0) {
				Intent ret = new Intent();
				ret.putExtra(SELECTED_DATA, selectedList);
                ret.putExtra("send_text", sendText);

				setResult(RESULT_OK, ret);
				finish();
			}
			else
			{
				this.showNoSelectorDialog(); 
			}
		} else {
			Intent intent = new Intent(this, AppWallSendActivity.class);
			ArrayList<AppWallContactsModel> selectedList = listView.getSelectList();
			if (selectedList != null && selectedList.size() > 0) {
				intent.putExtra(SELECTED_DATA, selectedList);
                intent.putExtra("send_text", sendText);

				startActivity(intent);
				finish();
			}
			else
			{
				this.showNoSelectorDialog(); 
			}
		}

	    }
	}
	
	private void showNoSelectorDialog()
	{
		CustomDialog.createOneButtonDialog(
				AppWallContactsSelectActivity.this,
				getString(R.string.warning),
				getString(R.string.app_wall_no_selector),
				null,
				getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
}
