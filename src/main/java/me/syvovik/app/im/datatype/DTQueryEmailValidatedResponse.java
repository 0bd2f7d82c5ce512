package me.syvovik.app.im.datatype;

public class DTQueryEmailValidatedResponse extends DTRestCallBase {
	public String confirmCode;

	@Override
	public String toString() {
		return super.toString() + " confirmCode=" + confirmCode;
	}
}
