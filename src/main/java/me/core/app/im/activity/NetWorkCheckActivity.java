/*
 * A network self-check screen. onCreate tests local connectivity on the main thread, and if the
 * device is connected it shows a waiting dialog and runs three blocking checks in order on a
 * background thread: network availability, server reconnect, then re-login. The first failure
 * stops the sequence. Each outcome is posted through the application handler, where it reveals its
 * own status view, sets the title, logs and dismisses the dialog. The remaining View-taking
 * methods leave the screen, open the wireless settings, send feedback or restart the app.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.NetSelfCheckUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class NetWorkCheckActivity extends DTActivity {
    private static final String TAG = "NetWorkCheckActivity";

    public void closeActivity(View view) {
        finish();
    }

    /**
     * Opens the system wireless settings and closes this screen, so returning from settings does
     * not come back here.
     */
    public void goNetWorkSetting(View view) {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_work_check);
        final TextView statusText = (TextView) findViewById(R.id.network_check_title);
        // With no local connection the screen reports it at once, and no dialog or background
        // thread is started.
        if(!NetSelfCheckUtil.checkIfConnectedToNet()){
            findViewById(R.id.not_connect_to_the_network).setVisibility(View.VISIBLE);
            statusText.setText(R.string.not_connected_to_the_network);
            return;
        }
        showWaitingDialog(60000, R.string.wait, null);

        // The checks block, so they run off the main thread, and every view change is posted
        // through the application handler instead of being made on this thread.
        new Thread(){
            @Override
            public void run() {
                if(!NetSelfCheckUtil.checkIfNetWorkAvailable()){
                    DTApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.not_connect_to_the_network).setVisibility(View.VISIBLE);
                            statusText.setText(R.string.not_connected_to_the_network);
                            TZLog.e(TAG, "Network is not available");
                            dismissWaitingDialog();
                        }
                    });
                    return;
                }
                // Reached only when the network is available; each failing step returns so the
                // later steps never run.
                if(!NetSelfCheckUtil.reconnectServer()){
                    DTApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.no_connect_to_elrania).setVisibility(View.VISIBLE);
                            statusText.setText(R.string.not_connected_to_elrania);
                            TZLog.e(TAG, "Can not connect to server");
                            dismissWaitingDialog();
                        }
                    });
                    return;
                }

                // Re-login is tried only after the reconnect succeeded; its failure reveals a
                // different view from the reconnect failure but sets the same title text.
                if(!NetSelfCheckUtil.reLogin()){
                    DTApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.not_connected_to_elrania).setVisibility(View.VISIBLE);
                            statusText.setText(R.string.not_connected_to_elrania);
                            TZLog.e(TAG, "Can not login ");
                            dismissWaitingDialog();
                        }
                    });
                    return;
                }

                DTApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.connected_to_elrania).setVisibility(View.VISIBLE);
                        statusText.setText(R.string.connected_to_elrania);
                        TZLog.e(TAG, "connected and login to server, you can use app again now!  ");

                        dismissWaitingDialog();
                    }
                });
            }
        }.start();
    }

    /**
     * The splash class is chosen by a substring of the package name, and any other package loads
     * it by name through reflection. If that class is missing, the intent stays null and the
     * process is killed without a relaunch. NEW_TASK is needed because the launch goes through the
     * application context rather than an activity.
     */
    public void restartApp(View view){
        Intent intent = null;
        if(getPackageName().contains("elrania")){
            intent = new Intent(DTApplication.getInstance(), SplashActivity.class);
        }else{
            try {
                Class num_splash = Class.forName("me.number.app.im.activity.NumberSplashActivity");
                intent = new Intent(DTApplication.getInstance(), num_splash);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if(intent!=null){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DTApplication.getInstance().startActivity(intent);
        }
        Process.killProcess(Process.myPid()) ;
    }

    public void feedbackReport(View view){
        // Passes the second entry of the more_feedback string array and the fixed "37" code to the
        // feedback screen, then closes this screen.
        FeedbackForMoreActivity.launch(this, getApplicationContext().getResources().getStringArray(R.array.more_feedback)[1], "37");
        finish();
    }
}
