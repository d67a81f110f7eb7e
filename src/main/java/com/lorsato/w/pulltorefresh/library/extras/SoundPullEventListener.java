/*
 * Implements the pull-event listener with empty bodies: the constructor, addSoundEvent,
 * clearSounds and onPullEvent do nothing, so registering it plays no sound and keeps no state.
 */
package com.lorsato.w.pulltorefresh.library.extras;

import android.content.Context;
import android.view.View;

import com.lorsato.w.pulltorefresh.library.PullToRefreshBase;

/**
 * 用于不同状态播放出不同声音的一个特殊的PullToRefresh的事件监听器
 */
public class SoundPullEventListener<V extends View> implements PullToRefreshBase.OnPullEventListener<V> {

	public SoundPullEventListener(Context context) {
	}

	/**
	 * 添加声音使响应事件
	 * @param event 随着触发
	 * @param resId 响应声音文件
	 */
	public void addSoundEvent(PullToRefreshBase.State event, int resId) {

	}

	/**
	 * 清除事件,声音响应的关联
	 */
	public void clearSounds() {
	}

	/**
	 * Final, so subclasses cannot change pull-event handling.
	 */
	@Override
	public final void onPullEvent(PullToRefreshBase<V> refreshView, PullToRefreshBase.State event,
			PullToRefreshBase.Mode direction) {

	}
}
