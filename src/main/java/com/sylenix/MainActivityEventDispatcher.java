/*
 * Receives the main activity's lifecycle callbacks. Only onCreate does work, passing the activity
 * to GameUtil.init so that later GameUtil calls have it; the other hooks are empty.
 */
package com.sylenix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public class MainActivityEventDispatcher {
    public static void onCreate(Activity activity) {
        GameUtil.init(activity);
    }

    public static void onStart() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onRestart() {
    }

    public static void onConfigurationChanged(Configuration newConfig) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
