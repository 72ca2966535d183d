package com.tortatix.activity.models;

/**
 * Page message share: forwarded whole to the game's OnJsActionListener.
 */
public class ShareInfo extends BaseInfo {
}
