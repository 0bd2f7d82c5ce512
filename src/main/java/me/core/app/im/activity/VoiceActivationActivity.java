/*
 * Runs a voice-call activation screen. Pressing the call button, or opening the screen with an
 * auto_access_code of 3, asks ActivationManager for a voice code call. It also starts a one-second
 * countdown and dims the button. Three seconds later a Handler message turns the button into an
 * "enter access code" control. Leaving through that control, the back button or the back press
 * finishes the screen with a result telling the caller whether the call was requested and whether
 * the countdown ran out.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.CustomDialog;
import stats.AnalyticsTracker;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class VoiceActivationActivity extends DTActivity implements View.OnClickListener, DTTimer.TimerListener {
	public static final String tag = "VoiceActivationActivity";

	private TextView mHintText; //提示信息
	private TextView mWaitCall; //等待您拨打电话
	private RelativeLayout mCallRequest; //呼叫按钮
	private TextView mCallText;           //请求呼叫
	private TextView mWaitTime; //等待时间
	private LinearLayout voice_back;
	private Activity mActivity;
	private int operate_type;
	private int mAutoAccessCode;
	private Resources res;
    private final int SHOW_ENTER_ACCESS_CODE = 1;
	/**
	 * Starts one above 30 so the first tick shows 30, and the 31st tick reaches 0. It is never
	 * reset, so a later createCountDownTimer carries on from the current value.
	 */
	private int mCountDownTick = 30 + 1;
	private DTTimer mCountTimer;
	private boolean isClickReady = false;

    /**
     * Runs on the main thread, so it can update views directly. It must be emptied in onDestroy,
     * or the delayed message would rewire the button after the screen is gone.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == SHOW_ENTER_ACCESS_CODE) {
                mCallText.setText(getResources().getString(R.string.enter_access_code));
                mCallRequest.setClickable(true);
                mCallRequest.getBackground().setAlpha(255);

                // Replaces the listener that initCallRequest cleared, so a second tap leaves the
                // screen instead of requesting another call.
                mCallRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backToAccessPage();
                    }
                });
            }
        }
    };
    
    private void backToAccessPage() {//返回，标记一下用户的选项
		Intent data = new Intent();
           TZLog.i(tag, "mCountDownTick = " + mCountDownTick);
           data.putExtra("isClickReady", isClickReady);
		// True only when onTimer has counted all the way down to 0. Leaving at tick 12, for
		// example, reports false.
		data.putExtra("isAfterThirTy", mCountDownTick == 0 ? true : false);
		 setResult(RESULT_OK, data);
		 
		 finish();
    }
    
    private void initCallRequest(){
    	// Read later by backToAccessPage, so the caller can tell that a call was requested.
    	isClickReady= true;
    	createCountDownTimer();
    	mHintText.setVisibility(View.VISIBLE);
    	// Alpha 160 of 255 greys out the disabled button until the handler restores 255.
    	mCallRequest.getBackground().setAlpha(160);
    	mCallRequest.setClickable(false);

		Message msg = new Message();
		msg.what = SHOW_ENTER_ACCESS_CODE;
		mHandler.sendMessageDelayed(msg, 3 * 1000);

		// Clearing the listener after setClickable(false) makes sure no tap reaches onClick while
		// the request is pending. It also overrides the listener that setListener installed in
		// onCreate.
		mCallRequest.setOnClickListener(null);
		callRequest();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_activation_b);
		AnalyticsTracker.getInstance().trackScreen("VoiceActivationActivity");
		this.mActivity = this;
		this.res = getResources();
		operate_type = getIntent().getIntExtra("operateType", 0);
		mAutoAccessCode = getIntent().getIntExtra("auto_access_code", 0);
		initView();
		setListener();

		// setListener must run first, because initCallRequest then removes the call button's
		// listener.
		if (mAutoAccessCode == 3) {
			initCallRequest();
		}
		AnalyticsTracker.getInstance().sendEvent("activation_new", 
				"enter_phonenumberb_activate_ui", null, 0);



		// Routes the system back press, and through dispatchBackPressed the voice_back button,
		// into the same result-returning exit.
		registerBackPressedCallback(true, new Runnable() {
			@Override
			public void run() {
				backToAccessPage();

			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		destroyCountDownTimer();
		cannelMessage();
	}


	//定时
	@Override
	public void onTimer(DTTimer timer) {
		// Ticks that arrive after destroyCountDownTimer has cleared the field do nothing.
		if (mCountTimer != null) {
			--mCountDownTick;
			if (mCountDownTick == 0) {
				// The "why back" dialog appears at zero only when the caller passed operateType 1.
				// The timer is destroyed in either case, which also hides the wait text.
				if (operate_type == 1) {
					showActivateDialog();
				}
				
				destroyCountDownTimer();
			} else {
				setTimeText(mCountDownTick);
			}
		}
	}

	public void initView() {
		mCallRequest = (RelativeLayout)findViewById(R.id.call_request_layout);
		mCallText = (TextView)findViewById(R.id.call_text);//请求呼叫
		voice_back = (LinearLayout) findViewById(R.id.voice_back);

		mHintText = (TextView)findViewById(R.id.hint_text);
		mHintText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		mWaitTime = (TextView)findViewById(R.id.wait_time);

		mWaitCall = (TextView)findViewById(R.id.wait_call);//等待您拨打电话
		// Fills the string resource with the registered phone number in ActivationManager's
		// display format.
		String content = this.getResources().getString(R.string.retrieve_access_code_text1, 
				DtUtil.getFormatedPhoneNumber(ActivationManager.getInstance().getRegisterPhoneNumber()));
		
		mWaitCall.setText(content);//等待您拨打电话
	}

	public void setListener() {
		voice_back.setOnClickListener(this);
		mCallRequest.setOnClickListener(this);
		mHintText.setOnClickListener(this);
	}
	
	private void showActivateDialog() {
        CustomDialog.createTwoButtonDialog(mActivity, 
        		res.getString(R.string.why_back_title), 
                res.getString(R.string.sign_up_phone_number_why_back),
                null
                ,res.getString(R.string.back_button), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
        
            	dialog.dismiss();
            }
        }, res.getString(R.string.activate_now_btn), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            	dialog.dismiss();
            	if (ToolsForConnect.CheckHasNetwork(VoiceActivationActivity.this.mActivity)) {
            		ActivationManager.getInstance().registerDeviceWithDialog();
            	}
            }
        });
    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == R.id.voice_back) {

			dispatchBackPressed();
		} else if (id == R.id.call_request_layout) {
			initCallRequest();
		} else if (id == R.id.hint_text) {//发送邮件
			super.showWaitingDialog(R.string.wait);
			ActivationManager.getInstance().sendWelcomeEmail(mActivity);
		}
	}

	public void callRequest(){
		TZLog.i(tag, "voice request server call");
		AnalyticsTracker.getInstance().sendEvent("activation_new", "voice_request_send", null, 0);
        ActivationManager.getInstance().requestVoiceCode();
	}

	public void cannelMessage() {
		mHandler.removeMessages(SHOW_ENTER_ACCESS_CODE);
	}

	public void createCountDownTimer() {
		// Stops any running timer first, so repeated calls never leave two timers decrementing the
		// same counter.
		destroyCountDownTimer();
		mCountTimer = new DTTimer(1000, true, this);
		mCountTimer.start();
	}

	public void destroyCountDownTimer() {
		// The null check lets this run before initView has set mWaitTime.
		if (mWaitTime != null) {
			mWaitTime.setVisibility(View.GONE);
		}
		if (mCountTimer != null) {
			mCountTimer.stop();
			mCountTimer = null;
		}
	}

	public void setTimeText(int second) {
		String string = getResources().getString(R.string.wait_call_time, second);
		mWaitTime.setText(Html.fromHtml(string));
		mWaitTime.setVisibility(View.VISIBLE);
	}
}
