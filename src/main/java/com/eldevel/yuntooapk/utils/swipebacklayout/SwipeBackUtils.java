package com.eldevel.yuntooapk.utils.swipebacklayout;

import android.app.Activity;

import java.lang.reflect.Method;

public class SwipeBackUtils {

	/**
	 * Makes the activity's window translucent so the activity below shows while the content is
	 * dragged away. Activity.convertToTranslucent is hidden, so it is called through reflection
	 * with null arguments; any failure is ignored and the window stays opaque.
	 */
	public static void prepareActivity(Activity activity) {
		try {
			for (Method method : Activity.class.getDeclaredMethods()) {
				if (method.getName().equals("convertToTranslucent")) {
					method.setAccessible(true);
					method.invoke(activity, new Object[method.getParameterTypes().length]);
					return;
				}
			}
		} catch (Throwable t) {
		}
	}
}
