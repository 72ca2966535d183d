// Stand-in for the Tencent LiteAV on-demand player's listener (com.tencent.rtmp): the callback contract only.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {

    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
