/*
 * Hosts the Unity player as the whole content view of an Android activity. Each lifecycle,
 * configuration, intent, activity-result and permission callback is first sent to
 * MainActivityEventDispatcher and then to the Unity player where the player needs it. Input events
 * that no view handles go straight to the player.
 */
package com.peldevik.hitmanreborn;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.sylenix.MainActivityEventDispatcher;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
  // Setup activity layout
  @Override protected void onCreate (Bundle savedInstanceState) {
    // The title feature must be requested before any content view is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);    super.onCreate(savedInstanceState);

    // Sets a 32-bit RGBX window surface before the player view is attached.
    getWindow().setFormat(PixelFormat.RGBX_8888);

    // The dispatcher receives onCreate before the player exists.
    MainActivityEventDispatcher.onCreate(this);
    mUnityPlayer = new UnityPlayer(this);
    setContentView(mUnityPlayer);
    // Gives the player focus so that key events reach it.
    mUnityPlayer.requestFocus();
  }

  // Quit Unity
  @Override protected void onDestroy ()
  {
    // The player quits before the dispatcher and the base class tear down.
    mUnityPlayer.quit();
    MainActivityEventDispatcher.onDestroy();
    super.onDestroy();
  }

  // Pause Unity
  @Override protected void onPause()
  {
    MainActivityEventDispatcher.onPause();
    super.onPause();
    // The player pauses after the dispatcher and the base class.
    mUnityPlayer.pause();
  }

  // Resume Unity
  @Override protected void onResume()
  {
    MainActivityEventDispatcher.onResume();
    super.onResume();
    mUnityPlayer.resume();
  }

  @Override protected void onStart()
  {
    MainActivityEventDispatcher.onStart();
    super.onStart();
  }

  @Override protected void onStop()
  {
    MainActivityEventDispatcher.onStop();
    super.onStop();
  }

  @Override protected void onRestart()
  {
    MainActivityEventDispatcher.onRestart();
    super.onRestart();
  }

  // This ensures the layout will be correct.
  @Override public void onConfigurationChanged(Configuration newConfig)
  {
    MainActivityEventDispatcher.onConfigurationChanged(newConfig);
    super.onConfigurationChanged(newConfig);
    mUnityPlayer.configurationChanged(newConfig);
  }

  // Low Memory Unity
  @Override public void onLowMemory()
  {
    super.onLowMemory();
    mUnityPlayer.lowMemory();
  }

  @Override public void onTrimMemory(int level)
  {
    super.onTrimMemory(level);
    // Of all trim levels, only TRIM_MEMORY_RUNNING_CRITICAL frees memory in the player.
    switch (level) {
      case TRIM_MEMORY_RUNNING_CRITICAL:
        mUnityPlayer.lowMemory();
        break;
      default:
        break;
    }
  }

  // Pass any events not handled by (unfocused) views straight to UnityPlayer
  @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return mUnityPlayer.injectEvent(event); }
  /**
   * Each return value is the player's, so it decides whether the event counts as handled.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return mUnityPlayer.injectEvent(event); }
  @Override public boolean onTouchEvent(MotionEvent event)          { return mUnityPlayer.injectEvent(event); }
  @Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }

  @Override public boolean dispatchKeyEvent(KeyEvent event) {
    // ACTION_MULTIPLE events, such as repeated or multi-character keys, go to the player directly;
    // all others take the normal dispatch path.
    if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
      return mUnityPlayer.injectEvent(event);
    return super.dispatchKeyEvent(event);
  }

  @Override public void onWindowFocusChanged (boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    mUnityPlayer.windowFocusChanged(hasFocus);
  }

  @Override protected void onNewIntent(Intent intent){
    // Replaces the stored intent so that later getIntent calls return the newest one.
    setIntent(intent);
    MainActivityEventDispatcher.onNewIntent(intent);
    super.onNewIntent(intent);
  }
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    MainActivityEventDispatcher.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    MainActivityEventDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Created in onCreate; the methods that use it assume onCreate has already run.
   */
  protected UnityPlayer mUnityPlayer;
}
