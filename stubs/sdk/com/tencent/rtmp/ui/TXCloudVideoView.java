// Stand-in for the Tencent LiteAV render view: a plain black surface, no video is drawn.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void onDestroy() {
        removeAllViews();
    }
}
