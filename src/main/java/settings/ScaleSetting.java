/*
 * Holds an enabled flag, a scale and a threshold. The one-argument constructor leaves scale and
 * threshold at 0.0.
 */
package settings;

public class ScaleSetting {

	public boolean enabled;
	public double scale;
	public double threshold;

	public ScaleSetting(boolean enabled, double scale, double threshold) {
		this.enabled = enabled;
        this.scale = scale;
        this.threshold = threshold;
    }

	public double getThreshold() {
		return threshold;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public ScaleSetting(boolean enabled) {
		this.enabled = enabled;
	}
}
