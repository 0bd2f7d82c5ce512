package me.syvovik.app.im.datatype;

public class DTGetAppFeatureListResponse extends DTRestCallBase {
	public int featureListVersionCode;

	@Override
	public String toString() {
		return super.toString() + " featureListVersionCode=" + featureListVersionCode;
	}
}
