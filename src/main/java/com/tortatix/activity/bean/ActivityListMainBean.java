/*
 * Reply of an activity-list request: a status code, a message, and a list of entries, each holding
 * an info object with an activity url.
 */
package com.tortatix.activity.bean;

import java.util.List;

/**
 * getActivityListByType 的应答
 */
public class ActivityListMainBean {

    private int code;
    private String message;
    /**
     * Has no initializer, so it stays null unless the reply fills it; a caller iterating it must
     * expect null.
     */
    private List<ActivityByTypeBean> result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<ActivityByTypeBean> getResult() {
        return result;
    }

    public static class ActivityByTypeBean {
        private ActivityInfo activityInfo;

        public ActivityInfo getActivityInfo() {
            return activityInfo;
        }
    }

    public static class ActivityInfo {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
