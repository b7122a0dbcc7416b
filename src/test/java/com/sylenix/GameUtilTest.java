/*
 * Robolectric tests of GameUtil's static helpers, run from a freshly built launcher screen after a
 * static field is cleared by reflection. They cover copying and reading app assets, copying from
 * asset packs and from the main expansion file, fast-follow install sizes, restarting the app, and
 * device queries. Each copy goes to a cache file named out, which is read back as UTF-8. Packs are
 * laid out on disk by hand, and pack state updates are fed straight to the listener held by
 * GameUtil's _aabUtil.
 */
package com.sylenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.jalneto.hmrb.g.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GameUtilTest {
    /**
     * The three fast-follow pack names. layPacks creates a folder for each, and the size test
     * reports a state for each.
     */
    private static final String[] PACKS = {"fast_follow1_asset_pack", "fast_follow2_asset_pack", "fast_follow3_asset_pack"};
    private Activity activity;
    /**
     * Every copy in these tests writes to this one file, so each assertion reads the latest copy.
     */
    private File dest;

    @Before
    public void startLauncherScreen() throws Exception {
        // The asset pack manager is one a process: each test is a fresh start of the app.
        field(Class.forName("com.google.android.play.core.assetpacks.db"), "a").set(null, null);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        dest = new File(activity.getCacheDir(), "out");
    }

    private String copied() throws IOException {
        return new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File file, String text) throws IOException {
        // Parent folders are made first so a nested asset path can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private File packAssets(String pack) {
        // The path is assetpacks/<pack>/11788/1/assets under the files folder, where the copy code
        // finds pack files.
        return new File(activity.getFilesDir(), "assetpacks/" + pack + "/11788/1/assets");
    }

    /** Lays the three packs on disk as the store leaves them. */
    private void layPacks() {
        for (String pack : PACKS) {
            // Only empty assets folders are made here. Files go in through write.
            packAssets(pack).mkdirs();
        }
    }

    @Test
    public void appAssetsAreCopiedCheckedAndRead() throws IOException {
        // The asset's text holds non-ASCII letters, so any copy or read that is not byte-exact or
        // UTF-8 would change it.
        GameUtil.copyAsset("config/hello.txt", dest.getPath());
        assertEquals("héllo wörld\n", copied());
        assertTrue(GameUtil.checkAssetExists("config/hello.txt"));
        assertFalse(GameUtil.checkAssetExists("config/missing.txt"));
        assertEquals("héllo wörld\n", GameUtil.readStringAsset("config/hello.txt"));
    }

    @Test
    public void obbCopyReadsFastFollowPacksThenInstallTimeAssets() throws Exception {
        layPacks();
        // Only pack 2 holds the file, so the search must pass over pack 1's empty folder.
        write(new File(packAssets(PACKS[1]), "level/map.txt"), "from pack 2");
        GameUtil.copyAssetFromObb("level/map.txt", dest.getPath());
        assertEquals("from pack 2", copied());

        // A path found in no pack falls back to the app's install-time assets.
        GameUtil.copyAssetFromObb("config/hello.txt", dest.getPath());
        assertEquals("héllo wörld\n", copied());

        // Started again offline, the packs on the device are still read.
        shadowOf((ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        GameUtil.copyAssetFromObb("level/map.txt", dest.getPath());
        assertEquals("from pack 2", copied());
    }

    private void writeObb(String text) throws IOException {
        ShadowEnvironment.addExternalDir("sdcard");
        // The name follows the main.<version>.<package>.obb pattern that APKExpansionSupport looks
        // for.
        File obb = new File(activity.getObbDir(), "main.11788.com.solsatix.target.anime.obb");
        obb.getParentFile().mkdirs();
        // Any older file is deleted so the zip holds only this call's text.
        obb.delete();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // The entry sits under assets/ while callers pass data/a.txt, so copyAssetFromObb_Old
            // adds the assets/ prefix.
            zip.putNextEntry(new ZipEntry("assets/data/a.txt"));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void expansionFileIsReadUntilClearedThenOpenedAgain() throws Exception {
        writeObb("first");
        // The clear makes the next copy open the file just written.
        GameUtil.clearExpansionFile();
        GameUtil.copyAssetFromObb_Old("data/a.txt", dest.getPath());
        assertEquals("first", copied());
        // A path missing from the zip throws FileNotFoundException, as
        // ZipResourceFile.getInputStream does when no file has the entry.
        assertThrows(FileNotFoundException.class, () -> GameUtil.copyAssetFromObb_Old("data/b.txt", dest.getPath()));

        // Clearing again before the copy makes the util open the rewritten file, so the copy reads
        // "second".
        writeObb("second");
        GameUtil.clearExpansionFile();
        GameUtil.copyAssetFromObb_Old("data/a.txt", dest.getPath());
        assertEquals("second", copied());
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object value(Object owner, String name) throws Exception {
        // Reads a field declared on the object's own class, not on a superclass.
        return field(owner.getClass(), name).get(owner);
    }

    @Test
    public void followInstallSizesComeFromThePacksStates() throws Exception {
        // Before any state update, the total is a fixed 1024*1024*1024 and nothing counts as
        // downloaded.
        assertFalse(GameUtil.IsFollowInstallAllReady());
        assertEquals(1024L * 1024 * 1024, GameUtil.GetFollowInstallTotalSize());
        assertEquals(0, GameUtil.GetFollowInstallDownloadedSize());

        // The store's updates, as the asset pack manager hands them to the registered listener.
        Object aab = field(GameUtil.class, "_aabUtil").get(null);
        AssetPackStateUpdateListener listener = (AssetPackStateUpdateListener) value(aab, "assetPackStateUpdateListener");
        listener.onStateUpdate(AssetPackState.b(PACKS[0], AssetPackStatus.DOWNLOADING, 0, 10, 100, 0, 0));
        listener.onStateUpdate(AssetPackState.b(PACKS[1], AssetPackStatus.COMPLETED, 0, 200, 200, 0, 0));
        // A pack outside the three is ignored. While one of the three has not reported, the total
        // keeps the fixed value.
        listener.onStateUpdate(AssetPackState.b("other_pack", AssetPackStatus.DOWNLOADING, 0, 5000, 5000, 0, 0));
        assertEquals(1024L * 1024 * 1024, GameUtil.GetFollowInstallTotalSize());
        assertFalse((Boolean) value(aab, "waitForWifiConfirmationShown"));

        // Once all three have reported, the total is 100+200+300 = 600 and the downloaded size is
        // 10+200+0 = 210. other_pack's 5000 is left out.
        listener.onStateUpdate(AssetPackState.b(PACKS[2], AssetPackStatus.WAITING_FOR_WIFI, 0, 0, 300, 0, 0));
        assertEquals(600, GameUtil.GetFollowInstallTotalSize());
        assertEquals(210, GameUtil.GetFollowInstallDownloadedSize());
        // The flag turns true only with this WAITING_FOR_WIFI update. The DOWNLOADING and
        // COMPLETED updates left it false.
        assertTrue((Boolean) value(aab, "waitForWifiConfirmationShown"));

        layPacks();
        // Readiness follows the pack folders on disk: it is true here even though packs 1 and 3
        // last reported DOWNLOADING and WAITING_FOR_WIFI.
        assertTrue(GameUtil.IsFollowInstallAllReady());
    }

    @Test
    public void restartStartsLaunchIntentAsNewTaskThenEndsProcess() {
        SecurityManager previous = System.getSecurityManager();
        // This manager allows every permission but turns System.exit into a SecurityException
        // carrying the status. The test sees the exit without the JVM ending.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {
            }

            @Override public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The new activity must be started before exit is called, since the intent is checked
            // after the exception.
            SecurityException exit = assertThrows(SecurityException.class, GameUtil::restartApplication);
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The previous manager is put back in finally so later tests run under it again.
            System.setSecurityManager(previous);
        }
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), restart.getComponent().getClassName());
        // Masking with the two flags checks that both are set and ignores any other flags on the
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void deviceHelpersAnswerFromTheDeviceAndManifest() {
        assertEquals(35, GameUtil.getAndroidSdkInt());
        assertEquals(activity.getFilesDir().getAbsolutePath(), GameUtil.getAppFilesDir());
        assertEquals("12451000", GameUtil.getApplicationMetaData("com.google.android.gms.version"));
        // A missing meta-data key gives an empty string, not null.
        assertEquals("", GameUtil.getApplicationMetaData("no.such.key"));

        GameUtil.copyToClipboard("invite-code");
        // The idle runs anything copyToClipboard posted to the main looper before the clipboard is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void imeiNeedsPhoneStatePermission() {
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setImei("490154203237518");
        // Without READ_PHONE_STATE the IMEI reads as an empty string.
        assertEquals("", GameUtil.getImei());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("490154203237518", GameUtil.getImei());

        // From API 29 the platform keeps the identifier from a normal app even with the permission.
        shadowOf(phone).setReadPhoneStatePermission(false);
        assertEquals("", GameUtil.getImei());
    }

    @Test
    public void safeAreaListsEachCutoutAsTopBottomLeftRight() {
        // With no cutout reported yet, the result is an empty string.
        assertEquals("", GameUtil.getSafeArea());

        // The window manager reports a display with two cutouts.
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // A copy of the controller's current state gets the cutout and is handed back through
        // onStateChanged.
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 20), null,
                new Rect(400, 0, 680, 80), null, new Rect(0, 450, 100, 470)));
        root.getInsetsController().onStateChanged(state);
        shadowOf(Looper.getMainLooper()).idle();
        // Each cutout rect gives top;bottom;left;right, and rects are joined by "|".
        // Rect(400,0,680,80) gives 0;80;400;680 and Rect(0,450,100,470) gives 450;470;0;100.
        assertEquals("0;80;400;680|450;470;0;100", GameUtil.getSafeArea());
    }
}
