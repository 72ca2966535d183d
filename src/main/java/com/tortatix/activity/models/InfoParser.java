/*
 * Maps a message's funcname to a model class, then lets that model read its own fields from the
 * JSON. parse builds the JSONObject, picks the class through create and calls readJson, which each
 * model chains to the base readJson before reading its data.
 */
package com.tortatix.activity.models;

import com.tortatix.activity.utils.Logger;

import org.json.JSONObject;

/**
 * Parses a page message into the model its funcname asks for. Never returns null: bad JSON gives a
 * plain BaseInfo with an empty funcname.
 */
public class InfoParser {

    /**
     * Unknown names, including the empty string, fall to a plain BaseInfo; a switch on a null
     * string would throw, but optString never hands one over.
     */
    private static BaseInfo create(String funcname) {
        switch (funcname) {
            case "ajax":
                return new AjaxInfo();
            case "share":
                return new ShareInfo();
            case "custom":
                return new CustomInfo();
            case "log":
                return new LogInfo();
            case "database":
                return new DatabaseInfo();
            case "notifyNextShow":
                return new NotifyNextShowInfo();
            case "requestPermission":
                return new RequestPermissionInfo();
            case "renderPageComplete":
                return new RenderPageCompleteInfo();
            case "renderPageTimeout":
                return new RenderPageTimeoutInfo();
            case "screenRotate":
                return new ScreenRotateInfo();
            case "screenShots":
                return new ScreenShotsInfo();
            case "createVodPlayer":
                return new CreateVodPlayerInfo();
            case "createVideoPlayer":
                return new VideoConfig();
            case "controlVideoPlayer":
                return new JsCommand();
            case "updateWebViewProperty":
                return new WebViewPropertyInfo();
            case "closeVideoPlayer":
                return new ClosePlayerInfo();
            case "setPlayerBackground":
                return new PlayerBackgroundInfo();
            default:
                return new BaseInfo();
        }
    }

    public static BaseInfo parse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString turns a missing funcname into "", which create maps to a plain BaseInfo.
            BaseInfo info = create(jsonObject.optString("funcname"));
            info.readJson(jsonObject);
            return info;
        } catch (Exception e) {
            Logger.e("InfoParser parse e = " + e.getMessage());
            BaseInfo info = new BaseInfo();
            info.setFuncname("");
            return info;
        }
    }
}
