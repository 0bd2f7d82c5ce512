// Stands in for com.github.florent37.camerafragment.CameraFragment (camerafragment).
package com.github.florent37.camerafragment;

import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.internal.ui.BaseAnncaFragment;

public class CameraFragment extends BaseAnncaFragment {
	/** A new camera fragment with the given configuration. */
	public static CameraFragment newInstance(Configuration configuration) {
		CameraFragment fragment = new CameraFragment();
		fragment.configuration = configuration;
		return fragment;
	}
}
