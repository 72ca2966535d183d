/*
 * Filled by Gson from the updateConfig answer; an address the server leaves out stays null.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

/**
 * The game's resource-update addresses, up to three.
 */
public class GameUpdateCfgBean {
    private String firstUrl;
    private String secondUrl;
    private String thirdUrl;

    public String getFirstUrl() {
        return firstUrl;
    }

    public String getSecondUrl() {
        return secondUrl;
    }

    public String getThirdUrl() {
        return thirdUrl;
    }
}
