/*
 * Hosts a UnityPlayer as the activity's whole content view and relays lifecycle, input and system
 * callbacks to it and to MainActivityEventDispatcher. Before super.onCreate, it also hands the
 * activity to MainActivity.Start and SavesRestoringPortable.DoSmth. Callbacks routed to the
 * dispatcher call it before the framework, and the player, where it takes part, runs after the
 * framework; onDestroy reverses this by quitting the player first. Touch, generic motion and key
 * events all go to the player, and its result is returned as whether the event was handled. New
 * intents are also passed on to Firebase's MessageForwardingService.
 */
package com.jalneto.hmrb.g;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.firebase.messaging.MessageForwardingService;
import com.jalneto.MainActivityEventDispatcher;
import com.savegame.SavesRestoringPortable;
import com.unity3d.player.UnityPlayer;

import uk.lgl.MainActivity;

public class UnityPlayerActivity extends Activity {
	/**
	 * Created in onCreate and then used by every other callback without a null check, so those
	 * callbacks rely on onCreate having run first.
	 */
	protected UnityPlayer mUnityPlayer;

	public UnityPlayerActivity() {
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE goes straight to the player. Other keys take the normal dispatch, which
		// ends in onKeyDown/onKeyUp below and reaches the player there.
		return event.getAction() == KeyEvent.ACTION_MULTIPLE ? mUnityPlayer.injectEvent(event) : super.dispatchKeyEvent(event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MainActivityEventDispatcher.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		MainActivityEventDispatcher.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		// These two calls receive the activity before super.onCreate runs and before the player or
		// its view exists.
		MainActivity.Start(this);
		SavesRestoringPortable.DoSmth(this);
		super.onCreate(savedInstanceState);
		// Sets an opaque 32-bit surface format before the player view is attached.
		getWindow().setFormat(PixelFormat.RGBX_8888);
		MainActivityEventDispatcher.onCreate(this);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// Focus on the player view lets key events reach it through the normal dispatch path.
		mUnityPlayer.requestFocus();
	}

	protected void onDestroy() {
		// The player quits before the dispatcher and the framework see the destroy.
		mUnityPlayer.quit();
		MainActivityEventDispatcher.onDestroy();
		super.onDestroy();
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public void onLowMemory() {
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent calls return this one rather than the
		// launching intent.
		setIntent(intent);
		MainActivityEventDispatcher.onNewIntent(intent);
		super.onNewIntent(intent);

		try {
			// The copy carries the incoming extras and data under the RECEIVE action; any
			// exception from building or starting the service is only logged, so onNewIntent still
			// returns normally.
			Intent serviceIntent = new Intent(this, MessageForwardingService.class);
			serviceIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
			serviceIntent.putExtras(intent);
			serviceIntent.setData(intent.getData());
			startService(serviceIntent);
		} catch (Exception e) {
			Log.e("MainActivty", "onnewIntent" + e.getMessage());
		}

	}

	protected void onPause() {
		MainActivityEventDispatcher.onPause();
		super.onPause();
		mUnityPlayer.pause();
	}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[]) {
		MainActivityEventDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void onRestart() {
		MainActivityEventDispatcher.onRestart();
		super.onRestart();
	}

	protected void onResume() {
		MainActivityEventDispatcher.onResume();
		super.onResume();
		mUnityPlayer.resume();
	}

	protected void onStart() {
		MainActivityEventDispatcher.onStart();
		super.onStart();
	}

	protected void onStop() {
		MainActivityEventDispatcher.onStop();
		super.onStop();
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Other trim levels only reach super.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL)
			mUnityPlayer.lowMemory();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
}
