/*
 * Eleven fixed category names for picture and video assets, such as avatar, chat or video cover
 * pictures. The class holds only string constants and no logic, so any caller that compares a
 * category with equals depends on the exact spellings below.
 */
package com.tortatix.activity.cos;

import com.tortatix.activity.annotation.Keep;

@Keep
public class CosConstant {

    public final static String COS_ACTIVITY_PICTURE = "activityPicture";

    public final static String COS_POSTER_PICTURE = "posterPicture";

    public final static String COS_AVATAR_PICTURE = "headPicture";

    public final static String COS_BACKGROUND_PICTURE = "backgroundPicture";

    public final static String COS_DYNAMIC_PICTURE = "dynamicPicture";

    public final static String COS_CAMERA_PICTURE = "cameraPicture";

    public final static String COS_ALBUM_PICTURE = "albumPicture";

    public final static String COS_DEFAULT_PICTURE = "defaultPicture";

    public final static String COS_VIDEO = "video";

    public final static String COS_VIDEO_COVER_PICTURE = "coverPicture";

    public final static String COS_CHAT_PICTURE = "chatPicture";
}
