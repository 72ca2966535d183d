/*
 * Plays one video in a loop and lets the user add it to, or remove it from, the current selection
 * before returning to the selector. start passes the video and the selection list as intent
 * extras, and onCreate closes at once if either is missing. Results go back only through the
 * static sPreviewListener. The select button sends the list with isFinish true, while close sends
 * it with false. Playback pauses in onPause and resumes in onRestart.
 */
package com.tortatix.activity.media.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tortatix.activity.media.bean.MediasInfo;
import com.tortatix.activity.utils.ResUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoPreviewActivity extends Activity {
    /**
     * Static because it is set by the selector screen before this activity is started; when it is
     * null, the buttons just close this screen.
     */
    static PreviewListener sPreviewListener;
    List<MediasInfo> mSelectedMedias;
    MediasInfo mCurrentMedia;
    RelativeLayout mSelectLayout;
    TextView mSelectNumView;
    TextView mSelectButton;
    ImageView mCloseButton;
    View mControlView;
    private VideoView mVideoView;
    private ImageView mPlayButton;

    /**
     * 绑定监听事件
     */
    private void bindClickListeners() {
        // Appends the current video to the list unless it is already there, and returns it with
        // isFinish true, which makes the selector deliver the result and close.
        mSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (sPreviewListener != null) {
                    if (mSelectedMedias == null) {
                        mSelectedMedias = new ArrayList<>();
                    }
                    if (!mSelectedMedias.contains(mCurrentMedia)) {
                        mSelectedMedias.add(mCurrentMedia);
                    }
                    sPreviewListener.onPreviewResult(mSelectedMedias, true);
                }
                finish();
            }
        });
        // Closing sends the list, with any toggles made here, back with isFinish false, so the
        // selector keeps its screen open and takes the list as its new selection.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (sPreviewListener != null) {
                    sPreviewListener.onPreviewResult(mSelectedMedias, false);
                }
                finish();
            }
        });
        // Tapping the video area toggles play and pause, and shows the play button only while
        // paused.
        mControlView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mPlayButton.setVisibility(View.VISIBLE);
                } else {
                    mVideoView.start();
                    mPlayButton.setVisibility(View.GONE);
                }
            }
        });
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mPlayButton.setVisibility(View.GONE);
                mVideoView.start();
            }
        });
    }

    /**
     * selectedMedias is cast to Serializable, so it must be a serializable List such as ArrayList,
     * or the cast throws.
     */
    public static void start(Context context, List<MediasInfo> selectedMedias, MediasInfo mediasInfo) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("videoInfo", mediasInfo);
        intent.putExtra("videoList", (Serializable) selectedMedias);
        context.startActivity(intent);
    }

    public static void setPreviewListener(PreviewListener listener) {
        sPreviewListener = listener;
    }

    public interface PreviewListener {
        void onPreviewResult(List<MediasInfo> mediasInfos, boolean isFinish);
    }

    /**
     * Resumes playback when returning to this screen, since onPause paused it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        mVideoView.start();
    }

    private void initVideo() {

        // Restarting on completion makes the video loop.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mediaPlayer) {
                mVideoView.start();
            }
        });
        mVideoView.setVideoPath(mCurrentMedia.getPath());
        mVideoView.start();

        // With a non-empty list the button shows the count and the badge shows the video's 1-based
        // position. For example, with [A, B] and B current, the badge reads "2". Otherwise the
        // selection area is hidden and the button shows the finish text.
        if (mSelectedMedias != null && mSelectedMedias.size() >= 1) {
            mSelectButton.setText(String.format("%s(%s)", ResUtils.getString(this, "wp_friend_img_album_next"), mSelectedMedias.size()));
            mSelectButton.setBackgroundResource(ResUtils.getDrawableId(this, "wp_friend_album_next_checked"));
            mSelectNumView.setBackgroundResource(ResUtils.getDrawableId(this, mSelectedMedias.contains(mCurrentMedia) ? "wp_image_check_bg" : "wp_image_un_check_bg"));
            int index = indexOfCurrent();
            if (index >= 0) {
                mSelectNumView.setText(Integer.toString(index + 1));
            }
        } else {
            mSelectLayout.setVisibility(View.GONE);
            mSelectButton.setText(ResUtils.getString(this, "wp_friend_img_album_finish"));
            mSelectButton.setBackgroundResource(ResUtils.getDrawableId(this, "wp_friend_album_next_checked"));
        }


        // Adds the video to the end of the list or removes it. Tapping B with [A] gives [A, B] and
        // shows "2", and tapping again removes it and blanks the badge. The button count follows
        // the list size.
        mSelectNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mSelectedMedias.contains(mCurrentMedia)) {
                    mSelectedMedias.add(mCurrentMedia);
                } else {
                    mSelectedMedias.remove(mCurrentMedia);
                }
                boolean isChecked = mSelectedMedias.contains(mCurrentMedia);
                mSelectNumView.setText(isChecked ? Integer.toString(indexOfCurrent() + 1) : "");
                mSelectNumView.setBackgroundResource(ResUtils.getDrawableId(VideoPreviewActivity.this, isChecked ? "wp_image_check_bg" : "wp_image_un_check_bg"));
                mSelectButton.setText(String.format("%s(%s)", ResUtils.getString(VideoPreviewActivity.this, "wp_friend_img_album_next"), mSelectedMedias.size()));

            }
        });
    }

    /**
     * Uses List.indexOf, so membership depends on MediasInfo.equals; it returns -1 when the video
     * is not in the list.
     */
    private int indexOfCurrent() {
        return mSelectedMedias.indexOf(mCurrentMedia);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentMedia = (MediasInfo) getIntent().getSerializableExtra("videoInfo");
        mSelectedMedias = (List<MediasInfo>) getIntent().getSerializableExtra("videoList");
        // Both extras are required; without them nothing is shown and the screen closes before any
        // view is set up.
        if (mCurrentMedia == null || mSelectedMedias == null) {
            finish();
            return;
        }
        // Marks the item's checked flag from whether it is already in the selection list.
        mCurrentMedia.setChecked(indexOfCurrent() >= 0);
        setContentView(ResUtils.getLayoutId(this, "wp_video_preview"));

        mVideoView = findViewById(ResUtils.getId(this, "wp_videoView"));
        mControlView = findViewById(ResUtils.getId(this, "wp_video_control"));
        mPlayButton = findViewById(ResUtils.getId(this, "wp_video_start_play"));
        mSelectButton = findViewById(ResUtils.getId(this, "wp_video_select"));
        mCloseButton = findViewById(ResUtils.getId(this, "wp_video_close"));
        mSelectLayout = findViewById(ResUtils.getId(this, "wp_video_preview_select"));
        mSelectNumView = findViewById(ResUtils.getId(this, "wp_video_select_num"));
        TextView titleView = findViewById(ResUtils.getId(this, "wp_video_preview_title"));

        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/HYJinKaiJ.ttf");
            titleView.setTypeface(typeface);
            mSelectButton.setTypeface(typeface);
        } catch (Exception e) {
        }

        bindClickListeners();
        initVideo();
    }

    /**
     * Paired with onRestart, which starts playback again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

}
