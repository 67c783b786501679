package com.tm.autotest;

/**
 * Listener to be implemented by handler of tasks
 */
public interface TaskListener {
	/**
	 * On abort, the task status already holds the reason.
	 */
	void onStarted(AutoTask t);	
	void onAborted(AutoTask t);	
	void onFinished(AutoTask t);
	void onProgress(AutoTask t);

	public enum ListenerEvent
	{
		TASK_STARTED,
	    TASK_ABORTED,
	    TASK_FINISHED,
	    TASK_PROGRESS
	}
	
};
