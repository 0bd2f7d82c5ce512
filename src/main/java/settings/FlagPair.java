/*
 * Holds two independent boolean flags that are set at construction, with a getter for each.
 */
package settings;

public class FlagPair {

	public boolean primary;
	public boolean secondary;

	public FlagPair(boolean primary, boolean secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

	public boolean getSecondary() {
		return secondary;
	}

	public boolean getPrimary() {
		return primary;
	}
	
}
