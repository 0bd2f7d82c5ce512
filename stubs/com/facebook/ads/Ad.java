// Stand-in for Facebook Audience Network's Ad (com.facebook.ads, not served): no ad ever loads.
package com.facebook.ads;

public interface Ad {
	void destroy();
}
