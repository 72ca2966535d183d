/*
 * Gives one shared entry point for the player widgets: it builds live and on-demand players,
 * starts on-demand playback while keeping the list of address entries for the current video, and
 * supplies a fixed set of speed choices. Each startPlay replaces the address list that
 * getAddressList returns.
 */
package com.tortatix.player;

import android.content.Context;

import com.tortatix.player.model.VideoBaseControllerBean;
import com.tortatix.player.model.VideoControllerListBean;
import com.tortatix.player.widget.WMLivePlayer;
import com.tortatix.player.widget.WMVodPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlayerUtil {
    private String currentAddress;
    /**
     * Created on the first getInstance call and shared after that.
     */
    private static PlayerUtil INSTANCE;
    private List<VideoControllerListBean> mAddressList = new ArrayList<>();

    private PlayerUtil() {
    }

    public static PlayerUtil getInstance() {
        if (INSTANCE == null) INSTANCE = new PlayerUtil();
        return INSTANCE;
    }

    public WMLivePlayer createLivePlayer(Context context) {
        // A null context fails here with NullPointerException before any widget is built.
        if (context == null) throw new NullPointerException();
        return new WMLivePlayer(context);
    }

    public WMVodPlayer createVodPlayer(Context context) {
        if (context == null) throw new NullPointerException();
        return new WMVodPlayer(context);
    }

    public void init() {}

    public void startPlay(WMVodPlayer wmVodPlayer, String videoUrl, String videoName, String fluencySpecifier, List<VideoControllerListBean> list) {
        currentAddress = videoUrl;
        mAddressList.clear();
        // With no list supplied, a single PLAY_URL entry is built from videoUrl with the fluency
        // label and rate 1, so the address list is never empty after this call.
        if (list == null || list.size() == 0) {
            VideoControllerListBean.Builder builder = new VideoControllerListBean.Builder(VideoBaseControllerBean.PLAY_URL);
            builder.setDefinitionAddressList(videoUrl);
            builder.setContent(fluencySpecifier);
            builder.setRate(1f);
            mAddressList.add(builder.build());
        } else {
            mAddressList.addAll(list);
        }
        wmVodPlayer.setTitle(videoName, fluencySpecifier);
        // Playback always starts from videoUrl; a supplied list only fills the address entries.
        wmVodPlayer.startPlay(currentAddress);
    }

    /**
     * Returns the live list, which the next startPlay clears and refills.
     */
    public List<VideoControllerListBean> getAddressList() {
        return mAddressList;
    }

    /**
     * Builds a new list on each call, with six PLAY_RATE entries ordered from 2x down to 0.5x.
     */
    public List<VideoControllerListBean> getNewRateList() {
        List<VideoControllerListBean> rateList = new ArrayList<>();
        rateList.add(new VideoControllerListBean.Builder(VideoBaseControllerBean.PLAY_RATE).setRate(2f).build());
        rateList.add(new VideoControllerListBean.Builder(VideoBaseControllerBean.PLAY_RATE).setRate(1.5f).build());
        rateList.add(new VideoControllerListBean.Builder(VideoBaseControllerBean.PLAY_RATE).setRate(1.25f).build());
        rateList.add(new VideoControllerListBean.Builder(VideoBaseControllerBean.PLAY_RATE).setRate(1f).build());
        rateList.add(new VideoControllerListBean.Builder(VideoBaseControllerBean.PLAY_RATE).setRate(0.75f).build());
        rateList.add(new VideoControllerListBean.Builder(VideoBaseControllerBean.PLAY_RATE).setRate(0.5f).build());
        return rateList;
    }

}
