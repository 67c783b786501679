/*
 * Wraps OpenUDID_manager's callback in a blocking Future. The constructor starts
 * OpenUDID_manager.sync with this object as the listener. openUDIDInitialized then puts the id
 * into a one-slot queue and marks the state DONE. Both get methods block on that queue until the
 * id arrives.
 */
package com.garlano.mytuner.dataprovider.helpers.openudid;

import android.content.Context;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A {@link Future} to get the OpenUDID.
 */
public class OpenUDIDFuture implements OpenUDID_manager.OpenUDIDListener, Future<String> {

	/**
	 * Holds at most one value, so put in openUDIDInitialized blocks while an earlier value is
	 * still waiting to be taken.
	 */
	private final BlockingQueue<String> openUDIDValue = new ArrayBlockingQueue<String>(1);

	private volatile State state = State.WAITING;

	enum State {
		WAITING,
		DONE,
		CANCELLED
	}

	public OpenUDIDFuture(Context context) {
		OpenUDID_manager.sync(context, this);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		state = State.CANCELLED;
		return true;
	}

	@Override
	public String get() throws InterruptedException, ExecutionException {
		return openUDIDValue.take();
	}

	@Override
	public String get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		// poll returns null when the wait runs out, and that null is turned into a
		// TimeoutException.
		String udid = openUDIDValue.poll(timeout, unit);
		if(udid == null) {
			throw new TimeoutException();
		} else {
			return udid;
		}
	}

	@Override
	public boolean isCancelled() {
		return state == State.CANCELLED;
	}

	@Override
	public boolean isDone() {
		return state == State.DONE;
	}

	@Override
	public void openUDIDInitialized(String udid_in) {
		try {
			openUDIDValue.put(udid_in);
			// DONE is set only after put returns, so isDone can still be false for a moment while
			// get already has the value.
			state = State.DONE;
		} catch (InterruptedException e) {
			// interrupted before the value could be stored; state stays unchanged
		}
	}
}
