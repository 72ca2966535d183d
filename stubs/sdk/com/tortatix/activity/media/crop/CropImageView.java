package com.tortatix.activity.media.crop;

/**
 * Stand-in for the image-crop library's crop view: only its guidelines option, which the SDK
 * passes on.
 */
public class CropImageView {

    public enum c {
        ON
    }
}
