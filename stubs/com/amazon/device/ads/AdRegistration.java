// Stand-in for the Amazon Mobile Ads SDK's AdRegistration (com.amazon.device.ads, not served): the key is dropped.
package com.amazon.device.ads;

public class AdRegistration {
	public static void setAppKey(String appKey) {
	}
}
