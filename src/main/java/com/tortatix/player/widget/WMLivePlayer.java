/*
 * Live-stream player view that implements IPlayer on top of the Tencent V2TXLivePlayer. At
 * construction it adds a TXCloudVideoView that fills the frame and binds the player to it. Events
 * the SDK reports through its observer are forwarded to the PlayerListener: errors, loading, and
 * playing as onStart. The IPlayer methods call the SDK directly and turn the returned codes into
 * listener callbacks, either the matching state event on V2TXLIVE_OK or onError with the failing
 * codes. setPlayerListener can be called at any time, since every callback checks for a null
 * listener.
 */
package com.tortatix.player.widget;

import static com.tencent.live2.V2TXLiveCode.V2TXLIVE_ERROR_INVALID_PARAMETER;
import static com.tencent.live2.V2TXLiveCode.V2TXLIVE_ERROR_REFUSED;
import static com.tencent.live2.V2TXLiveCode.V2TXLIVE_OK;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tortatix.player.common.IPlayer;
import com.tortatix.player.common.PlayerListener;

public class WMLivePlayer extends FrameLayout implements IPlayer {
	private static final String LOG_TAG = "wp_log_console";

	private PlayerListener mPlayerListener;

	private TXCloudVideoView mTXCloudVideoView;

	private V2TXLivePlayer mV2TXLivePlayer;

	public WMLivePlayer(Context context) {
		this(context, null);
	}

	public WMLivePlayer(Context context,
	                    AttributeSet attrs) {
		// -1 is passed on as the default style attribute.
		this(context, attrs, -1);
	}

	public WMLivePlayer(Context context,
	                    AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Clears any children first so the frame holds only the video view added below.
		removeAllViews();

		initPlayer();
	}

	private void initPlayer() {
		mTXCloudVideoView = new TXCloudVideoView(getContext());
		mTXCloudVideoView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
		));
		addView(mTXCloudVideoView);

		mV2TXLivePlayer = new V2TXLivePlayerImpl(getContext());
		mV2TXLivePlayer.setRenderView(mTXCloudVideoView);
		// Fit mode scales the video to fit inside the view without cropping.
		mV2TXLivePlayer.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit);
		mV2TXLivePlayer.setObserver(new V2TXLivePlayerObserver() {
			@Override
			public void onError(V2TXLivePlayer player, int code,
			                    String msg, Bundle extraInfo) {
				super.onError(player, code, msg, extraInfo);
				if (null != mPlayerListener) {
					mPlayerListener.onError(msg);
				}
			}

			@Override
			public void onVideoLoading(V2TXLivePlayer player, Bundle extraInfo) {
				super.onVideoLoading(player, extraInfo);
				if (null != mPlayerListener) {
					mPlayerListener.onLoading();
				}
			}

			// onStart can fire twice for one start: once when startPlay returns V2TXLIVE_OK and
			// again when the SDK reports playing.
			@Override
			public void onVideoPlaying(V2TXLivePlayer player, boolean firstPlay,
			                           Bundle extraInfo) {
				super.onVideoPlaying(player, firstPlay, extraInfo);
				if (null != mPlayerListener) {
					mPlayerListener.onStart();
				}
			}

			@Override
			public void onVideoResolutionChanged(V2TXLivePlayer player, int width, int height) {
				super.onVideoResolutionChanged(player, width, height);
			}
		});
	}

	@Override
	public boolean isPlaying() {
		// The SDK reports playing as an int, and only 1 counts as playing.
		return null != mV2TXLivePlayer && mV2TXLivePlayer.isPlaying() == 1;
	}

	@Override
	public void pause(boolean onlyAudio) {
		if (null != mV2TXLivePlayer) {
			// With onlyAudio true, audio is left running and only video is paused, and the
			// listener gets no callback. Otherwise both are paused; onPause fires only if both
			// codes are V2TXLIVE_OK, or else onError gets one message per failing code.
			int audioCode = -1;
			if (!onlyAudio) {
				audioCode = mV2TXLivePlayer.pauseAudio();
			}
			int videoCode = mV2TXLivePlayer.pauseVideo();
			if (null != mPlayerListener && !onlyAudio) {
				if (audioCode == V2TXLIVE_OK && videoCode == V2TXLIVE_OK) {
					mPlayerListener.onPause();
				} else {
					StringBuilder builder = new StringBuilder();
					if (audioCode != V2TXLIVE_OK) {
						builder.append("pause audio failed due to error code ")
								.append(audioCode)
								.append(";");
					}
					if (videoCode != V2TXLIVE_OK) {
						builder.append("pause video failed due to error code ")
								.append(videoCode)
								.append(";");
					}
					mPlayerListener.onError(builder.toString());
				}
			}
		}
	}

	@Override
	public void release() {
		// Stops playback without any listener callback, unlike stopPlay.
		if (null != mV2TXLivePlayer) {
			mV2TXLivePlayer.stopPlay();
		}
		if (null != mTXCloudVideoView) {
			mTXCloudVideoView.onDestroy();
		}
	}

	@Override
	public void resume(boolean onlyVideo) {
		if (null != mV2TXLivePlayer) {
			// Audio is always resumed. Video resumes and the listener is told only when onlyVideo
			// is false; in that case onResume needs both codes to be V2TXLIVE_OK.
			int audioCode = mV2TXLivePlayer.resumeAudio();
			int videoCode = -1;
			if (!onlyVideo) {
				videoCode = mV2TXLivePlayer.resumeVideo();
			}

			if (null != mPlayerListener && !onlyVideo) {
				Log.d(LOG_TAG, "WMLivePlay startPlay flag1=" + audioCode + ", flag2=" + videoCode);
				if (audioCode == V2TXLIVE_OK && videoCode == V2TXLIVE_OK) {
					mPlayerListener.onResume();
				} else {
					StringBuilder builder = new StringBuilder();
					if (audioCode != V2TXLIVE_OK) {
						builder.append("resume audio failed due to error code ")
								.append(audioCode)
								.append(";");
					}
					if (videoCode != V2TXLIVE_OK) {
						builder.append("resume video failed due to error code ")
								.append(videoCode)
								.append(";");
					}
					mPlayerListener.onError(builder.toString());
				}
			}
		}
	}

	@Override
	public void setMute(boolean isMute) {
		if (null != mV2TXLivePlayer) {
			int flag;
			// Muting and unmuting are reported to the listener as onPause and onResume.
			if (isMute) {
				flag = mV2TXLivePlayer.pauseAudio();
				if (null != mPlayerListener) {
					if (flag == V2TXLIVE_OK) {
						mPlayerListener.onPause();
					} else {
						mPlayerListener.onError("pause audio failed due to error code " + flag + ";");
					}
				}
			} else {
				flag = mV2TXLivePlayer.resumeAudio();
				if (null != mPlayerListener) {
					if (flag == V2TXLIVE_OK) {
						mPlayerListener.onResume();
					} else {
						mPlayerListener.onError("resume audio failed due to error code " + flag + ";");
					}
				}
			}
		}
	}

	@Override
	public void setPlayerListener(PlayerListener playerListener) {
		mPlayerListener = playerListener;
	}

	@Override
	public void setRenderRotation(int rotation) {
		V2TXLiveDef.V2TXLiveRotation liveRotation;
		// Rotation is rounded down into 90-degree buckets: 135 gives 90 and 270 gives 270, while
		// negatives and values of 360 or more give 0.
		if (rotation < 90) {
			liveRotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
		} else if (rotation < 180) {
			liveRotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation90;
		} else if (rotation < 270) {
			liveRotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation180;
		} else if (rotation < 360) {
			liveRotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation270;
		} else {
			liveRotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
		}

		if (mV2TXLivePlayer != null) {
			mV2TXLivePlayer.setRenderRotation(liveRotation);
		}
	}

	@Override
	public int startPlay(String url) {
		// -1 is returned when there is no player; only the invalid-parameter and refused codes
		// trigger onError, so -1 and other failing codes produce no callback.
		int flag = -1;
		if (null != mV2TXLivePlayer) {
			flag = mV2TXLivePlayer.startPlay(url);
		}
		if (null != mPlayerListener) {
			Log.d(LOG_TAG, "WMLivePlay startPlay flag=" + flag);
			if (flag == V2TXLIVE_OK) {
				mPlayerListener.onStart();
			} else if (flag == V2TXLIVE_ERROR_INVALID_PARAMETER
					|| flag == V2TXLIVE_ERROR_REFUSED) {
				mPlayerListener.onError("start play failed due to error code " + flag);
			}
		}
		return flag;
	}

	@Override
	public int stopPlay() {
		// Any result other than V2TXLIVE_OK, including the -1 used when there is no player, is
		// reported through onError.
		int flag = -1;
		if (null != mV2TXLivePlayer) {
			flag = mV2TXLivePlayer.stopPlay();
		}
		if (null != mPlayerListener) {
			if (flag == V2TXLIVE_OK) {
				mPlayerListener.onStop();
			} else {
				mPlayerListener.onError("stop play failed due to error code " + flag);
			}
		}
		return flag;
	}
}
