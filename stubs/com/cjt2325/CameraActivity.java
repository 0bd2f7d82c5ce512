// Stands in for com.cjt2325.CameraActivity (cjt2325 camera): no camera is available here, so it records nothing and returns RESULT_CANCELED.
package com.cjt2325;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
