/*
 * Holds two version numbers; initialVersion starts at Java's default zero.
 */
package app.callhistory.db;

public abstract class VersionConstants {
	public static int initialVersion;

	public static int defaultVersion = 1;
}
