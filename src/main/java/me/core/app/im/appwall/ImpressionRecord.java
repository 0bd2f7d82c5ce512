package me.core.app.im.appwall;

import java.util.ArrayList;

public class ImpressionRecord {
    
	/**
	 * beaconedCount counts successful beacon responses and is reset to 0 on any failure and when a batch starts.
	 */
	public ArrayList impressionUrls;
	
	public int beaconedCount;
	
	public ImpressionRecord() {
		impressionUrls = new ArrayList();
		beaconedCount = 0;
	}
	
}
