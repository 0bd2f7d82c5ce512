package me.syvovik.app.im.datatype.message;

public class DTGroupUpdateFlagMessage extends DTGroupBaseMessage {
	private long mask;
	private long flag;

	public DTGroupUpdateFlagMessage() {
		super(8215);
	}

	public void setMask(long mask) { this.mask = mask; }
	public void setFlag(long flag) { this.flag = flag; }
}
