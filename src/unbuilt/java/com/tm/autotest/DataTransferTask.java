/*
 * Runs one automatic data-transfer test. onStart checks a chain of run conditions and, if all
 * pass, uploads a text report of cell trace and battery data through HttpSender, with itself as
 * the message listener. Each check runs only while the earlier ones passed. The first failure is
 * written into the AutoTask, when present, before the listener is told the task aborted.
 * onComplete reports success and stores the completion time that the next run's transfer-delay
 * check compares against, while onError reports an abort.
 */
package com.tm.autotest;

import com.tm.config.CoreMediator;
import com.tm.config.TraceManager;
import com.tm.k.battery.BatteryEntry;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.message.HttpSender;
import com.tm.message.MessageListener;
import com.tm.message.MessageResult;
import com.tm.message.RequestConfig;
import com.tm.network.NetworkTypes;
import com.tm.prefs.AppPrefs;

final public class DataTransferTask implements TaskCallback, MessageListener
{
	private AutoTask			state;
	private TaskListener		listener;
	private DataConfig			config;

	DataTransferTask(final TaskListener taskListener, AutoTask taskConfig)
	{
		this.state = taskConfig;
		this.listener = taskListener;

		// With a null state or listener, config stays null and every check in onStart falls back
		// to its unset default of -1 or an empty list.
		if((state == null) || (listener == null))
		{
			return;
		}
		else
		{
			config = state.dataConfig;
		}
	}

	@Override
	final public void onStart()
	{
		ConditionResult condition;
		boolean condIntactConnection = false;
		if(!NetworkUtil.isNetworkConnected())
		{
			condition = ConditionResult.FAILED_REASON_RADIO_OFF;
			condIntactConnection = false;
		}
		else
		{
			condition = ConditionResult.PASSED;
			condIntactConnection = true;
		}

		if(condition == ConditionResult.PASSED)
		{
			int limit = -1;
			if(config != null)
			{
				limit = config.getInt("core.data.battlimit",-1);
			}
			if(limit != -1)
			{
				// get charging state (AC, USB or wireless)
				BatteryEntry batteryEntry = CoreMediator.instance.getConfigSnapshot();
				// Plugged values 1, 2 and 4 count as charging; any other value, including 0,
				// counts as running on battery.
				boolean charge = (batteryEntry.plugged == 1) || (batteryEntry.plugged == 2) || (batteryEntry.plugged == 4);
				int level = batteryEntry.level;

				// A low battery fails only when not charging: with limit 20, level 15 fails
				// unplugged but passes with plugged 2.
				if(level < limit)
				{
					if(charge)
					{
						condition=ConditionResult.PASSED;
					}
					else
					{
						condition = ConditionResult.FAILED_REASON_BATTERY_LEVEL;
					}
				}
				else
				{
					condition= ConditionResult.PASSED;
				}

			}
			else
			{
				condition = ConditionResult.PASSED;
			}

			if(condition == ConditionResult.PASSED)
			{
				int dataTestConnType = -1;
				
				if(config != null)
				{
					dataTestConnType = config.getInt("core.auto.data.conn.rat.familiy",-1);
				}
				
				if(dataTestConnType == -1)
				{
					condition = ConditionResult.PASSED;
				}
				else
				{
					if(condIntactConnection && NetworkUtil.isConnectedToMobile())
					{
						final int currentNetworkType = NetworkTypes.getNetworkType();
						
						// The family setting is compared with the ordinal of the current network
						// class, not a raw network type. When not on mobile data, a set family
						// always fails.
						if(NetworkTypes.getNetworkClass(currentNetworkType).ordinal() == dataTestConnType)
						{
							condition = ConditionResult.PASSED;
						}
						else
						{
							condition = ConditionResult.FAILED_DATA_TRANS_NETWORK_TYPE;
						}
					}
					else
					{
						condition = ConditionResult.FAILED_DATA_TRANS_NETWORK_TYPE;
					}
				}

				if(condition == ConditionResult.PASSED)
				{
					int dataTestConnSubType = -1;
					
					if(config != null)
					{
						dataTestConnSubType = config.getInt("core.auto.data.conn.rat.subtype",-1);
					}
					
					if(dataTestConnSubType == -1)
					{
						condition = ConditionResult.PASSED;
					}
					else
					{
						if(condIntactConnection && NetworkUtil.isConnectedToMobile())
						{
							final int currentNetworkType = NetworkTypes.getNetworkType();
							
							if(currentNetworkType == dataTestConnSubType)
							{
								condition = ConditionResult.PASSED;
							}
							else
							{
								condition = ConditionResult.FAILED_DATA_TRANS_NETWORK_TYPE;
							}
						}
						else
						{
							condition = ConditionResult.FAILED_DATA_TRANS_NETWORK_TYPE;
						}
					}
					
				}

				if(condition == ConditionResult.PASSED)
				{
					int[] subtypes = new int[0];
					
					if(config != null)
					{
						subtypes = config.getRatSubtypes();
					}
					
					// The exclusion list is checked only on a mobile connection; on any other
					// connection the condition stays PASSED.
					if((subtypes.length != 0) && condIntactConnection && NetworkUtil.isConnectedToMobile())
					{
						final int currentNetworkType = NetworkTypes.getNetworkType();

						for(final int subtype : subtypes)
						{
							if(subtype == currentNetworkType)
							{
								condition = ConditionResult.FAILED_DATA_TRANS_NETWORK_TYPE;
								break;
							}
							else
							{
								condition = ConditionResult.PASSED;
							}
						}
					}
					
				}
				if(condition == ConditionResult.PASSED)
				{
					long lastRun = AppPrefs.getAutoTestMsgTrans();
					long currentTime = SystemInfo.getPrimaryCounter();
					long transferDelay = -1;
					if(config != null)
					{
						transferDelay = config.getTransferDelay();
					}

					// The time since the last completed transfer must exceed the delay: last 1000,
					// now 5000 and delay 3000 give 4000 > 3000, which passes. The default of -1
					// lets any non-negative gap pass.
					if((currentTime-lastRun) > transferDelay)
					{
						condition = ConditionResult.PASSED;
					}
					else
					{
						condition = ConditionResult.FAILED_DATA_TRANS_DELAY;
					}

					if(condition == ConditionResult.PASSED)
					{
						condition = ConditionResult.PASSED;
					}
				}
			}
		}

		if(condition != ConditionResult.PASSED)
		{
			// Event NOTIFICATION
			if(state != null)
			{
				state.status = TaskStatus.RUN_CONDITION_FAILED;
				state.result = condition;

				if(listener != null)
				{
					listener.onAborted(state);
				}
			}
			return;
		}

		if(CoreMediator.instance != null)
		{
			StringBuilder sb = new StringBuilder(500000);
			TraceManager tm = CoreMediator.getWorker();

			if(tm!= null)
			{
				if(listener != null)
				{
					listener.onStarted(state);
				}

				tm.appendCellTrace(sb);
				tm.batteryMonitor.appendTo(sb);

				RequestConfig rc = new RequestConfig(this).incidents();

				rc.description = sb.toString();
				if(config != null)
				{
					// The data timeout setting is passed on as the request's retry count.
					rc.retryCount = config.getInt("core.auto.data.timeout",-1);
				}

				HttpSender.send(rc);
			}
		}
	}

	@Override
	final public void onSent(long taskId)
	{
	}

	@Override
	final public void onReceived(MessageResult result)
	{
	}

	@Override
	final public void onCleanup()
	{
	}

	@Override
	final public void onRetry(long retryId)
	{
	}

	@Override
	final public void onError(MessageResult result)
	{
		if(listener != null)
		{
			listener.onAborted(state);
		}
	}

	@Override
	final public void onFinish()
	{
	}

	@Override
	final public void onComplete(MessageResult result)
	{
		if(listener != null)
		{
			listener.onFinished(state);
		}
		long currentTime = SystemInfo.getPrimaryCounter();

		// Only a completed transfer updates this time, so failed or aborted sends do not restart
		// the delay window.
		AppPrefs.setAutoTestMsgTrans(currentTime);
	}
}
