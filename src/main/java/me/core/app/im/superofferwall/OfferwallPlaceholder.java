/*
 * Abstract class with no members; it defines no behavior and cannot be instantiated.
 */
package me.core.app.im.superofferwall;

public abstract class OfferwallPlaceholder {

	
	
}
