/*
 * Base for player setting items, whose type marks each one as a play rate (PLAY_RATE) or a line
 * address (PLAY_URL).
 */
package com.tortatix.player.model;

public abstract class VideoBaseControllerBean {

    /**
     * 0，代表播放速度
     * 1，代表线路地址
     *
     */
    protected int type = PLAY_RATE;

    public static final int PLAY_RATE = 0;
    public static final int PLAY_URL = 1;


    public abstract int getType();

}
