package com.tortatix.activity.models;

/**
 * Page message screenShots: capture the WebView as a PNG and answer its data url.
 */
public class ScreenShotsInfo extends BaseInfo {
}
