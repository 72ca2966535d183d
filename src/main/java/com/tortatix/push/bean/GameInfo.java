package com.tortatix.push.bean;

/** The game that uses push, saved through PushState.saveGameInfo. */
public class GameInfo {
    private final String gameId;
    private final String gameName;

    public GameInfo(String gameId, String gameName) {
        this.gameId = gameId;
        this.gameName = gameName;
    }
}
