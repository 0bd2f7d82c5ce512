/*
 * Wraps Braintree client-side encryption and device-data collection behind IBraintree. initizlie
 * must run first: it stores the activity and sandbox flag and creates the DeviceCollector with
 * this object as its status listener. Collector callbacks are forwarded to whatever listener
 * setCollectListener set. The encryptor and BraintreeData are created on first use and reused
 * afterwards, and the sandbox flag chooses their environment.
 */
package me.core.app.im.plugin.braintree;

import android.app.Activity;

import com.braintreegateway.encryption.Braintree;
import com.braintreepayments.api.data.BraintreeData;
import com.braintreepayments.api.data.BraintreeEnvironment;
import com.devicecollector.DeviceCollector;

import me.core.app.im.braintree.IBraintree;
import me.core.app.im.braintree.ICollectListener;
import me.syvovik.app.im.log.TZLog;

public class BraintreeImpl implements IBraintree, DeviceCollector.StatusListener {
    public static final String TAG = "BraintreeImpl";

    public Activity mActivity;
    public boolean isSandboxMode;
    public BraintreeData mBraintreeData;
    public DeviceCollector mDC;
    public Braintree mBraintree;
    public ICollectListener mListener;

    @Override
    public void initizlie(Activity activity, String braintreeMerchantId, String collectUrl, boolean isSandbox) {
        // The activity is kept for the later lazy creation of BraintreeData in getSessionId.
        mActivity = activity;
        isSandboxMode = isSandbox;
        mDC = new DeviceCollector(activity);
        mDC.setMerchantId(braintreeMerchantId);
        mDC.setCollectorUrl(collectUrl);
        mDC.setStatusListener(this);
    }

    private BraintreeEnvironment getBrainTreeEnvironment() {
        if(isSandboxMode) {
            return BraintreeEnvironment.SANDBOX;
        }
        return BraintreeEnvironment.PRODUCTION;
    }

    @Override
    public String getEncryptString(String braintreeMerciantId, String plainText) {
        String encryptText = null;
        // A null plainText returns null without creating the encryptor.
        if (plainText != null) {
            // The encryptor is built once with the first merchant id passed, and later calls reuse
            // it whatever id they pass.
            if (mBraintree == null)
                mBraintree = new Braintree(braintreeMerciantId);
            encryptText = mBraintree.encrypt(plainText);
        }
        return encryptText;
    }

    @Override
    public String getSessionId() {
        // Needs mActivity, so initizlie must have run before the first call.
        if (mBraintreeData == null)
            mBraintreeData = new BraintreeData(mActivity, getBrainTreeEnvironment());
        String sessionId = mBraintreeData.getDeviceSessionId();
        TZLog.d(TAG, "getDeviceSessionId = " + sessionId);
        return sessionId;
    }

    @Override
    public void onCollectorError(DeviceCollector.ErrorCode errorCode, Exception e) {
        // The log is written only when an exception is present, but the listener is notified even
        // when it is null.
        if (e != null) {
            TZLog.i(TAG, "onCollectorError ErrorCode = "+errorCode+" exception e = "+e.getMessage());
        }
        if (mListener != null) {
            mListener.onCollectorError(e);
        }
    }

    @Override
    public void onCollectorStart() {
        if (mListener != null) {
            mListener.onCollectorStart();
        }
    }

    @Override
    public void onCollectorSuccess() {
        if (mListener != null) {
            mListener.onCollectorSuccess();
        }
    }

    @Override
    public void setCollectListener(ICollectListener listener) {
        mListener = listener;
    }

    @Override
    public void startCollect() {
        // Does nothing until initizlie has created the collector.
        if (mDC == null)
            return;
        // Passes the device session id from getSessionId, which may create BraintreeData, together
        // with 10000L.
        mDC.collect(getSessionId(), 10000L);
    }

    @Override
    public void stopCollect() {
        if (mDC != null)
            mDC.stopNow();
    }
}
