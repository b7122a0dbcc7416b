/*
 * Static bridge between Unity-called entry points, Google Sign-In and the billing manager, with
 * all state held in shared static fields. onCreate must run first: it stores the activity, creates
 * the two listeners and builds the GoogleSignInClient that login and logout rely on. login starts
 * the sign-in intent, and its result returns through onActivityResult, which
 * MainActivityEventDispatcher forwards. handleSignInResult then fills loginResult, notifies Unity,
 * writes a preference flag and creates the BillingManager. pay depends on that completed sign-in,
 * since it reads loginResult and uses billingManager.
 */
package com.jalneto;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;
import com.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Developer service util
 * 
 * 
 */
public class CmgePlaygroundSdkUtil {

	/**
	 * Stays LOGINTYPE_UNKNOW until a Google sign-in succeeds and is reset when login starts or
	 * logout completes.
	 * loginlast uses it to choose between replaying the stored result and sending a switch-account
	 * message.
	 */
	public static int lastLoginType = LoginResult.LOGINTYPE_UNKNOW;
	
	/**
	 * Set by handleSignInResult and by the listener's successful callback, and cleared by login
	 * and by a completed logout. pay reads userName and userId from it.
	 */
	public static LoginResult loginResult = null;
	
	/**
	 * Set in onCreate and used for every UI-thread task, intent, toast and preference access.
	 */
	public static Activity _activity;
	/**
	 * Stays null until initBillManager runs after the first successful Google sign-in.
	 */
	private static BillingManager billingManager;
	
	// The request code must be 0 or greater.
	private final static int REQUEST_CODE = 1024;
	// begin request permission
	static String[] permissions = { Manifest.permission.CALL_PHONE,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Refilled by checkPermission with the permissions that are not yet granted.
	 */
	static List<String> mPermissionList = new ArrayList<String>();
	// end permission
	
	private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Passed to startActivityForResult, and onActivityResult only handles results carrying this
     * code.
     */
    private static final int RC_SIGN_IN = 9001;
	/**
	 * Main listener. Its isSwitchAccount stays false, so successes reach Unity as
	 * OnCmgeLySdkLoginResult. It is also handed to BillingManager in pay.
	 */
	private static CmgePlaygroundSdkListener _sdkListener;
	/**
	 * Created with isSwitchAccount true, so its successful callbacks send
	 * OnCmgeLySdkSwitchAccount.
	 */
	private static CmgePlaygroundSdkListener _switchAccountSdkListener;
	
	/**
	 * Preference file name shared by putIntInfoToXml and getIntInfoFromXml.
	 */
	public static String _SDKBASEINFO_XML_NAME = "googlesdkinfo";

	private static boolean showFBAgain = false;
    
  /**
   * Must be called before login, logout or pay, because they dereference _activity, _sdkListener
   * and mGoogleSignInClient. The options request an ID token and email; handleSignInResult stores
   * that ID token as the result's sign.
   */
  static public void onCreate(Activity activity) {
	  
    	LogUtil.d("init");	
    	Log.i("act","onCreateUtil");
		_activity = activity;
		_sdkListener = new CmgePlaygroundSdkListener();
		_switchAccountSdkListener = new CmgePlaygroundSdkListener();
		_switchAccountSdkListener.isSwitchAccount = true;
		
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
				.requestEmail()
				.build();
		mGoogleSignInClient = GoogleSignIn.getClient(_activity, gso);

       
    }
	

	
  	/**
  	 * True only while a result is held: from a successful sign-in until the next login call or the
  	 * completion of logout.
  	 */
  	static public boolean realNameRegister()
  	{	
		return loginResult !=null ;
  	}
	
    static public void shareFBPhoto(byte[]fileByte)
    {

    }
  	
  	/**
  	 * The type is only logged, and Google sign-in is always started.
  	 */
  	static private void LoginByType(int type){
  		LogUtil.d("LoginByType:"+ type);
  		LoginGoogle();
 	   
    }

	/**
	 * Returns at once. The outcome arrives later in onActivityResult tagged with RC_SIGN_IN.
	 */
	private static void LoginGoogle()
	{
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		_activity.startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	public static void bindThirdParty(String thirdPartyName)
	{
		switch (thirdPartyName)
		{
			case "google":
				break;
			case "facebook":
				break;
			case "line":
				break;
		}
	} 


    private static Bitmap changeBitmapSize(Bitmap bitmap)
    {
    	int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        LogUtil.e("width:"+width);
        LogUtil.e("height:"+height);
        int newWidth = 960;
        int newHeight = 540;
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;   
         
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        int width2 = newbm.getWidth();
        int height2 = newbm.getHeight(); 
        LogUtil.e("newWidth"+ width2);
        LogUtil.e("newHeight"+ height2);
    	return newbm;
    }

	// Requests all permissions when at least one of them is not granted yet
	private static void checkPermission() {
		mPermissionList.clear();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (int i = 0; i < permissions.length; i++) {
				if (ContextCompat.checkSelfPermission(_activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
					mPermissionList.add(permissions[i]);
				}
			}
			if (!mPermissionList.isEmpty()) {
				ActivityCompat.requestPermissions(_activity, permissions, REQUEST_CODE);
			}
		}
	}
    
    /**
     * Opens the Play Store page for this package through the market scheme. If starting the
     * activity throws, as when nothing handles that scheme, a short toast is shown instead.
     */
    static public void scoreApp(){
    	try{
    	    Uri uri = Uri.parse("market://details?id=" + _activity.getPackageName());
    	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    _activity.startActivity(intent);
    	}catch (Exception e){
    	   Toast.makeText(_activity, "您尚未安裝Google Play應用商店", Toast.LENGTH_SHORT).show();
    	   e.printStackTrace();
    	}
    }
    
    static public void onConfigurationChanged(
			 Configuration newConfig){
    	
    }
    
    static public void onResume(){

    	
    }
    
    static public void onPause(){
    	
    	
    }
    
    

    static public void onStart() {
    	

		LogUtil.d("onStarting");
		Log.i("act","onStarting");
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(_activity);
    }

    static public void onStop(){

    	

    }
    
    static public void onDestroy(){

    }
    
    static public void onNewIntent(Intent intent){
    	
    	

    }
    
    /**
     * The logintype argument is only logged, and Google sign-in is always started.
     */
    static public void login(String logintype){
    	LogUtil.d("login" + logintype);
		LogUtil.d("_activity == null : "+(_activity == null));
		LogUtil.d("_sdkListener == null : "+(_sdkListener == null));
		
		// Runs on the UI thread to launch the sign-in intent. The old result and type are cleared
		// first, so realNameRegister reports false and loginlast replays nothing until the new
		// sign-in succeeds.
		_activity.runOnUiThread(new Runnable(){ public   void  run() {
			loginResult = null;
			lastLoginType = LoginResult.LOGINTYPE_UNKNOW;
			LoginByType(LoginResult.EnumThirdType.TGOOGLE.getValue());
		}});

    }
    
    /**
     * After a successful sign-in, lastLoginType is 6, so the stored result is replayed through
     * _sdkListener as a fresh login success. After logout completes, or before any sign-in, it is
     * -1, and Unity receives OnCmgeLySdkSwitchAccount with an empty string.
     */
    static public void loginlast(){
    	int lastlogintype = lastLoginType;
    	LogUtil.d("lastlogintype:" + lastlogintype);
    	if ((lastlogintype != LoginResult.LOGINTYPE_UNKNOW))
    	{
    		_sdkListener.callback(0, "google sign successed!", loginResult);
    	}
    	else
    	{
    		UnityPlayer.UnitySendMessage("Global", "OnCmgeLySdkSwitchAccount", "");
    	}
    	

    }
    
    /**
     * State is cleared only in the completion listener, so until signOut finishes,
     * realNameRegister still returns true and loginlast still replays. onComplete runs whether
     * signOut succeeded or failed.
     */
    static public void logout(){
    	LogUtil.d("userongamequit");
    	_activity.runOnUiThread(new Runnable(){
			public void run() {
				LogUtil.d("userongamequit signOut");
				mGoogleSignInClient.signOut()
						.addOnCompleteListener(new OnCompleteListener<Void>() {
							@Override 
							public void onComplete(Task<Void> task) {
								loginResult = null;
								lastLoginType = LoginResult.LOGINTYPE_UNKNOW;
							}
						});
			}
		});
    }
    
    static public void exit(){
    }
    


    /**
     * Needs a completed sign-in first, because it reads loginResult and uses billingManager, which
     * is created only after a successful login. Most keys match the EXTRA_ names in LoginResult,
     * goodsdec is stored under "PayID", and dollar is sent as text, so 5 becomes "5".
     */
    static public void pay(int dollar, String productid, String goodsName, String goodsdec, String roleid, String rolename, String serverid, String extension){
    	LogUtil.d("startGooglePay" + productid);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("server", "");
		hashMap.put("serverId", serverid);
		hashMap.put("role", rolename);
		hashMap.put("roleID", roleid);
		hashMap.put("PayID", goodsdec);
		hashMap.put("goodsName", goodsName);
		hashMap.put("title", "");
		hashMap.put("callBackInfo", extension);
		hashMap.put("productID", productid);
		hashMap.put("userName", loginResult.userName);
		hashMap.put("userID", loginResult.userId);
		hashMap.put("money", dollar + "");
		// The map and _sdkListener go to BillingManager together with the product id.
		billingManager.startGooglePay(productid,hashMap, _sdkListener);
    }

  
    static public void onRestart()
    {
    	
    }
    
	static public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {



	}
	
	/**
	 * Only RC_SIGN_IN is handled; other request codes are logged and ignored.
	 */
	static public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		LogUtil.d("onActivityResult" + requestCode + ":" + resultCode);

		// Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			Log.e("Result","status "+result.getStatus()+ "Success"+result.isSuccess()+" "+result.getSignInAccount());

			// This block only logs, and shows the numeric status code as a toast on failure. Login
			// state is decided by handleSignInResult below, which runs on the same Intent for both
			// outcomes.
			if (result.isSuccess()) {
				// The signed in account is stored in the result.
				GoogleSignInAccount signInAccount = result.getSignInAccount();
				LogUtil.d("onActivityResult"+requestCode + ": success!");
			} else {
				String result_status_msg = result.getStatus().getStatusMessage();
				// A null or empty status message is replaced with a placeholder before logging.
				if (result_status_msg == null || result_status_msg.isEmpty())
					result_status_msg = "unkonow ";
				LogUtil.d("onActivityResult" + requestCode + ": faiilldd!" + result_status_msg);

				Toast.makeText(_activity,result.getStatus().getStatusCode()+"",Toast.LENGTH_SHORT).show();

			}

			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task);
		}



    }
	

	static public void submitExtraData(int roleLevel, String roleID, String roleName, int vipLevel, long partyID,
									   int diamondCount, String guildName, int dataType) {

	}

	/**
	 * A failure is passed with SDK_LOGIN_FAILED, so it reaches Unity as a login error and no
	 * login is kept.
	 */
	private static void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			// Throws ApiException when sign-in failed, which skips straight to the catch block.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			// Starts from a result filled with nulls and zeros, then copies the account id,
			// display name and ID token onto it.
			CmgePlaygroundSdkUtil.loginResult = new LoginResult(null, null, 0, 0, null, 0, null, false, false);
			CmgePlaygroundSdkUtil.loginResult.userId = account.getId();
			CmgePlaygroundSdkUtil.loginResult.userName = account.getDisplayName();
			CmgePlaygroundSdkUtil.loginResult.sign = account.getIdToken();
			CmgePlaygroundSdkUtil.loginResult.loginType = LoginResult.LOGINTYPE_GOOGLE;
			// Recording the type is what lets loginlast replay this login later.
			lastLoginType = LoginResult.LOGINTYPE_GOOGLE;
			_sdkListener.callback(0, "google sign successed!", loginResult);

			// Stores isfirstlogin as 0 after every successful sign-in; getIntInfoFromXml then
			// returns 0 for that key.
			CmgePlaygroundSdkUtil.putIntInfoToXml(_activity, "isfirstlogin", 0);

			// Billing is set up only after a login. Later sign-ins reuse the existing manager.
			initBillManager();
		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			LogUtil.d("signInResult:failed code=" + e.getStatusCode()+","+e.getMessage());
			LoginResult result = new LoginResult(null, null, 0, 0, null, 0, null, false, false);
			// Tagging the failure as Google makes buildJson report its channel as "google".
			result.loginType = LoginResult.LOGINTYPE_GOOGLE;
			_sdkListener.callback(ILoginCallback.SDK_LOGIN_FAILED, "google sign failed!" + e.getStatusCode(), result);
		}
	}

	/**
	 * The null check makes repeated calls create only one manager.
	 */
	private static void initBillManager() {
		if (null == billingManager) {
			billingManager = new BillingManager(_activity, new BillingManager.BillingUpdatesListener() {
				@Override
				public void onBillingClientSetupFinished() {

				}

				@Override
				public void onBuyFail(int errorCode) {
					Log.e("Result","OnBuyFail");
				}

				@Override
				public void onConsumeFinished(String token, int result) {

				}

				@Override
				public void onPurchasesUpdated(List<Purchase> purchases) {
					Log.e("BillManger", "Util google Purchase list" + purchases);
					// A null or empty purchase list does nothing.
					if(null == purchases || purchases.isEmpty()) {
						return;
					}
					for (Purchase purchase : purchases) {
						// Only the first product id of each purchase is queried. When the details
						// query answers OK, the purchase token is passed to consumeAsync.
						querySkuDetails(purchase.getProducts().get(0), new ProductDetailsResponseListener() {
							@Override
							public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

								Log.d("Google Utils", "onSkuDetailsResponse list " + productDetailsList);

								if (billingResult != null
										&& billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

									for (ProductDetails productDetails : productDetailsList) {
											billingManager.consumeAsync(purchase.getPurchaseToken());
									}
								}
							}
						});
					}
				}
			});
		}
	}
    
	/**
	 * Queries in-app product details for a single id and hands the response to the given listener.
	 */
	private static void querySkuDetails(String skuId, ProductDetailsResponseListener listener) {
		Log.d("Google Utils", "querySkuDetails");
		billingManager.querySkuDetailsAsync(skuId,BillingClient.ProductType.INAPP, listener );
	}
	
	/**
	 * commit writes synchronously before returning. If the preferences object is null, nothing is
	 * written.
	 */
	public static void putIntInfoToXml(Context context, String key, int value){
		SharedPreferences info = context.getSharedPreferences(_SDKBASEINFO_XML_NAME, Context.MODE_PRIVATE);
		if(info == null){
		 	return;
		}

		SharedPreferences.Editor obj = info.edit();
		
		obj.putInt(key, value);
		obj.commit();
	}
	
	/**
	 * Returns Integer.MIN_VALUE both for a null context and for a missing key. A stored MIN_VALUE
	 * therefore can't be told apart from an absent one.
	 */
	public static int getIntInfoFromXml(Context context, String key){
		SharedPreferences info = null;
		
		if(context != null)
		{
			info = context.getSharedPreferences(_SDKBASEINFO_XML_NAME, Context.MODE_PRIVATE);
		}

		if(info == null){
			return Integer.MIN_VALUE;
		}
		
		return info.getInt(key, Integer.MIN_VALUE);
	}
}
