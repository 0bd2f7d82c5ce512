/*
 * Two public, non-final web notification type codes, 100 and 101.
 */
package app.elrivo;

public abstract class WebNotificationTypes {
	
	public static int TYPE_DIALOG = 100;
	public static int TYPE_NOTIFICATION = 101;
	
	
}
