/*
 * Same hooks as VPUnityActivity on a Unity player activity: lifecycle logging, start and stop
 * forwarded to the shared VPUnityBinder after the superclass step, and back presses handed to the
 * binder when it claims them.
 */
package com.elbelor.sdk.unity.android;

import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;
import com.elbelor.sdk.util.VPLog;

@SuppressWarnings("deprecation")
public class VPUnityPlayerActivity extends UnityPlayerActivity {
	private static final String TAG = "VPUnityPlayerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VPLog.d(TAG, "onCreate from VPUnityActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VPLog.d(TAG, "onDestroy from VPUnityActivity");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		VPLog.d(TAG, "onKeyDown from VPUnityActivity");
		// The short-circuit keeps the binder out of every other key; a claimed back press returns
		// true so Unity's default handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK && VPUnityBinder.gInstance.isOverridingOnBackPressed(this)) {
			VPLog.d(TAG, "endingInterstitial Enabled. Calling VPUnityBinder.gInstance.onBackPressed(this);");
			VPUnityBinder.gInstance.onBackPressed(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		VPLog.cp(TAG,"onStart from VPUnityActivity");
		
		VPUnityBinder.gInstance.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		VPLog.cp(TAG,"onStop from VPUnityActivity");
		VPUnityBinder.gInstance.onStop();
	}
}
