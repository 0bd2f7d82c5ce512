/*
 * Activity that records its screen name with GaTracker when created and writes log lines at some
 * lifecycle steps. Every other lifecycle and state-saving call is passed straight to DTActivity.
 */
package me.core.app.im.activity;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import app.stats.GaTracker;
import me.syvovik.app.im.log.TZLog;

public class BaiduMapActivity extends DTActivity implements View.OnTouchListener {
    public static final String TAG = "Baidu";
    public static final int DIRECTION_TEXT = 1;
    public static final int POSITION_TEXT = 2;
    private Resources res;

    private static ProgressDialog mProgressDialog;
    private static ProgressBar progressDialog;

    private Bitmap posBitmap;

    /**
     * Starts at DIRECTION_TEXT, one of the two text modes declared above.
     */
    private int btnStatus = DIRECTION_TEXT;
    boolean first = true;

    public static int IsDirectionForMe = 1;
    public static int IsDirectionForOther = 2;
    boolean isOther = false;

    private static final String screenTag = "BaiduMapActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TZLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        GaTracker.getInstance().trackScreen(screenTag);

        // Called after super.onCreate, so the base activity is fully set up before any listener
        // work.
        setListener();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void setListener() {
    }

    /**
     * Returning false leaves each touch event unconsumed, so the view still handles it normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        TZLog.i(TAG, "onPause");

        super.onResume();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

}
