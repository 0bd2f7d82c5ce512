package me.syvovik.app.im.datatype;

/**
 * The reply to a DTCommonRestCallCmd: the raw JSON text, handed to the decoder chosen by the tag.
 */
public class DTCommonRestCallResponse extends DTRestCallBase {
	public String responseData;

	@Override
	public String toString() {
		return super.toString() + " responseData=" + responseData;
	}
}
