/*
 * Builds MyFirebaseMessagingService under Robolectric and feeds it intents through handleIntent,
 * as the messaging library delivers them. It then checks that a new token ends up in the
 * adjust_preferences store.
 */
package com.jalneto;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void newPushTokenIsHandedToAdjust() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        assertEquals("token-1", service.getSharedPreferences("adjust_preferences", Context.MODE_PRIVATE)
                .getString("push_token", null));
    }

    @Test
    public void receivedMessageIsHandledByTheService() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // This test has no assertion. It passes as long as handling the message intent throws
        // nothing.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "m-9").putExtra("gift", "5"));
    }
}
