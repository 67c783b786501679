/*
 * Passes an AutoTask to StateRecord without adding any behavior.
 */
package com.tm.autotest;

final class SimpleTask extends StateRecord
{
	SimpleTask(AutoTask task)
	{
		super(task);
	}
}
