/*
 * Holds one automatic test task's configuration and its runtime flags. The constructor reads the
 * common keys from the task JSON. Depending on the task type code, it builds at most one of the
 * call, speed-test or data-transfer configurations, applying the shared defaults first and the
 * task's own sub-object second. toJson writes the fields back under the same keys. reset cancels
 * any timeout worker and returns the task to INIT.
 */
package com.tm.autotest;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import com.tm.config.CoreMediator;

/**
 * Contains all information for a task
 */
public final class AutoTask
{
	/**
	 * Cleared by reset together with scheduled.
	 */
	boolean running = false;
	boolean scheduled = false;
	/**
	 * Suffix of getName; taken from the config, or else a random value from 0 to 999.
	 */
	int randomValue = 0;
	/**
	 * If set, reset calls cancelWorker on it, and TimeoutTask calls abortTask on it when the
	 * timeout expires.
	 */
	BaseTask timeoutTask = null; // aborted when the timeout is reached
	StateRecord state;
		
	/**
	 * -1 means no limit, and TimeoutTask then returns at once.
	 */
	public long timeoutSeconds = -1;  // if the task runs longer, it is aborted
	public AutoTestEnums.TaskStatus status = AutoTestEnums.TaskStatus.INIT;
	public AutoTestEnums.ConditionResult result = AutoTestEnums.ConditionResult.PASSED;
	public int sequence = -1;
	public boolean waitLimit = false;
	
	public AutomaticBatteryConfig speedTestConfig;
	public CallConfig callConfig;
	public DataConfig dataConfig;
	
	AutoTestEnums.TaskType type;
	long taskId;
	public long execPeriod;
	

	/**
	 * Main Constructor of a Task, sets all attributes needed
	 * @param conf	task configuration
	 * @param speedTestConf default speed test configuration
	 * @param callConf default call configuration
	 * @param dataConf default data transmission configuration
	 */

	public AutoTask(JSONObject conf, JSONObject speedTestConf, JSONObject callConf, JSONObject dataConf)
	{
		// If any getter throws, for example on a value of the wrong type, the rest of the keys are
		// skipped and the remaining fields keep their initial values.
		try{
			//CONFIG: Common part
			if(conf.has("core.auto.cfg.task.type"))
				this.type = AutoTestEnums.TaskType.fromCode(conf.getInt("core.auto.cfg.task.type"));
			// Without an id, a random long is drawn, so the same config gets a new id on each
			// construction; TaskCounters keys its counters by this id.
			if(conf.has("core.auto.cfg.task.id"))
				this.taskId = conf.getLong("core.auto.cfg.task.id");
			else
				this.taskId = new Random().nextLong();
			if(conf.has("core.auto.cfg.task.rnd"))
				this.randomValue = conf.getInt("core.auto.cfg.task.rnd");
			else
				this.randomValue = new Random().nextInt(1000);
			if(conf.has("core.auto.cfg.task.exeper"))
				this.execPeriod = conf.getLong("core.auto.cfg.task.exeper");
			if(conf.has("core.auto.cfg.task.to"))
				this.timeoutSeconds = conf.getLong("core.auto.cfg.task.to");
			
			//CONFIG: call part
			if(conf.has("core.auto.cfg.task.type") && conf.getInt("core.auto.cfg.task.type")==AutoTestEnums.TaskType.CALLEVENT.code)
			{
				// The shared callConf is applied first and the task's own call object second, so
				// task keys override shared ones; keys missing from both fall back to CallConfig's
				// getter defaults.
				this.callConfig = new CallConfig();
				if(callConf != null)
					this.callConfig.applyJson(callConf);
				if(conf.has("core.auto.cfg.task.call") )
					this.callConfig.applyJson(conf.getJSONObject("core.auto.cfg.task.call"));
			}

			//CONFIG: Speedtest part
			if(conf.has("core.auto.cfg.task.type") && conf.getInt("core.auto.cfg.task.type")==AutoTestEnums.TaskType.AUTOSPEEDTEST.code)
			{				
				// Starts from the global speed-test defaults only if def is above 0 and those
				// defaults exist, then layers the shared and task-specific objects on top.
				if(conf.has("core.auto.cfg.task.def") &&
						(conf.optInt("core.auto.cfg.task.def")>0) &&
						(CoreMediator.getConfig().speedTestDefaults!=null))
					this.speedTestConfig = new AutomaticBatteryConfig(CoreMediator.getConfig().speedTestDefaults.getValues());
				else
					this.speedTestConfig = new AutomaticBatteryConfig();
				if(speedTestConf != null)
					this.speedTestConfig.fromJson(speedTestConf);
				if(conf.has("core.auto.cfg.task.st") )
					this.speedTestConfig.fromJson(conf.getJSONObject("core.auto.cfg.task.st"));
			}
			
			//CONFIG: data_txfer part
			if(conf.has("core.auto.cfg.task.type") && conf.getInt("core.auto.cfg.task.type")==AutoTestEnums.TaskType.DATA_TRANSMISSION_TASK.code)
			{
				// Same layering as for calls: shared defaults first, task overrides second.
				this.dataConfig = new DataConfig();
				if(dataConf != null)
					this.dataConfig.applyJson(dataConf);
				if(conf.has("core.auto.cfg.task.data") )
					this.dataConfig.applyJson(conf.getJSONObject("core.auto.cfg.task.data"));
			}
			
			//Check if waiting is desired
			if(conf.has("core.auto.cfg.task.wl"))
				this.waitLimit = conf.optInt("core.auto.cfg.task.wl",0)==1;
			
		}
		catch(Exception excp)
		{
			CoreMediator.reportException(excp);
		}
	}

	/**
	 * Cancels the timeout worker before clearing the flags, so an old watchdog cannot act after
	 * the reset.
	 */
	final void reset() {
		if (timeoutTask != null)
			timeoutTask.cancelWorker();
		this.status = AutoTestEnums.TaskStatus.INIT;
		this.scheduled = false;
		this.running = false;
	}

	/**
	 * Needs type to have been set; for example, randomValue 42 gives "com.tm.autotest.<type>.42".
	 */
	final String getName(){
		return "com.tm.autotest." + type.toString() + "." + this.randomValue;
	}
	
	public final JSONObject toJson()
	{
		JSONObject retObj=new JSONObject();
		try {
			retObj.put("core.auto.cfg.task.type", type.ordinal());
			retObj.put("core.auto.cfg.task.id", taskId);
			retObj.put("core.auto.cfg.task.rnd", randomValue);
			retObj.put("core.auto.cfg.task.exeper", execPeriod);
			retObj.put("core.auto.cfg.task.to", timeoutSeconds);
			// Written as 1 or 0 to match the constructor's "== 1" check.
			retObj.put("core.auto.cfg.task.wl", this.waitLimit?1:0);
			// A sub-object is written only when its config is set.
			if(speedTestConfig != null)
				retObj.put("core.auto.cfg.task.st", speedTestConfig.toJson());
			if(callConfig != null)
				retObj.put("core.auto.cfg.task.call", callConfig.toJson());
			if(dataConfig != null)
				retObj.put("core.auto.cfg.task.data", dataConfig.toJson());
		} catch (JSONException jex) {
			// Keys already put stay in the returned object.
			CoreMediator.reportException(jex);
		}
		return retObj;
	}

}
