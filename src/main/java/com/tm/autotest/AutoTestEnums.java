/*
 * Defines the enums for automatic tests: task kinds with numeric codes, task outcome statuses, and
 * the results of pre-run condition checks. TaskType.fromCode turns a stored code back into a
 * constant.
 */
package com.tm.autotest;

public final class AutoTestEnums
{

	public enum TaskType
	{
		UNDEFINED(0),
		AUTOSPEEDTEST(1),
		CALLEVENT(2),
		DATA_TRANSMISSION_TASK(3);

		TaskType(int typeCode)
		{
			this.typeCode = typeCode;
		}

		final int typeCode;

		public static TaskType fromCode(int code)
		{
			switch (code)
			{
				case 0:
					return UNDEFINED;
				case 1:
					return AUTOSPEEDTEST;
				case 2:
					return CALLEVENT;
				case 3:
					return DATA_TRANSMISSION_TASK;
			}
			// Any code outside 0 to 3, such as -1 or 4, falls back to UNDEFINED instead of
			// throwing.
			return UNDEFINED;
		}
	}

	public enum TaskStatus
	{
		INIT(0),
		SUCCESS(1),
		BLOCKED(2),
		EXTERNAL_TIMEOUT(3),
		// Run conditions not met
		RUN_CONDITION_FAILED(4),
		INNER_EXCEPTION(5),
		UNDEFINED(6);

		final int statusCode;

		TaskStatus(int statusCode)
		{
			this.statusCode = statusCode;
		}
	}

	public enum ConditionResult
	{
		PASSED(0),
		FAILED_REASON_BATTERY_LEVEL(1),
		FAILED_REASON_PLUGGED_STATE(2),
		FAILED_REASON_RADIO_OFF(3),
		FAILED_PERMISSION_REQUIRED(4),
		FAILED_DATA_TRANS_NETWORK_TYPE(5),
		FAILED_DATA_TRANS_DELAY(6),
		UNDEFINED(7);

		private final int code;

		ConditionResult(int code)
		{
			this.code = code;
		}
	}
}
