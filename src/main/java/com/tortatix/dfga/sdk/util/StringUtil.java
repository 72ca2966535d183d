package com.tortatix.dfga.sdk.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.net.URL;
import java.util.List;

public class StringUtil {

    /** The URL's host, or "" when it is not a URL. */
    public static String getHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the host is an IPv4 or (bracketed or not) IPv6 literal. */
    public static boolean isIpAddress(String host) {
        return host != null && (Patterns.IP_ADDRESS.matcher(host).matches() || host.contains(":"));
    }

    public static String join(List<String> list) {
        return TextUtils.join(",", list);
    }
}
