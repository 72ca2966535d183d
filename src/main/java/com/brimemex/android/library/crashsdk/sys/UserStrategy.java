package com.brimemex.android.library.crashsdk.sys;

/**
 * The app's crash SDK settings: its id and key at the crash log server (the key salts the body
 * signature) and its channels.
 */
public class UserStrategy {

	private final String appID;
	private final String appKEY;
	private final String appChannel;
	private final String appSubChannel;

	public UserStrategy(String appID, String appKEY, String appChannel, String appSubChannel) {
		this.appID = appID;
		this.appKEY = appKEY;
		this.appChannel = appChannel;
		this.appSubChannel = appSubChannel;
	}

	public String getAppID() {
		return appID;
	}

	public String getAppKEY() {
		return appKEY;
	}

	public String getAppChannel() {
		return appChannel;
	}

	public String getAppSubChannel() {
		return appSubChannel;
	}
}
