/*
 * Wraps a KeypadCallActions so its placeDefaultCall can be passed and run as a Runnable.
 */
package me.core.app.im.layouts;

public class PostPermissionRunnable implements Runnable {
	public final KeypadCallActions obj;
	
	public PostPermissionRunnable(KeypadCallActions obj) {
		this.obj = obj;
	}
	
	@Override
	public void run() {
		obj.placeDefaultCall();
	}
}
