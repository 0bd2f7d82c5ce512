// Stands in for com.github.florent37.camerafragment.CameraFragmentApi (camerafragment).
package com.github.florent37.camerafragment;

import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;

public interface CameraFragmentApi {
	void takePhoto(CameraFragmentResultListener callback, String directoryPath, String fileName);
}
