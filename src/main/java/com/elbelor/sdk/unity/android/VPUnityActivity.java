/*
 * Unity player activity that logs its lifecycle and forwards start, stop and back-key events to
 * the shared VPUnityBinder instance, calling the binder after each Unity superclass step has run.
 */
package com.elbelor.sdk.unity.android;

import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;
import com.elbelor.sdk.util.VPLog;

@SuppressWarnings("deprecation")
public class VPUnityActivity extends UnityPlayerActivity {
	private static final String TAG = "VPUnityActivity";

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
		// isOverridingOnBackPressed is queried only for the back key; when it is true the binder
		// handles the press and returning true keeps the Unity superclass from seeing it.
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
