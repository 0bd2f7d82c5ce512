package me.syvovik.app.im.datatype;

public class DTQueryHasMadeCallResponse extends DTRestCallBase {
	public boolean hasMadeCall;

	@Override
	public String toString() {
		return super.toString() + " hasMadeCall=" + hasMadeCall;
	}
}
