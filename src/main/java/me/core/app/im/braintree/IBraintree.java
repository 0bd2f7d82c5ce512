package me.core.app.im.braintree;

import android.app.Activity;

public interface IBraintree {
	void initizlie(Activity activity, String merchantId, String collectUrl, boolean isSandbox);

	String getEncryptString(String merchantId, String plainText);

	String getSessionId();

	void setCollectListener(ICollectListener listener);

	void startCollect();

	void stopCollect();
}
