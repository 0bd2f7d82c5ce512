package me.core.app.im.restcall;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Sends a command as a common rest call and routes the reply to the decoder of its tag.
 */
public class RestCallSender {

	public static void send(int restCallType, DTRestCallBase restCallCmd) {
		RestCallEncoder encoder = RestCallEncoderFactory.createEncoder(restCallType, restCallCmd);
		if (encoder != null) {
			TpClient.getInstance().commonRestCall(encoder.encode());
		}
	}

	public static void onCommonRestCallResponse(DTCommonRestCallResponse response) {
		BaseRestCall decoder = RestCallDecoderFactory.createDecoder(response);
		if (decoder != null) {
			decoder.decode();
			decoder.onRestCallResponse();
		}
	}
}
