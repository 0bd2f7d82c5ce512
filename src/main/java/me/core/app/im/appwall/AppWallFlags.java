/*
 * Holds a single public enabled flag with no logic of its own.
 */
package me.core.app.im.appwall;

public class AppWallFlags {
	
	public boolean enabled;
    
}
