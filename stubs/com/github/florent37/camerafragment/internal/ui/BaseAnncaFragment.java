// Stands in for com.github.florent37.camerafragment.internal.ui.BaseAnncaFragment (camerafragment): no camera is available here, so it shows an empty preview and takes no photo.
package com.github.florent37.camerafragment.internal.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.github.florent37.camerafragment.CameraFragmentApi;
import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;

public class BaseAnncaFragment extends Fragment implements CameraFragmentApi {
	protected Configuration configuration;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout preview = new FrameLayout(inflater.getContext());
		preview.setBackgroundColor(Color.BLACK);
		return preview;
	}

	/** Sets the result listener; no photo is ever taken here, so it is never called. */
	public void setResultListener(CameraFragmentResultListener listener) {
	}

	/** Without a camera no photo is taken, so neither listener hears of one. */
	@Override
	public void takePhoto(CameraFragmentResultListener callback, String directoryPath, String fileName) {
	}
}
