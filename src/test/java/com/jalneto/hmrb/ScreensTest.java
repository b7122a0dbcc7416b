/*
 * Robolectric tests of the three UnityPlayerActivity screens, in packages hmrb.g, hmrb.m and
 * peldevik.hitmanreborn, each built with setup(). What happened is read from log tags: one
 * UnityPlayer entry for each call a screen makes on the player, plus the ModMenu, SavesRestoring
 * and HitmanReborn:GameUtil lines logged at startup. The tests check the content view, window
 * features, which screen registers with CmgePlaygroundSdkUtil, the order of relayed input and
 * lifecycle calls, and how a new intent is forwarded to the messaging service.
 */
package com.jalneto.hmrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.firebase.messaging.MessageForwardingService;
import com.jalneto.CmgePlaygroundSdkUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** What the player stand-in logged, one entry a call. */
    static List<String> playerCalls() {
        // Entries come back in log order, which is the order of the calls. The relay test compares
        // them index by index.
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            calls.add(item.msg);
        }
        return calls;
    }

    private static boolean logged(String tag) {
        // Returns true if the tag has any entry at all, whatever its text.
        return !ShadowLog.getLogsForTag(tag).isEmpty();
    }

    @Test
    public void launcherScreenRunsToolsAndDispatcherThenShowsFocusedPlayer() {
        Activity activity = Robolectric.buildActivity(com.jalneto.hmrb.g.UnityPlayerActivity.class).setup().get();
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof UnityPlayer);
        // hasFocus is true when the player view or one of its children holds focus after setup.
        assertTrue(content.hasFocus());
        assertEquals("com.solsatix.target.anime", activity.getPackageName());
        assertTrue(logged("ModMenu") && logged("SavesRestoring") && logged("HitmanReborn:GameUtil"));
        // Building the g screen makes it the activity CmgePlaygroundSdkUtil works with.
        assertSame(activity, CmgePlaygroundSdkUtil._activity);
    }

    @Test
    public void otherScreensHaveNoTitleAndTheirOwnDispatcher() {
        Activity m = Robolectric.buildActivity(com.jalneto.hmrb.m.UnityPlayerActivity.class).setup().get();
        assertTrue(m.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertSame(m, CmgePlaygroundSdkUtil._activity);

        // Clearing the log means the checks on the peldevik screen see only its own startup lines.
        ShadowLog.clear();
        Activity p = Robolectric.buildActivity(com.peldevik.hitmanreborn.UnityPlayerActivity.class).setup().get();
        assertTrue(p.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(logged("HitmanReborn:GameUtil"));
        // The peldevik screen does not register itself, so _activity still points at an earlier
        // screen.
        assertNotSame(p, CmgePlaygroundSdkUtil._activity);
        assertFalse(logged("ModMenu"));
    }

    @Test
    public void everyScreenRelaysInputAndLifecycleToPlayer() {
        for (Class<? extends Activity> type : Arrays.asList(com.jalneto.hmrb.g.UnityPlayerActivity.class,
                com.jalneto.hmrb.m.UnityPlayerActivity.class, com.peldevik.hitmanreborn.UnityPlayerActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            Activity activity = controller.get();
            ShadowLog.clear();

            // now serves only as the timestamp for the synthetic events.
            long now = SystemClock.uptimeMillis();
            // This KeyEvent constructor makes an ACTION_MULTIPLE event carrying the characters
            // "x". That event is first in the expected list.
            activity.dispatchKeyEvent(new KeyEvent(now, "x", 0, 0));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
            // Marking the move as joystick input sends it down the generic-motion path rather than
            // the touch path.
            MotionEvent stick = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 1, 0);
            stick.setSource(InputDevice.SOURCE_JOYSTICK);
            activity.dispatchGenericMotionEvent(stick);
            // pause then resume yields one pause call and one resume call.
            controller.pause().resume();
            // These three calls appear as only two lowMemory entries in the expected list, so not
            // every one reaches the player.
            activity.onLowMemory();
            activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
            activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
            // Focus loss is relayed along with its false argument.
            controller.windowFocusChanged(false);
            Configuration landscape = new Configuration(activity.getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // Only the orientation changes, and the player still gets a configurationChanged call.
            controller.configurationChange(landscape);
            // Pause, stop and destroy end in just two player calls, pause and quit. Stop adds
            // none.
            controller.pause().stop().destroy();

            List<String> calls = playerCalls();
            String[] expected = {"injectEvent KeyEvent { action=ACTION_MULTIPLE", "injectEvent KeyEvent { action=ACTION_DOWN",
                    "injectEvent KeyEvent { action=ACTION_UP", "injectEvent MotionEvent { action=ACTION_DOWN",
                    "injectEvent MotionEvent { action=ACTION_MOVE", "pause", "resume", "lowMemory", "lowMemory",
                    "windowFocusChanged false", "configurationChanged", "pause", "quit"};
            // The size check catches any extra or missing call, then the loop checks each call's
            // prefix in order. Both messages include the screen class and the full call list.
            assertEquals(type + ": " + calls, expected.length, calls.size());
            for (int i = 0; i < expected.length; i++) {
                assertTrue(type + ": " + calls, calls.get(i).startsWith(expected[i]));
            }
        }
    }

    @Test
    public void newIntentIsForwardedToMessagingServiceExceptOnPeldevikScreen() {
        // The data URI and message ID must both survive the forward.
        Intent push = new Intent().setData(Uri.parse("push://message")).putExtra("google.message_id", "42");
        for (Class<? extends Activity> type : Arrays.asList(com.jalneto.hmrb.g.UnityPlayerActivity.class,
                com.jalneto.hmrb.m.UnityPlayerActivity.class)) {
            Activity activity = Robolectric.buildActivity(type).setup().newIntent(push).get();
            // onNewIntent must also replace the activity's own intent.
            assertSame(push, activity.getIntent());
            Intent forwarded = shadowOf(activity).getNextStartedService();
            assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
            // The forward gets the RECEIVE action whatever the incoming action is; here there is
            // none.
            assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
            assertEquals("42", forwarded.getStringExtra("google.message_id"));
            assertEquals(push.getData(), forwarded.getData());
        }

        Activity peldevik = Robolectric.buildActivity(com.peldevik.hitmanreborn.UnityPlayerActivity.class)
                .setup().newIntent(push).get();
        assertSame(push, peldevik.getIntent());
        // The peldevik screen takes the intent but starts no service.
        assertNull(shadowOf(peldevik).getNextStartedService());
    }

    /** A screen whose service start is refused, as Android refuses one from the background. */
    public static class RefusedG extends com.jalneto.hmrb.g.UnityPlayerActivity {
        @Override public android.content.ComponentName startService(Intent service) {
            throw new IllegalStateException("Not allowed to start service");
        }
    }

    /**
     * The same refusal, on the m screen.
     */
    public static class RefusedM extends com.jalneto.hmrb.m.UnityPlayerActivity {
        @Override public android.content.ComponentName startService(Intent service) {
            throw new IllegalStateException("Not allowed to start service");
        }
    }

    @Test
    public void refusedForwardIsLoggedOnLauncherScreenAndThrownOnOther() {
        Intent push = new Intent().putExtra("google.message_id", "43");
        Robolectric.buildActivity(RefusedG.class).setup().newIntent(push);
        // The g screen catches the refusal and logs it under the MainActivty tag, spelled as it
        // stands. The first entry holds the message.
        assertTrue(ShadowLog.getLogsForTag("MainActivty").get(0).msg.contains("Not allowed"));

        ActivityController<RefusedM> m = Robolectric.buildActivity(RefusedM.class).setup();
        // On the m screen the exception escapes from newIntent itself.
        assertThrows(IllegalStateException.class, () -> m.newIntent(push));
    }
}
