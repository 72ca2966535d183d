package com.tortatix.activity.bean.open;

import java.util.List;

/**
 * 动态发布内容: the text of a moment and its media (image urls, or a video url and its cover).
 */
public class MomentEntity {

    private String content;
    private List<String> images;
    private String video;
    private String videoCover;

    public void setContent(String content) {
        this.content = content;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setVideo(String video, String videoCover) {
        this.video = video;
        this.videoCover = videoCover;
    }
}
