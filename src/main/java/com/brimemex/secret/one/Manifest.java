/*
 * Holds this app's custom permission name as a constant string.
 */
package com.brimemex.secret.one;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.brimemex.secret.one.permission.MIPUSH_RECEIVE";
    }
}
