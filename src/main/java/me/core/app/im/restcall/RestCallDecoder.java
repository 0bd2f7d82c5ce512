package me.core.app.im.restcall;

/**
 * The decoders' common parent; all the work is in BaseRestCall.
 */
public abstract class RestCallDecoder extends BaseRestCall {

	public RestCallDecoder(String responseData, int commandCookie) {
		super(responseData, commandCookie);
	}
}
