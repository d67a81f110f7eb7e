/*
 * Draws up to nine avatars into a grid on a new grey bitmap of the requested size, one cell per
 * avatar in row order.
 */
package com.lorsato.w.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * 由成员头像合成群组头像：1 张铺满，2 到 4 张排成 2×2，5 张以上取前 9 张排成 3×3。
 */
public class AvatarBitmapUtil {

	private final static int GAP = 2;

	public static Bitmap getCompoundBitmap(Bitmap[] _bitmaps, int _width, int _height) {
		Bitmap result = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.rgb(0xDD, 0xDD, 0xDD));
		int count = _bitmaps == null ? 0 : Math.min(_bitmaps.length, 9);
		if (count == 0) {
			return result;
		}
		// One image gives 1 column, 2 to 4 give 2, and 5 to 9 give 3; with 3 images the
		// bottom-right cell of the 2×2 grid stays empty.
		int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
		// A GAP border surrounds every cell: at 100 px wide with 3 columns, each cell is (100 − 8)
		// / 3 = 30 px.
		int cellWidth = (_width - GAP * (columns + 1)) / columns;
		int cellHeight = (_height - GAP * (columns + 1)) / columns;
		for (int i = 0; i < count; i++) {
			if (_bitmaps[i] == null) {
				// A null avatar leaves its cell showing the grey background but keeps its place in
				// the grid.
				continue;
			}
			int left = GAP + (i % columns) * (cellWidth + GAP);
			int top = GAP + (i / columns) * (cellHeight + GAP);
			// A null source rectangle scales the whole bitmap into the cell, ignoring its aspect
			// ratio.
			canvas.drawBitmap(_bitmaps[i], null, new Rect(left, top, left + cellWidth, top + cellHeight), null);
		}
		return result;
	}
}
