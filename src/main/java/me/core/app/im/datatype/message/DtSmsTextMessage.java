/*
 * SMS text message; the constructor fixes message type 1 and conversation type 3. It adds the
 * conversation's phone number and two flags: an invite marker and whether the user woke it up.
 * toString appends the number to the parent's text.
 */
package me.core.app.im.datatype.message;

import me.syvovik.app.im.datatype.message.DTMessage;

public class DtSmsTextMessage extends DTMessage {

	private boolean mIsKazoolinkInvite = false;
	
	private String mConversationPhoneNumber;
	
	/**
	 * Bit value 0x40, which is 64.
	 */
	public static final int APP_WALL_FREE_MASK = 0x40;

	public DtSmsTextMessage() {
		setMsgType(1);
		setConversationType(3);
	}
	
	public String getConversationPhoneNumber() {
		return mConversationPhoneNumber;
	}
	
	

	public boolean isFromUserWakeUp() {
		return fromUserWakeUp;
	}

	/**
	 * Declared after its getter, but it is still a plain instance field that defaults to false.
	 */
	private boolean fromUserWakeUp = false;
	
	public boolean isKazoolinkInvite() {
		return mIsKazoolinkInvite;
	}

	public void setIsKazoolinkInvite(boolean isKazoolinkInvite) {
		mIsKazoolinkInvite = isKazoolinkInvite;
	}

	public void setConversationPhoneNumber(String mConversationPhoneNumber) {
		this.mConversationPhoneNumber = mConversationPhoneNumber;
	}

	public void setFromUserWakeUp(boolean fromUserWakeUp) {
		this.fromUserWakeUp = fromUserWakeUp;
	}

	@Override
	public String toString() {
		// Keeps the parent's description and adds the number, which shows as "null" when it is
		// unset.
		return new StringBuffer().append(super.toString())
				.append(" conversationNumber = ")
				.append(mConversationPhoneNumber).toString();
	}
	

}
