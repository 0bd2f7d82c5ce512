package me.syvovik.app.im.datatype;

public class DTPrepareLocalCallInfoResponse extends DTRestCallBase {
	public boolean isBindingPhoneNumber;
	public long numberId;
	public String phoneNumber;

	@Override
	public String toString() {
		return super.toString() + " isBindingPhoneNumber=" + isBindingPhoneNumber + " numberId=" + numberId +
				" phoneNumber=" + phoneNumber;
	}
}
