/*
 * Playback operations a player offers; startPlay and stopPlay return an int status, and events go
 * to the registered PlayerListener.
 */
package com.tortatix.player.common;

public interface IPlayer {

	boolean isPlaying();

	void pause(boolean onlyAudio);

	void release();

	void resume(boolean onlyVideo);

	void setMute(boolean isMute);

	void setPlayerListener(PlayerListener playerListener);

	void setRenderRotation(int rotation);

	int startPlay(String url);

	int stopPlay();

}
