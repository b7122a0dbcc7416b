/*
 * Each new Firebase messaging token is logged and handed to Adjust as the push token. Incoming
 * messages get only the base class handling.
 */
package com.jalneto;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.util.LogUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		LogUtil.d("onNewToken token: " + s);
		Adjust.setPushToken(s, getApplicationContext());
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
	}
}
