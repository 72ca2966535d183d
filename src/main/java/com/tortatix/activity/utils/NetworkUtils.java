/*
 * Network checks: whether the active network is connected, and whether a URL's host lies within an
 * allowed-domain list.
 */
package com.tortatix.activity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.List;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * url 的 host 等于或属于某个允许的域名; 列表为空时全部允许
     */
    public static boolean isAllowedDomain(String url, List<String> domains) {
        if (domains == null || domains.isEmpty()) {
            return true;
        }
        String host = url == null ? null : Uri.parse(url).getHost();
        // With a list set, a null URL or one without a host, such as a relative path, is refused.
        if (host == null) {
            return false;
        }
        for (String domain : domains) {
            // Matching on a dot boundary: for domain example.com, host a.example.com passes but
            // badexample.com does not.
            if (domain != null && (host.equals(domain) || host.endsWith("." + domain))) {
                return true;
            }
        }
        return false;
    }
}
