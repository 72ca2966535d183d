package com.wpsdk.permission.newapi;

import java.util.List;

/**
 * Stand-in for the maker's permission library: only the answer type its callers implement; the
 * request itself is made by the project's PermissionManager with Android's own calls.
 */
public class PermissionUtil {

    public interface PermissionCallback {
        void onPermissionResult(List<String> passed, List<String> granted, List<String> denied);
    }
}
