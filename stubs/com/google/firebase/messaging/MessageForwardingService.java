// Stand-in for the service of Firebase's Unity messaging plug-in, which no registry serves. The
// activities start it with a received push intent; here it is a plain service that does nothing.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageForwardingService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
