/*
 * Shows a prefilled invite message that carries the user's own id and an invite URL chosen by the
 * invite type. The type and a bonus flag arrive as extras, which startActivity sets. A receiver
 * registered in onCreate and removed in onDestroy listens for FACEBOOK_ALREADY_BIND; for the
 * Facebook type, it refreshes the edit controls and shows the already-bound dialog. Tapping the
 * edit layout reopens InviteActivity with the same type and bonus flag and closes this screen.
 * Every resume opens the keyboard after a 500 ms delay.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.CustomProgressDialog;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

public class InviteLeaveMessageActivity extends DTActivity implements View.OnClickListener{
	private EditText mEditTex;
	private LinearLayout mBackLayout;
	private LinearLayout mEditLayout;
	private Button mEditButton;
	private Button mOKButton;
	
	private CustomProgressDialog mLoadingProgress;
	private InviteActivity.Type m_type;
	private boolean m_isNeedBonus;
	
	private final String tag = "InviteLeaveMessageActivity";
	private final static String TYPE_STRING = "type";
	private final static String BONUS_STRING = "bonus";
	private Handler mHandler = new Handler();
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter holds only FACEBOOK_ALREADY_BIND, so each broadcast this receiver gets
			// passes the action check below. For the Facebook type, the edit layout is refreshed
			// first and then the dialog is shown.
			if (getType(InviteLeaveMessageActivity.this) == InviteActivity.Type.FACEBOOK) {
				refreshEditLayoutOf(InviteLeaveMessageActivity.this);
				if (intent.getAction().equals(BroadcastAction.FACEBOOK_ALREADY_BIND)) {
					DialogUtil.showFacebookAlreadyBindedDialog(InviteLeaveMessageActivity.this);
				}
			}
		}
	};
	
	/**
	 * Static accessors the receiver uses to read the type and refresh the edit controls of this
	 * instance.
	 */
	public static InviteActivity.Type getType(InviteLeaveMessageActivity activity) {
		return activity.m_type;
	}
	
	public static void refreshEditLayoutOf(InviteLeaveMessageActivity activity) {
		activity.refreshEditLayoutState();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_leave_message);
		GaTracker.getInstance().trackScreen("InviteLeaveMessageActivity");
		Intent intent = getIntent();
		m_type = (InviteActivity.Type) intent.getSerializableExtra(InviteLeaveMessageActivity.TYPE_STRING);
		// Requires the bonus extra, which startActivity always puts, because unboxing the cast
		// result fails when the extra is missing.
		m_isNeedBonus = (Boolean) intent.getSerializableExtra(InviteLeaveMessageActivity.BONUS_STRING);
		TZLog.i(tag, "invite type:"+m_type+" isBonus="+m_isNeedBonus);
		
		registerReceiver(mReceiver, new IntentFilter(BroadcastAction.FACEBOOK_ALREADY_BIND));

		
		mEditTex = (EditText) findViewById(R.id.editText_content);
		// The message embeds the signed-in user's id and the invite URL for m_type.
		mEditTex.setText(getString(R.string.invite_facebook_message, DtAppInfo.getInstance().getElraniaId() , InviteUtil.getInviteUrlByType(m_type)));
		mBackLayout = (LinearLayout) findViewById(R.id.ll_top_invite_cancel);
		mEditLayout = (LinearLayout) findViewById(R.id.invite_edit_layout);
		mEditButton = (Button) findViewById(R.id.invite_edit_btn);
		mOKButton = (Button) findViewById(R.id.invite_leave_ok);

		mBackLayout.setOnClickListener(this);
		mEditLayout.setOnClickListener(this);
		mOKButton.setOnClickListener(this);
		
		mLoadingProgress = new CustomProgressDialog(this);        
        mLoadingProgress.setMessage(getString(R.string.facebook_loading_xmpp));
        mLoadingProgress.setCancelable(true);
        mLoadingProgress.setCanceledOnTouchOutside(true);

        // Must follow setOnClickListener on mEditLayout, because setting a click listener makes a
        // view clickable again. Run earlier, it would be undone.
        refreshEditLayoutState();
	}
	
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		if (viewId == R.id.invite_edit_layout) {
			InviteActivity.start(this, m_type, m_isNeedBonus);
			finish();
		} else if (viewId == R.id.ll_top_invite_cancel) {
			finish();
		} else if (viewId == R.id.invite_leave_ok) {
			finish();
		} 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		showInputMethod();
	}
	
	/**
	 * Makes the edit layout non-clickable and greys out its button, so the edit branch in onClick
	 * is not reached through a tap. The null checks keep the receiver's call from failing if the
	 * views are not set.
	 */
	private void refreshEditLayoutState() {
		if (mEditLayout != null) {
			mEditLayout.setClickable(false);
		}
		if (mEditButton!= null) {
			mEditButton.setTextColor(getResources().getColor(R.color.btn_top_blue_gray_text_color));
		}
	}
	
	private void showInputMethod() {
		// The 500 ms delay is posted on a Handler created with the activity, so the keyboard
		// request runs on the main thread after the screen is up.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				ToolsForAll.ShowInputMethod(InviteLeaveMessageActivity.this);
			}
		}, 500);
	}
	
	@Override
	public void onDestroy() {
		// The receiver is removed before super.onDestroy. The progress dialog is then dismissed
		// and the reference cleared.
		unregisterReceiver(mReceiver);
		super.onDestroy();
		if (mLoadingProgress != null) {
			mLoadingProgress.dismiss();
			mLoadingProgress = null;
		}
	}
	
	/**
	 * The bonus flag is true only when the caller is an InviteCreidtActivity; onCreate depends on
	 * this extra always being present.
	 */
	public static void startActivity(Activity activity, InviteActivity.Type type) {
		Intent intent = new Intent(activity, InviteLeaveMessageActivity.class);
		intent.putExtra(InviteLeaveMessageActivity.TYPE_STRING, type);
		intent.putExtra(InviteLeaveMessageActivity.BONUS_STRING, activity.getClass().equals(InviteCreidtActivity.class));
		activity.startActivity(intent);
	}
}
