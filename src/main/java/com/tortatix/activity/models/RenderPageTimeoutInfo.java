package com.tortatix.activity.models;

/**
 * Page message renderPageTimeout: the page gave up drawing; its dialog closes.
 */
public class RenderPageTimeoutInfo extends BaseInfo {
}
