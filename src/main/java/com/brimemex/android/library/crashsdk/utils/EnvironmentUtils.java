package com.brimemex.android.library.crashsdk.utils;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Env files: JSON objects of the crash environment.
 */
public final class EnvironmentUtils {

	private EnvironmentUtils() {
	}

	/**
	 * The env file as JSON, or an empty object when it cannot be read.
	 */
	public static JSONObject readEnvironment(File file) {
		try {
			return readJson(file);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * The env file as JSON; throws when it cannot be read or parsed.
	 */
	public static JSONObject readJson(File file) throws Exception {
		return new JSONObject(FileUtils.readString(file));
	}

	/**
	 * Union of both; a crash-time value wins over a running one of the same key.
	 */
	public static JSONObject mergeEnvironment(JSONObject crash, JSONObject running) {
		JSONObject result = new JSONObject();
		try {
			for (JSONObject source : new JSONObject[]{running, crash}) {
				Iterator<String> keys = source.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					result.put(key, source.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
