package me.core.app.im.braintree;

public interface ICollectListener {
	void onCollectorError(Exception e);

	void onCollectorStart();

	void onCollectorSuccess();
}
