package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

import org.json.JSONObject;

public class DTLotteryShareResponse extends DTRestCallBase {

	/**
	 * The share reply carries nothing beyond Result, ErrCode and Reason, which the decoder reads.
	 */
	public void initWithJson(JSONObject json) {
	}
}
