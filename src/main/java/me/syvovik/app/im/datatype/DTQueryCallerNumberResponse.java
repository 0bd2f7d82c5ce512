package me.syvovik.app.im.datatype;

public class DTQueryCallerNumberResponse extends DTRestCallBase {
	public boolean isBindingCallerNumber;
	public String callerNumber;

	@Override
	public String toString() {
		return super.toString() + " isBindingCallerNumber=" + isBindingCallerNumber + " callerNumber=" + callerNumber;
	}
}
