/*
 * Callbacks for closing and for opening or closing the floating window.
 */
package com.tortatix.player.widget.vod;

public interface IVodBtnClickListener {

    public void close();

    public void floatWindow(boolean open);
}
