/*
 * Hosts a UnityPlayer as the activity's whole content view and relays lifecycle, input and system
 * callbacks to it and to MainActivityEventDispatcher. onCreate removes the title bar, sets the
 * window format, notifies the dispatcher, then builds and focuses the player. Callbacks routed to
 * the dispatcher call it before the framework, and the player, where it takes part, runs after the
 * framework; onDestroy reverses this by quitting the player first. Touch, generic motion and key
 * events all go to the player, whose result is returned as handled, and new intents are forwarded
 * to a Firebase messaging service.
 */
package com.jalneto.hmrb.m;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.google.firebase.messaging.MessageForwardingService;
import com.jalneto.MainActivityEventDispatcher;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity
{
    /**
     * Assigned in onCreate; every other callback dereferences it without checking, relying on
     * onCreate running first.
     */
    protected UnityPlayer mUnityPlayer;

    public UnityPlayerActivity()
    {

    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Multi-key events skip normal dispatch and go to the player directly; the rest end up in
        // onKeyDown or onKeyUp, which also inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        MainActivityEventDispatcher.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        MainActivityEventDispatcher.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // RGBX_8888 gives the player an opaque 32-bit surface.
        getWindow().setFormat(PixelFormat.RGBX_8888);

        MainActivityEventDispatcher.onCreate(this);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        // Focus on the player view so key input lands on it.
        mUnityPlayer.requestFocus();

    }

    @Override protected void onDestroy()
    {
        // Quit the player before the dispatcher and the framework see the destroy.
        mUnityPlayer.quit();

        MainActivityEventDispatcher.onDestroy();
        super.onDestroy();
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override protected void onNewIntent(Intent intent)
    {
        // Stores the new intent so getIntent returns it instead of the launching one.
        setIntent(intent);
        MainActivityEventDispatcher.onNewIntent(intent);
        super.onNewIntent(intent);

        // Forward the intent to Firebase messaging
        {
            // The service receives a copy carrying the incoming extras and data under the RECEIVE
            // action.
            Intent service = new Intent(this, MessageForwardingService.class);
            service.setAction("com.google.android.c2dm.intent.RECEIVE");
            service.putExtras(intent);
            service.setData(intent.getData());
            startService(service);
        }
    }

    @Override protected void onPause()
    {
        MainActivityEventDispatcher.onPause();
        super.onPause();
        mUnityPlayer.pause();
    }
    @Override public void onRequestPermissionsResult( int requestCode
                                                    , String permissions[]
                                                    , int grantResults[]
                                                    )
    {
        MainActivityEventDispatcher.onRequestPermissionsResult( requestCode
                                                              , permissions
                                                              , grantResults
                                                              );
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override protected void onRestart()
    {
        MainActivityEventDispatcher.onRestart();
        super.onRestart();
    }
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
    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level frees player memory; other levels reach just the
        // framework.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
            mUnityPlayer.lowMemory();
    }
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
}
