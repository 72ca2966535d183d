/*
 * Adds callbacks for playback rate changes and for current, total and playable positions.
 */
package com.tortatix.player.common;

public interface IVodPlayerListener extends PlayerListener{

    void playRateChange(float rate);

    void onProgress(int currentPosition, int duration,int playableDuration);
}
