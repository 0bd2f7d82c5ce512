// Stand-in for the Amazon Mobile Ads SDK's Ad (com.amazon.device.ads, not served).
package com.amazon.device.ads;

public interface Ad {
}
