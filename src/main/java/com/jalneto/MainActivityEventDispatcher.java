/*
 * Static hooks an activity calls from its lifecycle methods. Only onCreate, onResume, onPause and
 * onActivityResult pass anything on.
 */
package com.jalneto;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.sylenix.GameUtil;

public class MainActivityEventDispatcher
{
	/**
	 * GameUtil is initialised first, then CmgePlaygroundSdkUtil. The latter must run before any
	 * login or payment call.
	 */
	static public void onCreate(Activity activity)
	{
		Log.i("act","oncreateon");
		GameUtil.init(activity);
		CmgePlaygroundSdkUtil.onCreate(activity);
	}
	

    static public void onConfigurationChanged(
			 Configuration newConfig){
    	
    }
    
    static public void onResume(){
    	CmgePlaygroundSdkUtil.onResume();
    }
    
    static public void onPause(){
    	CmgePlaygroundSdkUtil.onPause();
    }
    
    

    static public void onStart() {
    	
    }

    static public void onStop(){
    	
    }
    
    static public void onDestroy(){

    }
    
    static public void onNewIntent(Intent intent){

    }


  
    static public void onRestart()
    {
    	
    }
    
	static public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// This forwarding is the only shown path by which Google sign-in results reach
		// CmgePlaygroundSdkUtil.
		CmgePlaygroundSdkUtil.onActivityResult(requestCode, resultCode, data);
    }
	
	static public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
	

}
