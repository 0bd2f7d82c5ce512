// Stand-in for the AppLovin SDK's AppLovinAd (com.applovin.sdk, not served).
package com.applovin.sdk;

public interface AppLovinAd {
}
