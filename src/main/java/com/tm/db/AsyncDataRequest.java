/*
 * Lets an AsyncTask be cancelled as a data request; cancelRequest calls cancel(true) and gives
 * false when no task was given.
 */
package com.tm.db;

import android.os.AsyncTask;

import com.ixvoza.netperform.data.DataRequest;

public final class AsyncDataRequest implements DataRequest {

	private AsyncTask	task;

	public AsyncDataRequest(AsyncTask task) {
		this.task = task;
	}

	@Override
	public final boolean cancelRequest() {
		AsyncTask task = this.task;
		return task != null && task.cancel(true);
	}
}
