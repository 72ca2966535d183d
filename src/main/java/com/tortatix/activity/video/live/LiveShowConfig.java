package com.tortatix.activity.video.live;

/**
 * 直播视图配置: the live page and where the view lies on the game's screen, in dp. A width or
 * height of 0 fills the screen that way. The stream url comes from the page (createVideoPlayer).
 */
public class LiveShowConfig {
    public String mUrl;
    public int mX;
    public int mY;
    public int mWidth;
    public int mHeight;
}
