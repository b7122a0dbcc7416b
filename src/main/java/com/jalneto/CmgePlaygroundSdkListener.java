/*
 * Turns login and payment outcomes into string messages for the Unity object "Global", sent
 * through UnityPlayer.UnitySendMessage. callback builds a JSON payload with buildJson. On success
 * it stores the LoginResult both on this instance and in CmgePlaygroundSdkUtil.loginResult, and
 * isSwitchAccount picks the message name. A non-zero code sends an error message instead.
 * onPayFinish reduces a PayCallbackInfo to "1" or "0", and the share callback forwards its integer
 * unchanged.
 */
package com.jalneto;

import com.unity3d.player.UnityPlayer;
import com.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CmgePlaygroundSdkListener
{
	final private static String TAG = "HitmanReborn:CmgeLySdkListener";
	/**
	 * Decides which message a successful login sends: false gives OnCmgeLySdkLoginResult, true
	 * gives OnCmgeLySdkSwitchAccount. CmgePlaygroundSdkUtil.onCreate sets it to true on its second
	 * listener.
	 */
	public boolean isSwitchAccount = false;
	
	/**
	 * Holds the last successful result; failed callbacks leave it as it was.
	 */
	public LoginResult mLoginResult = null;
	
	/**
	 * Treats 0 (ILoginCallback.SUCCEEDED) as success. For example, a failed Google sign-in arrives
	 * with -3 and produces OnCmgeLySdkLoginResultError, and nothing is stored.
	 */
	public void callback(int resultCode, String resultDesc, LoginResult loginResult){
		LogUtil.d("Listener callback: " + resultDesc);
		if (resultCode == 0) {
			JSONObject jsonObject = buildJson(resultCode, resultDesc, loginResult);
			
			// Writing the shared static field is what makes realNameRegister return true and lets
			// pay read the user id and name.
			CmgePlaygroundSdkUtil.loginResult = loginResult;
			mLoginResult = loginResult;
			
			if(!isSwitchAccount)
			{
				UnityPlayer.UnitySendMessage("Global", "OnCmgeLySdkLoginResult", jsonObject.toString());
			}
			else
			{
				UnityPlayer.UnitySendMessage("Global", "OnCmgeLySdkSwitchAccount", jsonObject.toString());
			}
		} else {
			LogUtil.e("Listener_resultCode" + resultCode + "+" + resultDesc);
			JSONObject jsonObject = buildJson(resultCode, resultDesc, loginResult);
			// The error path leaves both stored results untouched, so an earlier successful login
			// stays in place.
			UnityPlayer.UnitySendMessage("Global", "OnCmgeLySdkLoginResultError", jsonObject.toString());
		}
	}
	
	/**
	 * Only statusCode is tested. Unity receives "1" for 0 and "0" for anything else, so an unset
	 * STATUS_FAILURE (-1) sends "0".
	 */
	public void onPayFinish(PayCallbackInfo info)
	{
		int resultCode = info.statusCode;
		String resultDesc = info.desc;
		
		LogUtil.e("onPayFinish" + resultCode);
		if (resultCode == 0) {
			UnityPlayer.UnitySendMessage("Global", "OnCmgeLySdkPayResult", "1");
		} else {
			UnityPlayer.UnitySendMessage("Global", "OnCmgeLySdkPayResult", "0");
		}
	}
	
	public void onPayResult(int resultCode, String resultDesc)
	{
	
	}
    
    /*
     * 注销
     */
    public void onLogout(){
    }
	public void onExit(int resultCode){
	
	}
	
	public void onInitResult(int resultCode, String resultDesc){
	}
	
	public void OnFBImageShareCallBack(int result){
		LogUtil.d("OnFBImageShare_OnFBImageShareCallBack : " + result);
		// Sends the result as its decimal text, so 1 becomes "1".
		UnityPlayer.UnitySendMessage("Global", "OnCmgeFBImageShareCallBack", ""+result);
	}
	
	/**
	 * A null loginResult is replaced with an empty one so the field reads below can't fail. Its
	 * loginType stays -1, so the channel becomes "unknown_-1".
	 */
	private JSONObject buildJson(int resultCode, String resultDesc, LoginResult loginResult){
		
		 if(loginResult == null)
		 {
			 loginResult = new LoginResult(null, null, 0, 0, null, 0, null, false, false);
		 }
		
		int resultType = loginResult.loginType;
		// Starts from "unknown_" plus the raw number, and the four checks below override it. Their
		// values are distinct, so at most one matches. A Google result with loginType 6 equals
		// TGOOGLE's 6 and yields "google".
		String loginType = "unknown_" + resultType;
		if (resultType == LoginResult.EnumThirdType.TFACE_BOOK.getValue()) {
			loginType = "facebook";
		}
		if (resultType == LoginResult.EnumThirdType.TLINE.getValue()) {
			loginType = "line";
		}
		if (resultType == LoginResult.EnumThirdType.TGUEST.getValue()) {
			loginType = "guest";
		} 
		if (resultType == LoginResult.EnumThirdType.TGOOGLE.getValue()) {
			loginType = "google";
		}

		JSONObject jsonObject = new JSONObject();
		try {
			// The code is sent as text, so -3 becomes "-3".
			jsonObject.put("resultCode", resultCode + "" );
			jsonObject.put("resultDescription", resultDesc == null ? "" : resultDesc);
			jsonObject.put("suc", true);
			
			// userID, userName and token get defaults when null ("0", "", ""), while sdkUserID and
			// sdkUsername receive the raw values.
			jsonObject.put("userID", loginResult.userId == null ? "0" : loginResult.userId);
			jsonObject.put("userName", loginResult.userName == null ? "" : loginResult.userName);
			jsonObject.put("token", loginResult.sign == null ? "" : loginResult.sign);
			// Every LoginResult built in CmgePlaygroundSdkUtil passes 0 as the timestamp, so this
			// sends 0 for those results.
			jsonObject.put("timestamp", loginResult.timestamp);
			jsonObject.put("sdkUserID", loginResult.userId);
			jsonObject.put("sdkUsername", loginResult.userName);
			jsonObject.put("extension", "");
			jsonObject.put("channel", loginType);
		} 
		catch (JSONException e) 
		{
			LogUtil.e("Listener callback:" + e.getMessage());
			// If any put fails, an empty object replaces the partial one, and Unity then receives
			// "{}".
			jsonObject = new JSONObject();
		}

		return jsonObject;
	}
}
