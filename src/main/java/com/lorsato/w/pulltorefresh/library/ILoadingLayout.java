package com.lorsato.w.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 更新状态的标签
 */

public interface ILoadingLayout {
	
	/** 拉动标签 */
	public void setPullLabel(CharSequence pullLabel);
	
	/** 刷新标签 */
	public void setRefreshingLabel(CharSequence refreshingLabel);
	
	/** 下拉释放标签 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/** 更新头部的图片 */
	public void setLoadingDrawable(Drawable drawable);
	
	/** 设置头部的文字 */
    public void setHeaderLabel(CharSequence label);

    /** 设置刷新完成标签 */
	public void setCompleteLabel(CharSequence completeLabel);

	/** 设置上次更新的标签 */
	public void setLastUpdatedLabel(CharSequence label);
	
	/** 设置文字字体 */
    public void setTextTypeface(Typeface tf);
}
