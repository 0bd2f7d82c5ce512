package me.syvovik.app.im.datatype.message;

public class DtRequestToBeFriendMessage extends DTMessage {
	private String name;
	private String sayHelloMsg;
	private boolean autoInvite;

	/**
	 * Base64 of the nickname as it arrives; replaced by the decoded text.
	 */
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getSayHelloMsg() { return sayHelloMsg; }
	public void setSayHelloMsg(String sayHelloMsg) { this.sayHelloMsg = sayHelloMsg; }
	public boolean getAutoInvite() { return autoInvite; }
}
