/*
 * Callbacks from FloatWindowVodView's close, restore and play buttons; clickPlayBtn's result picks
 * the play icon.
 */
package com.tortatix.player.widget.vod;

public interface IVodFloatWindowClickListener {

    public void close();

    public boolean clickPlayBtn();

    public void cancelFloatWindow();
}
