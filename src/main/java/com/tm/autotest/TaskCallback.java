/*
 * Three lifecycle hooks that BaseTask invokes on start, cleanup and finish.
 */
package com.tm.autotest;

interface TaskCallback {
	public void onStart();
	public void onCleanup();
	public void onFinish();
	
}
