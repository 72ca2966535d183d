package com.tortatix.dfga.sdk.netcheck.dns;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * A timed lookup of a host: "useTime" is the time taken in ms, "remoteInet" the addresses, or
 * null when the lookup failed.
 */
public class DnsResolver {

    public static Map<String, Object> resolve(String host) {
        Map<String, Object> result = new HashMap<>();
        long start = System.currentTimeMillis();
        InetAddress[] addresses = null;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (Exception e) {
            // an unknown host leaves the addresses null
        }
        result.put("useTime", String.valueOf(System.currentTimeMillis() - start));
        result.put("remoteInet", addresses == null || addresses.length == 0 ? null : addresses);
        return result;
    }
}
