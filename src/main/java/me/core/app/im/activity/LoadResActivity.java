/*
 * Installs MultiDex in the background while showing a simulated progress bar, then starts
 * TransferActivity. DexInstallTask performs the install; through installFinish it records a
 * per-version flag and launches the next screen. Meanwhile ProgressThread ticks progress and posts
 * MSG_REFRESH_PROGRESS to the handler, holding at 89 until installFinished is set. The screen
 * finishes either 1.5 s after a "welcome_activity_displayed" broadcast or 25 s after the progress
 * reaches 100, and onDestroy then ends the whole process.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.multidex.MultiDex;

import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class LoadResActivity extends Activity implements Handler.Callback {
	private static final String TAG = "LoadResActivity";
	/**
	 * Created during construction on the main thread with this activity as its callback, so
	 * progress and exit messages are handled by handleMessage on the UI thread.
	 */
	private Handler mHandler = new Handler(this);
	private static final int MSG_REFRESH_PROGRESS = 1;
	private static final int MSG_EXIT = 2;
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Written by the install task's background thread and polled by ProgressThread to release the
	 * hold at 89.
	 */
	private boolean installFinished = false;
	private BroadcastReceiver mReceiver;
	//Empty callback registered on API 33+ so back events are consumed.
    private OnBackInvokedCallback backInvokedCallback = null;

	public static Handler getHandler(LoadResActivity activity) {
		return activity.mHandler;
	}

	public class DexInstallTask extends AsyncTask {
		@Override
		public Object doInBackground(Object... params) {
			try {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);

				installFinished = false;
				MultiDex.install(LoadResActivity.this.getApplication());
				installFinish();
			} catch (Exception e) {
				TZLog.i(TAG, e.getLocalizedMessage());
				// A failed install logs the message and terminates the process outright.
				System.exit(0);
			}
			return null;
		}
	}

	public class ProgressThread extends Thread {

		public Handler handler;

		public ProgressThread(Handler handler){
			this.handler = handler;
		}

		@Override
		public void run() {
			// Each tick sleeps longer as progress rises: 150 ms below 20, 250 ms below 65, 350 ms
			// below 89, and 400 ms after that.
			int sleepTime = 100;
			int progress = 0;
			while(progress < 100) {
				try {
					if (progress < 20) {
						sleepTime = 150;
					} else if (progress < 65) {
						sleepTime = 250;
					} else if (progress < 89) {
						sleepTime = 350;
					} else {
						sleepTime = 400;
					}
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				progress++;
				// Once the install is done, progress jumps to at least 90; for example, finishing
				// at 40 makes the next tick 90. At 100 the thread schedules MSG_EXIT after 25 s
				// and stops without posting 100. Until then any value of 90 is pushed back to 89,
				// so the bar waits there, ticking every 400 ms, for as long as the install takes.
				if (installFinished) {
					if (progress < 90) {
						progress = 90;
					}

					if (progress == 100) {
						getHandler(LoadResActivity.this).sendEmptyMessageDelayed(MSG_EXIT, 20 * 1000 + 5 * 1000);
						return;
					}
				} else {
					if (progress == 90) {
						progress = 89;
					}
				}
				Message message = this.handler.obtainMessage();
				message.what = MSG_REFRESH_PROGRESS;
				message.arg1 = progress;
				this.handler.sendMessage(message);
			}
		}
	}

	private void goToSplashActivity() {
		// If TransferActivity cannot be started, the exception is logged and this screen finishes.
		Intent dialogIntent = new Intent();
		dialogIntent.setClass(this, TransferActivity.class);
		try {
			startActivity(dialogIntent);
		} catch (Exception e) {
			TZLog.i(TAG, e.toString());
			this.finish();
		}
	}

	/**
	 * Marks this app version code as installed in the "dexsha.version" preferences with a
	 * synchronous commit. It then starts TransferActivity and only afterwards sets
	 * installFinished.
	 */
	private void installFinish() {
		String appVersionCode = DtUtil.getAppVersionCodeWithBuildNumber();
		SharedPreferences spf = getSharedPreferences("dexsha.version", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor =  spf.edit();
		editor.putBoolean(appVersionCode, true);
		editor.commit();
		TZLog.i(TAG, "installFinish");
		goToSplashActivity();
		installFinished = true;
	}

	//This method implements registration to the OnBackInvokedCallback
    private void registerPlatformBackCallback() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            backInvokedCallback = new OnBackInvokedCallback() {
                @Override
                public void onBackInvoked() {
                    return;
                }
            };
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, backInvokedCallback);
        }
    }

    private void unregisterPlatformBackCallback() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (backInvokedCallback != null) {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backInvokedCallback);
                backInvokedCallback = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Below API 33 back presses are swallowed; on 33 and above the default handling runs.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        super.onBackPressed();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, which the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		//Added the registration of back event callback.
		registerPlatformBackCallback();
		overridePendingTransition(R.anim.null_anim, R.anim.null_anim);
		setContentView(R.layout.activity_layout_load);

		progressBar = (ProgressBar) findViewById(R.id.loaddex_progressBar);
		progressText = (TextView) findViewById(R.id.loaddex_progressBar_text);

		// The install task and the progress thread start together and coordinate only through
		// installFinished.
		new DexInstallTask().execute();
		new ProgressThread(mHandler).start();

		// A "welcome_activity_displayed" broadcast closes this screen 1.5 s later, well before the
		// 25 s fallback.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("welcome_activity_displayed".equals(action)) {
					getHandler(LoadResActivity.this).sendEmptyMessageDelayed(MSG_EXIT, 1500);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("welcome_activity_displayed");
		registerReceiver(mReceiver, filter);

	}

	@Override
	public void onDestroy() {
		unregisterPlatformBackCallback();
		super.onDestroy();

		// Pending progress and exit messages are dropped and the receiver is unregistered before
		// System.exit(0) ends the process.
		if (null != mHandler) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (null != mReceiver) {
			unregisterReceiver(mReceiver);
		}

		System.exit(0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_REFRESH_PROGRESS:
				// The bar never shows more than 99%. The label is the loading string followed by
				// the percentage.
				int progress = msg.arg1;
				if(progress >= 100)
					progress = 99;
				if(progressBar != null)
					progressBar.setProgress(progress);
				if(progressText != null)
					progressText.setText(getString(R.string.facebook_loading_xmpp) + " " + progress + "%");
				break;
			case MSG_EXIT:
				finish();
				break;
		}

		return true;
	}
}
