/*
 * Reports whether an extra-file upload to COS succeeded.
 */
package com.brimemex.android.library.crashsdk.net;

public interface ExtraUploadListener {
    void onExtraUploaded(boolean success);
}
