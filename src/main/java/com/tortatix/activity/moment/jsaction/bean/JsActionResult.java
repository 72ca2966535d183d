/*
 * Builds the results returned for JS actions: a numeric code, a message and a typed result,
 * usually wrapped in a JsAction whose type is cancelUploadingFiles or finishUploadingFiles. Static
 * factories cover a user cancel, login data, an avatar image, a list of images, a single video,
 * and a failure with the caller's code. Upload results nest an UploadResultBean, which records the
 * source and media type and holds either image beans or one video bean. The code, message and
 * result fields carry Gson's @Expose, so a Gson set to serialise only exposed fields still writes
 * them.
 */
package com.tortatix.activity.moment.jsaction.bean;

import com.tortatix.activity.annotation.Keep;
import com.tortatix.activity.media.bean.MediasInfo;
import com.tortatix.activity.moment.AppGameInfo;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@Keep
public final class JsActionResult<T> {

    /**
     * Type strings set on the envelope. cancelUploadingFiles uses the first. Every upload-finish
     * factory uses the second, whether it reports success or failure.
     */
    public static String CANCEL_UPLOAD_FILES = "cancelUploadingFiles";
    public static String FINISH_UPLOAD_FILES = "finishUploadingFiles";

    /**
     * Produces code -508 with message "User cancel", no result and no funcname, typed
     * CANCEL_UPLOAD_FILES.
     */
    public static JsAction<JsActionResult<Object>> cancelUploadingFiles() {
        JsAction<JsActionResult<Object>> jsActionJsActionResultJsAction = new JsAction<>();
        JsActionResult<Object> objectJsActionResult = new JsActionResult<>();

        objectJsActionResult.setCode(-508);
        objectJsActionResult.setMessage("User cancel");
        jsActionJsActionResultJsAction.setData(objectJsActionResult);
        jsActionJsActionResultJsAction.setType(CANCEL_UPLOAD_FILES);
        return jsActionJsActionResultJsAction;
    }

    /**
     * Code 0 with message "OK" marks success in the factories below. Failures carry the code the
     * caller passes in.
     */
    @Expose
    private int code;
    @Expose
    private String message;
    @Expose
    private T result;

    /**
     * Unlike the upload factories, this returns the bare result, not wrapped in a JsAction. It
     * always uses code 0 and "OK".
     */
    public static JsActionResult<AppGameInfo> createGetLoginDataResult(AppGameInfo appGameInfo) {
        JsActionResult<AppGameInfo> appGameInfoJsActionResult = new JsActionResult<>();
        appGameInfoJsActionResult.setCode(0);
        appGameInfoJsActionResult.setMessage("OK");
        appGameInfoJsActionResult.setResult(appGameInfo);
        return appGameInfoJsActionResult;
    }

    /**
     * from takes FROM_CIRCLE or FROM_AVATAR, and mediaType takes TYPE_IMAGE or TYPE_VIDEO.
     */
    @Keep
    public static final class UploadResultBean {
        /**
         * 上传文件来源
         */
        public static final int FROM_CIRCLE = 1;
        /**
         * ImagePickerBean.isAvatar compares its from value against this constant, and
         * createAvatarResult sets it.
         */
        public static final int FROM_AVATAR = 2;

        /**
         * TYPE_IMAGE is set by the avatar and image-list factories. TYPE_VIDEO is set only by
         * createVideoResult.
         */
        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_VIDEO = 2;

        private int from;
        private int mediaType;
        /**
         * The factories fill images for image results and video for video results. The other field
         * stays null.
         */
        private List<ImageBean> images;
        private VideoBean video;

        public int getFrom() {
            return from;
        }

        public List<ImageBean> getImages() {
            return images;
        }

        public int getMediaType() {
            return mediaType;
        }

        public VideoBean getVideo() {
            return video;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public void setImages(List<ImageBean> images) {
            this.images = images;
        }

        public void setMediaType(int mediaType) {
            this.mediaType = mediaType;
        }

        public void setVideo(VideoBean video) {
            this.video = video;
        }

        @Override
        public String toString() {
            return "ResultData{" +
                    "from=" + from +
                    ", mediaType=" + mediaType +
                    ", images=" + images +
                    ", video=" + video +
                    '}';
        }
    }

    /**
     * In this file the factories set only width, height and url from the media result, so key
     * stays null.
     */
    @Keep
    public static final class ImageBean {
        private String key;
        private String url;
        private int width;
        private int height;


        public int getHeight() {
            return height;
        }

        public String getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public String toString() {
            return "ImageBean{" +
                    "key='" + key + '\'' +
                    ", url='" + url + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /**
     * createVideoResult sets only url and cover. key stays null, and coverWidth and coverHeight
     * stay 0.
     */
    @Keep
    public static final class VideoBean {
        private String key;
        private String url;
        private String cover;
        private int coverWidth;
        private int coverHeight;

        public String getCover() {
            return cover;
        }

        public int getCoverHeight() {
            return coverHeight;
        }

        public int getCoverWidth() {
            return coverWidth;
        }

        public String getKey() {
            return key;
        }

        public String getUrl() {
            return url;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setCoverHeight(int coverHeight) {
            this.coverHeight = coverHeight;
        }

        public void setCoverWidth(int coverWidth) {
            this.coverWidth = coverWidth;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "VideoBean{" +
                    "key='" + key + '\'' +
                    ", url='" + url + '\'' +
                    ", cover='" + cover + '\'' +
                    ", coverWidth=" + coverWidth +
                    ", coverHeight=" + coverHeight +
                    '}';
        }
    }


    /**
     * Wraps one picked image as an avatar upload: FROM_AVATAR, TYPE_IMAGE, and a one-element list
     * sized exactly for it. Width, height and url come from mediasInfo.getMediaResult().
     */
    public static JsAction<JsActionResult<UploadResultBean>> createAvatarResult(MediasInfo mediasInfo) {
        JsAction<JsActionResult<UploadResultBean>> resultJsAction = new JsAction<>();
        JsActionResult<UploadResultBean> uploadResultBeanJsActionResult = new JsActionResult<>();
        uploadResultBeanJsActionResult.setCode(0);
        uploadResultBeanJsActionResult.setMessage("OK");
        UploadResultBean uploadResultBean = new UploadResultBean();

        uploadResultBean.setFrom(UploadResultBean.FROM_AVATAR);
        uploadResultBean.setMediaType(UploadResultBean.TYPE_IMAGE);

        List<ImageBean> objects = new ArrayList<>(1);
        ImageBean imageBean = new ImageBean();
        imageBean.setWidth(mediasInfo.getMediaResult().getWidth());
        imageBean.setHeight(mediasInfo.getMediaResult().getHeight());
        imageBean.setUrl(mediasInfo.getMediaResult().getSourceUrl());
        objects.add(imageBean);
        uploadResultBean.setImages(objects);
        uploadResultBeanJsActionResult.setResult(uploadResultBean);
        resultJsAction.setType(FINISH_UPLOAD_FILES);
        resultJsAction.setData(uploadResultBeanJsActionResult);
        return resultJsAction;
    }


    /**
     * Builds one ImageBean per item in list order, tagged FROM_CIRCLE and TYPE_IMAGE. An empty
     * list still yields code 0, "OK" and an empty images list.
     */
    public static JsAction<JsActionResult<UploadResultBean>> createImagesResult(List<MediasInfo> mediasInfos) {

        JsAction<JsActionResult<UploadResultBean>> resultJsAction = new JsAction<>();
        JsActionResult<UploadResultBean> uploadResultBeanJsActionResult = new JsActionResult<>();
        uploadResultBeanJsActionResult.setCode(0);
        uploadResultBeanJsActionResult.setMessage("OK");
        UploadResultBean uploadResultBean = new UploadResultBean();

        uploadResultBean.setFrom(UploadResultBean.FROM_CIRCLE);
        uploadResultBean.setMediaType(UploadResultBean.TYPE_IMAGE);

        List<ImageBean> objects = new ArrayList<>(mediasInfos.size());
        for (MediasInfo mediasInfo : mediasInfos) {
            ImageBean imageBean = new ImageBean();
            imageBean.setWidth(mediasInfo.getMediaResult().getWidth());
            imageBean.setHeight(mediasInfo.getMediaResult().getHeight());
            imageBean.setUrl(mediasInfo.getMediaResult().getSourceUrl());
            objects.add(imageBean);
        }
        uploadResultBean.setImages(objects);
        uploadResultBeanJsActionResult.setResult(uploadResultBean);
        resultJsAction.setType(FINISH_UPLOAD_FILES);
        resultJsAction.setData(uploadResultBeanJsActionResult);
        return resultJsAction;
    }

    /**
     * Reports one video from the media result's source URL and cover, tagged FROM_CIRCLE and
     * TYPE_VIDEO. The images list stays null.
     */
    public static JsAction<JsActionResult<UploadResultBean>> createVideoResult(MediasInfo mediasInfo) {

        JsAction<JsActionResult<UploadResultBean>> resultJsAction = new JsAction<>();
        JsActionResult<UploadResultBean> uploadResultBeanJsActionResult = new JsActionResult<>();
        uploadResultBeanJsActionResult.setCode(0);
        uploadResultBeanJsActionResult.setMessage("OK");
        UploadResultBean uploadResultBean = new UploadResultBean();

        uploadResultBean.setFrom(UploadResultBean.FROM_CIRCLE);
        uploadResultBean.setMediaType(UploadResultBean.TYPE_VIDEO);

        VideoBean videoBean = new VideoBean();
        videoBean.setUrl(mediasInfo.getMediaResult().getSourceUrl());
        videoBean.setCover(mediasInfo.getMediaResult().getVideoCover());
        uploadResultBean.setVideo(videoBean);
        uploadResultBeanJsActionResult.setResult(uploadResultBean);
        resultJsAction.setType(FINISH_UPLOAD_FILES);
        resultJsAction.setData(uploadResultBeanJsActionResult);
        return resultJsAction;
    }

    /**
     * 失败返回
     */
    public static JsAction<JsActionResult<UploadResultBean>> createFailFinishResult(int code, String message) {
        // The result stays null here, so a failure differs from a success by its code, its message
        // and the missing payload. The type is still FINISH_UPLOAD_FILES.
        JsAction<JsActionResult<UploadResultBean>> resultJsAction = new JsAction<>();
        resultJsAction.setType(FINISH_UPLOAD_FILES);
        JsActionResult<UploadResultBean> uploadResultBeanJsActionResult = new JsActionResult<>();
        uploadResultBeanJsActionResult.setCode(code);
        uploadResultBeanJsActionResult.setMessage(message);
        resultJsAction.setData(uploadResultBeanJsActionResult);
        return resultJsAction;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "JsActionResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", result=" + result +
                '}';
    }
}
