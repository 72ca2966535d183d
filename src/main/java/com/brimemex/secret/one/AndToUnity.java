/*
 * Forwards SDK and system events from Java to the Unity side. Every public method turns its
 * arguments into one string, either passed through, converted with String.valueOf or built as a
 * JSON object, and hands it to CallUnityMethod, which sends it to the Unity object named SdkObject
 * under a message name. Each method catches and prints its own exceptions, so they never reach the
 * Java caller. Message names mostly equal the method names, but some differ, such as
 * getCertifyInfo, OnKeyEvent and onGetUserRoleInfoListResult, and the Unity receiver must use the
 * sent names.
 */
package com.brimemex.secret.one;

import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class AndToUnity {

    /**
     * Sends one JSON object whose keys are case-sensitive and mixed: userId and token in lower
     * camel case, the rest capitalised, and the accessToken value travels under the key BIName.
     */
    public static void onLoginSucceed(String userId, String token ,int channelId,String channelName ,
    int mainChannelId ,int subChannelId,String accessToken,String uuid) {
        try {
            JSONObject data = new JSONObject();
            data.put("userId", userId);
            data.put("token", token);
			data.put("ChannelId", channelId);
			data.put("ChannelName", channelName);
			data.put("MainChannelId", mainChannelId);
			data.put("SubChannelId", subChannelId);
			data.put("BIName", accessToken);
			data.put("UUID", uuid);
            CallUnityMethod("onLoginSucceed", data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * Events that carry no data send an empty string as the message.
	 */
	public static void onLoginFailed() {
        try {
            CallUnityMethod("onLoginFailed","");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	public static void onLoginCancelled() {
        try {
            CallUnityMethod("onLoginCancelled","");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	public static void onLogoutSucceed() {
        try {
            CallUnityMethod("onLogoutSucceed","");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	public static void onLogoutFailed() {
        try {
            CallUnityMethod("onLogoutFailed","");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	public static void onExit() {
        try {
            CallUnityMethod("onExit","");
        } catch (Exception e) {
            e.printStackTrace();
        }
    } 
	
	/**
	 * Nothing is sent when result is null.
	 */
	public static void fobidGame(FatigueManageBaseInfo result, String appId) {
        if (result != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("status", result.getStatus());
                data.put("bannedType", result.getBannedType());
                data.put("realUser", result.getRealUser());
                // A null reason or notice becomes the string null, because putting a null value
                // into a JSONObject removes the key; this keeps both keys present for Unity.
                data.put("bannedReason", result.getBannedReason() == null ?
                        "null" : result.getBannedReason());
                data.put("breakNotice", result.getBreakNotice() == null ?
                        "null" : result.getBreakNotice());
                data.put("dayOnlineDuration", result.getDayOnlineDuration());
                data.put("age", result.getAge());
				data.put("isCallback", appId);
                CallUnityMethod("fobidGame", data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
    /**
     * The survey string is passed through as received, with no JSON wrapping.
     */
    public static void onSurveyFinish(String surveyStr)
    {
		try
        {
        	CallUnityMethod("onSurveyFinish",surveyStr);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	/**
	 * The four payment results each send only the order string, so Unity tells them apart solely
	 * by message name.
	 */
	public static void onPaySucceed(String cpOrder)
    {
		try
        {
        	CallUnityMethod("onPaySucceed",cpOrder);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	public static void onPayFailed(String cpOrder)
    {
		try
        {
        	CallUnityMethod("onPayFailed",cpOrder);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	public static void onPayCancelled(String cpOrder)
    {
		try
        {
        	CallUnityMethod("onPayCancelled",cpOrder);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	public static void onPayUnkown(String cpOrder)
    {
		try
        {
        	CallUnityMethod("onPayUnkown",cpOrder);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	
	public static void OnUserTerm(String str)
    {
		try
        {
        	CallUnityMethod("OnUserTerm",str);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	public static void IsOpenPermossions(String result)
    {
		try
        {
        	CallUnityMethod("IsOpenPermossions",result);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * The Java name differs from the Unity message getCertifyInfo; the int arrives as its decimal
	 * string, e.g. 2 becomes "2".
	 */
	public static void OnGetCertifyInfo(int authType)
    {
		try
        {
        	CallUnityMethod("getCertifyInfo",String.valueOf(authType));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * code is sent as a JSON string, not a number, next to the isLogin string.
	 */
	public static void OnCertifyIntent(int authType , String isLogin)
    {
		try
		{
			JSONObject data = new JSONObject();
			data.put("code", String.valueOf(authType));
			data.put("isLogin", isLogin);
			CallUnityMethod("OnCertifyIntent",data.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }
	
	public static void OnShare(String shareData)
    {
		try
        {
        	CallUnityMethod("OnShare",shareData);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	/**
	 * A separate message from OnShare; the payload is forwarded unchanged.
	 */
	public static void OnMainShare(String shareData)
    {
		try
        {
        	CallUnityMethod("OnMainShare",shareData);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	/**
	 * Both dialog results send the flag as a decimal string, and only the message name tells OK
	 * from No.
	 */
	public static void OpenDialogOK(int flag) {
        try {
            CallUnityMethod("OpenDialogOK", String.valueOf(flag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	public static void OpenDialogNo(int flag) {
        try {
            CallUnityMethod("OpenDialogNo", String.valueOf(flag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	public static void OnUnityLog(String str) {
		try {
			CallUnityMethod("OnUnityLog",str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public static void OnPhone(String str) {
		try {
			CallUnityMethod("OnPhone",str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * The award arrives in Unity as a decimal string made by String.valueOf.
	 */
	public static void OnReceiveAward(int award) {
		try {
			CallUnityMethod("OnReceiveAward", String.valueOf(award));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public static void OnRechargeActivityAward(int award) {
		try {
			CallUnityMethod("OnRechargeActivityAward", String.valueOf(award));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Success and failure both use the message onGetUserRoleInfoListResult; here the caller's
	 * result string is sent, while OnGetUserRoleInfoListFail fixes result to fail. Example:
	 * success ok and data [] give {"result":"ok","value":"[]"}.
	 */
	public static void OnGetUserRoleInfoListFinish(String success,String data) {
		try {
            JSONObject value = new JSONObject();
            value.put("result", success);
            value.put("value", data);
			CallUnityMethod("onGetUserRoleInfoListResult", value.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }	
	
	/**
	 * Same result-and-value JSON shape as the role list, under its own message name.
	 */
	public static void GetRechargeAwardResut(String success,String data) {
		try {
            JSONObject value = new JSONObject();
            value.put("result", success);
            value.put("value", data);
			CallUnityMethod("GetRechargeAwardResut", value.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public static void OnGetUserRoleInfoListFail(String data) {
		try {
            JSONObject value = new JSONObject();
            value.put("result", "fail");
            value.put("value", data);
			CallUnityMethod("onGetUserRoleInfoListResult", value.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	/**
	 * The Java name differs from the Unity message OnKeyEvent.
	 */
	public static void OnKey(String result)
    {
		try
        {
        	CallUnityMethod("OnKeyEvent",result);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

	 /**
	  * Lower-case Java name, but the message name sent is OnConfigurationChanged.
	  */
	 public static void onConfigurationChanged(String str) {
        try {
            CallUnityMethod("OnConfigurationChanged", str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static void OnDeletRole(String str) {
		try {
			CallUnityMethod("OnDeletRole", str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Package-private single exit point: every message goes to the SdkObject object, so renaming
     * that object on the Unity side breaks all callbacks.
     */
    static void CallUnityMethod(String messageName, String message) {
        UnityPlayer.UnitySendMessage("SdkObject", messageName, message);
    }

}
