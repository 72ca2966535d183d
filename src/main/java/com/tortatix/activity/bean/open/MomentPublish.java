/*
 * Read-only result of publishing a moment: its id, the author's uid and role, the text, the media
 * urls and the publish time.
 */
package com.tortatix.activity.bean.open;

import java.util.List;

/**
 * 发布结果: the moment as the service published it.
 */
public class MomentPublish {

    private String momentId;
    private String uid;
    private String roleId;
    private String content;
    /**
     * images, video and videoCover mirror the media fields of MomentEntity, the content sent when
     * publishing.
     */
    private List<String> images;
    private String video;
    private String videoCover;
    /**
     * Unset numeric fields read as 0 and unset references as null.
     */
    private long publishTime;

    public String getMomentId() {
        return momentId;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImages() {
        return images;
    }

    public String getVideo() {
        return video;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public long getPublishTime() {
        return publishTime;
    }
}
