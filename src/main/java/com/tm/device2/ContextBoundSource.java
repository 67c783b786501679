package com.tm.device2;

import android.content.Context;

import com.tm.platform.services.ServiceMarker;

/**
 * Provides access to context bound functions.
 *
 */
public final class ContextBoundSource implements ServiceMarker {

	/**
	 * Only holds the context it was created with; this class declares no operations of its own.
	 */
	private Context context;

	
	/**
	 * Constructor.
	 *
	 * @param context
	 */
	ContextBoundSource(Context context) {
		this.context = context;
	}
}
