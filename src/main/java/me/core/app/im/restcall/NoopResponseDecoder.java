/*
 * Empty decoder that parses nothing and notifies no one; DataWrapperDecoder extends it.
 */
package me.core.app.im.restcall;

import org.json.JSONObject;

public class NoopResponseDecoder extends RestCallDecoder {

	public NoopResponseDecoder(String logTag,int baseTag) {
		super(logTag,baseTag);
	}

	@Override
	public void decodeResponseData(JSONObject rspJsonObj) {

	}

	@Override
	public void onRestCallResponse() {
		
	}
}
