// Stands in for com.github.florent37.camerafragment.configuration.Configuration (camerafragment).
package com.github.florent37.camerafragment.configuration;

public class Configuration {
	/** 6 front, 7 rear. */
	public int camera = 7;
	/** 1 on, 2 off, 3 auto. */
	public int flashMode = 3;

	public static class Builder {
		private final Configuration configuration = new Configuration();

		public Builder setCamera(int camera) {
			configuration.camera = camera;
			return this;
		}

		public Builder setFlashMode(int flashMode) {
			configuration.flashMode = flashMode;
			return this;
		}

		public Configuration build() {
			return configuration;
		}
	}
}
