/*
 * Wraps a Parcelable in a Bundle stored in an Intent under the same name, and unwraps it again.
 */
package com.tm.db;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public final class ParcelUtil {

	public static Intent putParcelableExtra(Intent intent, String name, Parcelable parcelable) {
		Bundle bundle = new Bundle();
		bundle.putParcelable(name, parcelable);
		return intent.putExtra(name, bundle);
	}

	public static <T extends Parcelable> T getParcelableExtra(Intent intent, String name) {
		try {
			Bundle bundle = intent.getBundleExtra(name);
			return bundle.getParcelable(name);
		} catch (Exception e) {
			e.getMessage();
		}
		// Reached when the Bundle is absent or the read throws, so callers get null.
		return null;
	}
}
