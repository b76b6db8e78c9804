/*
 * Draws a view at its measured size into an ARGB_4444 bitmap and saves it through
 * FileUtils.saveBitmap. Returns the saved path, or an empty string with an error toast when saving
 * throws.
 */
package com.eldevel.yuntooapk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * @description   截屏工具
 */
public class ViewCapture {
	public static String capture(View view){
		// A view not yet measured has zero width or height, which createBitmap rejects by throwing
		// before the try block.
		Bitmap bitmap=Bitmap.createBitmap(
				view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
		
		Canvas canvas=new Canvas(bitmap);
		view.draw(canvas);
		
		String filePath = "";
		
		try {
			filePath = FileUtils.saveBitmap(bitmap);
		} catch (Exception e) {
			UiUtils.showToast("分享信息错误，请检查权限或SD卡");
			e.printStackTrace();
		}
		
		return filePath;
	}
}
