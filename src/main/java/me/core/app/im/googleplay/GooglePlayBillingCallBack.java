/*
 * Adapter over BillingCallBack that gives four callbacks empty bodies, so subclasses must still
 * implement onGetProductDetails and onDeliverSuccess and override the rest only as needed.
 */
package me.core.app.im.googleplay;

public abstract class GooglePlayBillingCallBack implements BillingCallBack {


    @Override
    public void onServiceConnected() {
        //NO-OP
    }

    @Override
    public void onPurchaseSuccess() {
    }

    @Override
    public void onPurchaseFailed(int errCode, String msg, boolean isDeliverFailed) {


    }

    @Override
    public void onDeliverFailed(int localResType, int errCode, String errMsg) {
    }
}
