package com.tortatix.player.common;

/**
 * WMLivePlayer reports each failed player call through onError as plain text.
 */
public interface PlayerListener {

	/**
	 * 播放结束
	 */
	void onComplete();

	/**
	 * 播放出错
	 *
	 * @param msg 错误信息
	 */
	void onError(String msg);

	/**
	 * 开始加载数据
	 */
	void onLoading();

	/**
	 * 暂停播放
	 */
	void onPause();

	/**
	 * 恢复播放
	 */
	void onResume();

	/**
	 * 开始播放
	 */
	void onStart();

	/**
	 * 停止播放
	 */
	void onStop();

}
