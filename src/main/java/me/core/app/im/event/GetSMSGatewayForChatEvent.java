package me.core.app.im.event;

import java.util.ArrayList;

/**
 * The target numbers whose SMS gateway takes messages from the private number.
 */
public class GetSMSGatewayForChatEvent {
	public String privatePhoneNumber;
	public ArrayList<String> targetPhoneNumberList;
	public boolean bContainsNumberUserNotInputCountryCode;
}
