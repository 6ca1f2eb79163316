package com.brivirix.wa5.sdk.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 从 assets 读取图片；未经编译的 .9.png 按其1像素黑边生成 NinePatchDrawable。图片不存在时返回 null
 */
public class NinePatchUtils {

	public static Drawable decodeDrawableFromAsset(Context context, String path) {
		Bitmap bitmap;
		try (InputStream in = context.getAssets().open(path)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		if (!path.endsWith(".9.png") || bitmap.getWidth() < 3 || bitmap.getHeight() < 3) {
			return new BitmapDrawable(context.getResources(), bitmap);
		}
		int w = bitmap.getWidth() - 2, h = bitmap.getHeight() - 2;
		List<Integer> xDivs = divs(bitmap, w, true), yDivs = divs(bitmap, h, false);
		Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w, h);
		ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + 1)).order(ByteOrder.nativeOrder());
		chunk.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) 1);
		chunk.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
		for (int d : xDivs) chunk.putInt(d);
		for (int d : yDivs) chunk.putInt(d);
		chunk.putInt(1); // NO_COLOR
		return new NinePatchDrawable(context.getResources(), content, chunk.array(), new Rect(), null);
	}

	// 上边(横向)或左边(纵向)黑线的起止位置
	private static List<Integer> divs(Bitmap bitmap, int length, boolean horizontal) {
		List<Integer> divs = new ArrayList<>();
		boolean inside = false;
		for (int i = 0; i < length; i++) {
			int pixel = horizontal ? bitmap.getPixel(i + 1, 0) : bitmap.getPixel(0, i + 1);
			boolean black = pixel == Color.BLACK;
			if (black != inside) {
				divs.add(i);
				inside = black;
			}
		}
		if (inside) {
			divs.add(length);
		}
		return divs;
	}
}
