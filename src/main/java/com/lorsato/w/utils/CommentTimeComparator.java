/*
 * Orders product comments newest first by their times.
 */
package com.lorsato.w.utils;

import com.lorsato.w.model.ProductCommentModel;

import java.util.Comparator;

/**
 * 按评论时间从新到旧排序。
 */
public class CommentTimeComparator implements Comparator<ProductCommentModel> {

	@Override
	public int compare(ProductCommentModel _a, ProductCommentModel _b) {
		// Swapping the arguments gives descending order; Long.compare avoids the overflow that
		// subtracting the times could cause.
		return Long.compare(_b.getTime(), _a.getTime());
	}
}
