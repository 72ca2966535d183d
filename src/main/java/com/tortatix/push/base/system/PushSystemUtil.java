package com.tortatix.push.base.system;

import android.os.Build;

/** The phone's push system: 7 Huawei, 3 OPPO, 4 vivo, 1 any other (served by Xiaomi's MiPush). */
public class PushSystemUtil {

    public static int getPushSystemType() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        switch (manufacturer) {
            case "huawei":
                return 7;
            case "oppo":
                return 3;
            case "vivo":
                return 4;
            default:
                return 1;
        }
    }
}
