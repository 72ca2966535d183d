package com.tortatix.activity.models;

/**
 * Page message renderPageComplete: the page is drawn and may be shown at full size.
 */
public class RenderPageCompleteInfo extends BaseInfo {
}
