/*
 * Gson fills gameId from the answer's data object; there is no setter.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

public class GameIdBean {
    private String gameId;

    public String getGameId() {
        return gameId;
    }
}
