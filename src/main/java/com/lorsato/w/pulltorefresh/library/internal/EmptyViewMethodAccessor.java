/*
 * Declares two methods, each taking the view to set as empty view.
 */
package com.lorsato.w.pulltorefresh.library.internal;

import android.view.View;

/**
 * 判断是否支持setEmptyView。只在ListView当中有效。
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
