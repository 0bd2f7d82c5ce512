package me.syvovik.app.im.datatype;

public class DTDeactivResponse extends DTRestCallBase {
	public int deactive_flag;
	public int restDeviceCount;

	@Override
	public String toString() {
		return super.toString() + " deactive_flag=" + deactive_flag + " restDeviceCount=" + restDeviceCount;
	}
}
