/*
 * Rewrites chosen entries of a parameter map in place: for each key in the comma-separated list, a
 * non-empty value becomes its StringDecryptor result with every plus sign turned into a minus, and
 * a failure is logged and leaves the old value.
 */
package com.tortatix.activity.utils.crypto;

import android.text.TextUtils;

import com.tortatix.activity.utils.Logger;

import java.util.HashMap;

public class MapDecryptor {

    public static void decryptFields(HashMap<String, String> params, String decrypt) {
        String[] array = decrypt.split(",");
        // Only a string made of nothing but commas splits into zero keys.
        if (array.length <= 0) return;
        Logger.i("size = " + params.size());
        for (String key : array) {
            String value = params.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                String decryptStr = StringDecryptor.decrypt(value, "");
                if (decryptStr.contains("+")) decryptStr = decryptStr.replaceAll("\\+", "-");
                params.put(key, decryptStr);
            } catch (Exception e) {
                Logger.e(e.toString());
            }
        }

    }

}
