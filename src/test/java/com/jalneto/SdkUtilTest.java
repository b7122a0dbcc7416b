/*
 * Robolectric tests of CmgePlaygroundSdkUtil and BillingManager, run from a freshly built launcher
 * screen after the util's static state is reset. Each test calls the util's static methods and
 * plays the other side by hand: the sign-in screen through ShadowActivity results, the store
 * through onPurchasesUpdated, and the payment callback through a local HttpServer. What reached
 * the game is read back from the UnityPlayer log tag. Other effects are read from other log tags,
 * toasts, dialogs and the billingManager field, which is reached by reflection.
 */
package com.jalneto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.jalneto.hmrb.g.UnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {
    private Activity activity;
    /**
     * Only the callback test creates a server. stopServer shuts it down so its port and thread do
     * not outlive the test.
     */
    private HttpServer server;

    @Before
    public void startLauncherScreen() throws Exception {
        // Each test is a fresh start of the app: the util's static state goes back to its initial values.
        setBillingManager(null);
        // Clearing mPayinfo means no test starts with a pay left over from an earlier one.
        BillingManager.mPayinfo = null;
        // LOGINTYPE_UNKNOW is also the value logoutSignsOutAndClearsLogin expects after a logout.
        CmgePlaygroundSdkUtil.loginResult = null;
        CmgePlaygroundSdkUtil.lastLoginType = LoginResult.LOGINTYPE_UNKNOW;
        // setup() takes the activity through create, start, postCreate, resume and visible. The
        // util therefore holds this screen before any test step runs.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        // The server is null in every test that never created one.
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    /**
     * The field is written through reflection. A static field takes null as its receiver.
     */
    private static void setBillingManager(BillingManager manager) throws Exception {
        billingManagerField().set(null, manager);
    }

    private static BillingManager billingManager() throws Exception {
        return (BillingManager) billingManagerField().get(null);
    }

    /**
     * getDeclaredField finds the field only if CmgePlaygroundSdkUtil itself declares it.
     * setAccessible lets the test read and write it whatever its modifier.
     */
    private static Field billingManagerField() throws Exception {
        Field field = CmgePlaygroundSdkUtil.class.getDeclaredField("billingManager");
        field.setAccessible(true);
        return field;
    }

    /** The last message that reached the game object "Global", as "method payload". */
    private static String lastGameMessage() {
        // The scan runs from the newest entry back, so the latest message wins. For example,
        // "UnitySendMessage Global.OnCmgeLySdkSwitchAccount " yields "OnCmgeLySdkSwitchAccount ",
        // keeping the trailing space when the payload is empty.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.startsWith("UnitySendMessage Global.")) {
                return logs.get(i).msg.substring("UnitySendMessage Global.".length());
            }
        }
        // Null means nothing was sent since the log was last cleared. awaitGameMessage checks for
        // that.
        return null;
    }

    private static void idle() {
        // Runs every task posted to the main looper so far. Callbacks that the code under test
        // posts then take effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for up to two seconds of the library's background work. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // A hundred rounds of a 20 ms sleep give the bound. On timeout the loop simply ends, so
        // the caller's own assertion is what reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Asks for the sign-in screen and answers it as the sign-in screen does. */
    private void signIn(Intent answer) {
        // login("google") must start the sign-in activity for a result. The checks below fail the
        // test if it starts anything else.
        CmgePlaygroundSdkUtil.login("google");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        assertTrue(request.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
        // The answer always comes back as RESULT_OK. A failed sign-in differs only by its
        // googleSignInStatus extra and the missing account.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        // Idling lets the result handling run before the caller reads the game messages.
        idle();
    }

    private void signInAsAnn() throws Exception {
        // The JSON's id, tokenId and displayName are the values the login test later expects as
        // userID, token and userName.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"1001\",\"tokenId\":\"id-token\","
                + "\"displayName\":\"Ann\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"ann\","
                + "\"grantedScopes\":[]}");
        signIn(new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    @Test
    public void loginSendsAccountToGameSavesFirstLoginAndSetsUpBillingOnce() throws Exception {
        signInAsAnn();
        String message = lastGameMessage();
        assertTrue(message, message.startsWith("OnCmgeLySdkLoginResult {"));
        JSONObject json = new JSONObject(message.substring(message.indexOf('{')));
        assertEquals("0", json.getString("resultCode"));
        assertEquals("1001", json.getString("userID"));
        assertEquals("Ann", json.getString("userName"));
        assertEquals("id-token", json.getString("token"));
        assertEquals("google", json.getString("channel"));
        // isfirstlogin reads 0 after the first login. A key never stored would read
        // Integer.MIN_VALUE, as the last test shows.
        assertEquals(0, CmgePlaygroundSdkUtil.getIntInfoFromXml(activity, "isfirstlogin"));
        assertTrue(CmgePlaygroundSdkUtil.realNameRegister());

        // A second sign-in must reuse the BillingManager made by the first, so billing is set up
        // once rather than on every login.
        BillingManager first = billingManager();
        assertNotNull(first);
        signInAsAnn();
        assertSame(first, billingManager());
    }

    @Test
    public void failedSignInReachesGameAsErrorAndHoldsNoLogin() throws Exception {
        signIn(new Intent().putExtra("googleSignInStatus", new Status(12501)));
        String message = lastGameMessage();
        assertTrue(message, message.startsWith("OnCmgeLySdkLoginResultError {"));
        assertEquals("-3", new JSONObject(message.substring(message.indexOf('{'))).getString("resultCode"));
        assertFalse(CmgePlaygroundSdkUtil.realNameRegister());
        // The toast text is only the status code, 12501 here, with no other wording.
        assertEquals("12501", ShadowToast.getTextOfLatestToast());
        // Billing is set up only after a successful login, so the field keeps the null put there
        // by startLauncherScreen.
        assertNull(billingManager());
    }

    @Test
    public void loginlastSwitchesAccountWithoutLoginAndReplaysHeldLogin() throws Exception {
        // With no login held, loginlast falls back to the switch-account message with an empty
        // payload.
        CmgePlaygroundSdkUtil.loginlast();
        assertEquals("OnCmgeLySdkSwitchAccount ", lastGameMessage());

        signInAsAnn();
        // Clearing the log makes sure the login message found next comes from loginlast and not
        // from signInAsAnn.
        ShadowLog.clear();
        CmgePlaygroundSdkUtil.loginlast();
        String message = lastGameMessage();
        assertTrue(message, message.startsWith("OnCmgeLySdkLoginResult {"));
        assertTrue(message, message.contains("\"userID\":\"1001\""));

        // A new sign-in that fails leaves no login to replay.
        signIn(new Intent().putExtra("googleSignInStatus", new Status(12501)));
        CmgePlaygroundSdkUtil.loginlast();
        assertEquals("OnCmgeLySdkSwitchAccount ", lastGameMessage());
    }

    @Test
    public void logoutSignsOutAndClearsLogin() throws Exception {
        signInAsAnn();
        CmgePlaygroundSdkUtil.logout();
        // Logout finishes through the sign-in library's background work. The test therefore polls
        // until the login is cleared instead of idling once.
        idleUntil(() -> !CmgePlaygroundSdkUtil.realNameRegister());
        assertFalse(CmgePlaygroundSdkUtil.realNameRegister());
        assertEquals(LoginResult.LOGINTYPE_UNKNOW, CmgePlaygroundSdkUtil.lastLoginType);
    }

    @Test
    public void logoutWithStoreAppButNoPlayServicesShowsTheLibrarysDialog() throws Exception {
        // With a store app present but no Play services, logout ends in the library's own error
        // dialog, which the test waits for.
        addStoreApp();
        signInAsAnn();
        CmgePlaygroundSdkUtil.logout();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .endsWith("won't run without Google Play services, which are missing from your device."));
    }

    /**
     * Returns true if any line under the tag contains the text. Order and count do not matter.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void billingSetupWithoutStoreIsUnpaidAndPayEndsInBuyFail() throws Exception {
        signInAsAnn();
        assertEquals(BillingResponseCode.BILLING_UNAVAILABLE, billingManager().getBillingClientResponseCode());
        assertFalse(logged("BillingManager", "Querying purchases"));

        // Clearing the log limits the checks below to what pay logs. With billing unavailable, pay
        // ends in OnBuyFail under the Result tag and sends the game no pay result.
        ShadowLog.clear();
        CmgePlaygroundSdkUtil.pay(99, "gem_1", "Gems", "pay-1", "r7", "Rolf", "s1", "http://127.0.0.1:9/pay");
        idle();
        assertTrue(logged("Result", "OnBuyFail"));
        assertFalse(logged("UnityPlayer", "OnCmgeLySdkPayResult"));
    }

    private String awaitGameMessage(String method) throws InterruptedException {
        // Polls 250 times at 20 ms, about five seconds. The pay result reaches the game only after
        // the callback POST, which runs off the main thread. On timeout it returns the latest
        // message, so the assertion shows what came instead.
        for (int i = 0; i < 250; i++) {
            String message = lastGameMessage();
            if (message != null && message.startsWith(method)) {
                return message;
            }
            Thread.sleep(20);
        }
        return lastGameMessage();
    }

    /** Hands the BillingManager an OK purchase, as the store does. */
    private static void storeDelivers(String json) throws Exception {
        // The listener is called directly with code OK and one Purchase built from the JSON and
        // the fixed signature "sig".
        billingManager().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(json, "sig")));
    }

    @Test
    public void deliveredPurchaseIsReportedToCallbackUrlThenToGame() throws Exception {
        BlockingQueue<String> posts = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, which is read back below to build the callback
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pay", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // Each request is recorded as the method, a space and the URL-decoded body, so the
            // assertions can look for plain key=value pairs.
            posts.add(exchange.getRequestMethod() + " " + URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
            // The 2 is the byte length of the "ok" body written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";

        signInAsAnn();
        // pay comes before the store delivers, so the purchase matches a pay made in this session
        // and gets reported. Compare purchaseWithoutPayOfThisSessionIsConsumedAndNotReported.
        CmgePlaygroundSdkUtil.pay(99, "gem_1", "Gems", "pay-1", "r7", "Rolf", "s1", url);
        idle();
        ShadowLog.clear();
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_1\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"ptoken\",\"quantity\":1}";
        storeDelivers(json);

        // Waits up to 10 seconds for the purchase handling to POST to the callback URL.
        String post = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull(post);
        // The body must carry the purchase token as sign, an order ID that starts with the role ID
        // and an underscore, the raw purchase JSON and its signature, and the pay call's fields.
        // callBackInfo holds the URL itself.
        for (String field : new String[]{"POST ", "sign=ptoken", "orderID=r7_", "orderJson=" + json, "signature=sig",
                "productID=gem_1", "serverId=s1", "roleID=r7", "role=Rolf", "userID=1001", "userName=Ann",
                "money=99", "callBackInfo=" + url}) {
            assertTrue(field + " in " + post, post.contains(field));
        }
        // A payload of 1 marks success. The cancel and error test expects 0.
        assertEquals("OnCmgeLySdkPayResult 1", awaitGameMessage("OnCmgeLySdkPayResult"));
        assertTrue(logged("BillingManager", "consumePurchaseing"));
    }

    @Test
    public void purchaseWithoutPayOfThisSessionIsConsumedAndNotReported() throws Exception {
        signInAsAnn();
        ShadowLog.clear();
        String json = "{\"orderId\":\"GPA.2\",\"productId\":\"gems_80\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"old-5\",\"quantity\":1}";
        // No pay was made since the reset, so the purchase is consumed and its token is logged
        // under the BillManger tag, spelled as it stands. No pay result reaches the game.
        storeDelivers(json);
        idle();
        assertTrue(logged("BillingManager", "consumePurchaseing"));
        assertTrue(logged("BillManger", "old-5"));
        assertFalse(logged("UnityPlayer", "OnCmgeLySdkPayResult"));
    }

    @Test
    public void cancelledOrFailedPurchaseReportsZero() throws Exception {
        signInAsAnn();
        CmgePlaygroundSdkUtil.pay(99, "gem_1", "Gems", "pay-1", "r7", "Rolf", "s1", "http://127.0.0.1:9/pay");
        idle();
        // Both a user cancel and a generic error must give payload 0 and log OnBuyFail. The log is
        // cleared each round so the second code cannot pass on the first code's lines.
        for (int code : new int[]{BillingResponseCode.USER_CANCELED, BillingResponseCode.ERROR}) {
            ShadowLog.clear();
            // A null purchase list is passed, as for a response that carries no purchases.
            billingManager().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), null);
            assertEquals("OnCmgeLySdkPayResult 0", lastGameMessage());
            assertTrue(logged("Result", "OnBuyFail"));
        }
    }

    /** Makes an app present that opens market: links, as a store app does. */
    private void addStoreApp() {
        // The filter matches ACTION_VIEW with a market scheme in the default category, which is
        // the intent that opening the store page must resolve against.
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        android.content.ComponentName store = new android.content.ComponentName("com.android.vending", "Store");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, market);
    }

    @Test
    public void scoreAppOpensStorePageOrToastsWithoutStore() {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // scoreApp thus meets a missing store and shows its toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        CmgePlaygroundSdkUtil.scoreApp();
        assertEquals("您尚未安裝Google Play應用商店", ShadowToast.getTextOfLatestToast());

        addStoreApp();
        CmgePlaygroundSdkUtil.scoreApp();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The market URI is built from the app's own package name.
        assertEquals("market://details?id=com.solsatix.target.anime", started.getDataString());
    }

    @Test
    public void intSettingsAreKeptAndMissingKeyGivesMinValue() {
        CmgePlaygroundSdkUtil.putIntInfoToXml(activity, "volume", 7);
        assertEquals(7, CmgePlaygroundSdkUtil.getIntInfoFromXml(activity, "volume"));
        // Integer.MIN_VALUE marks a key that was never stored.
        assertEquals(Integer.MIN_VALUE, CmgePlaygroundSdkUtil.getIntInfoFromXml(activity, "never-set"));
    }
}
