/*
 * Callbacks from VodShowView for a single tap and for volume or brightness changes.
 */
package com.tortatix.player.widget.vod;

public interface IVodClickListener {

    void onSingleTapUp();
    void onVolumeChange(float percent);
    void onBrightnessChange(float currentBrightness);
}
