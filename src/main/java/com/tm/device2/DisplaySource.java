/*
 * Looks up the window manager system service from the stored context on first use, caches it, and
 * hands out its default display, returning null when the service cannot be obtained.
 */
package com.tm.device2;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.tm.platform.services.DefaultDisplayProvider;

public final class DisplaySource implements DefaultDisplayProvider {

	private WindowManager windowManager;
	private Context context;

	
	/**
	 * Constructor.
	 *
	 * @param context
	 */
	DisplaySource(Context context) {
		this.context = context;
	}
	
	@Override
	public final Display getDefaultDisplay() {
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		if (windowManager != null) {
			return windowManager.getDefaultDisplay();
		}
		return null;
	}
}
