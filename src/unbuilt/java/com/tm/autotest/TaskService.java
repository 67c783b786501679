/*
 * Front end for the autotest manager: restores or replaces the configuration, starts a run, and
 * hands out log dumps and a coarse run state. Every start goes through startWith, which applies
 * the config, clears it again if start refuses, and attaches fresh TaskCounters. currentState
 * estimates how long a full run should take from the task settings and compares that with the time
 * since the manager's last task event.
 */
package com.tm.autotest;

import com.tm.config.CoreMediator;
import com.tm.device.SystemInfo;
import com.tm.prefs.AppPrefs;

import java.util.List;

public final class TaskService {
	private TaskManager manager = new TaskManager();
	private TaskCounters stats;

	/**
	 * stats is replaced even when start fails; markActive records an active sequence, which makes
	 * a later applyConfig force autoStart on.
	 */
	private void startWith(AutoTestConfig cfg, boolean markActive) {
		if (manager == null) {
			manager = new TaskManager();
		}
		manager.applyConfig(cfg);
		boolean started = manager.start();
		if (started == false) {
			manager.clearConfig();
		}
		if (markActive) {
			AppPrefs.setAutotestSequenceActive(true);
		}
		stats = new TaskCounters();
		manager.stats = stats;
	}

	/**
	 * Rebuilds the config persisted by applyConfig; an empty or unparsable string leaves the
	 * manager untouched.
	 */
	public final void restoreConfig() {
		AutoTestConfig cfg = new AutoTestConfig();
		String configString = AppPrefs.getAutotestCfg();

		if (configString != null && configString.length() > 0) {
			if (cfg.parseEncoded(configString)) {
				startWith(cfg, false);
			}
		}
	}

	public final void logEvent(CallEvent state) {
		if (manager != null && manager.log != null) {
			manager.log.logState(state);
		}
	}

	
  public final void dumpLog(StringBuilder builder) {
    if (manager != null && manager.log != null) {
      manager.log.dumpTo(builder);
		}
  }

  /**
   * Stops the currently running tasks and clears the task counters.
   */
	public final void finishTasks() {
		if  (manager != null) {
			manager.stopAll(true);
		}
    
		if (stats != null) {
			// With no stored ids the method returns before removing the key-set entry; otherwise
			// the four counter keys of every id and the key set are removed and applied once.
			List<Long> ids = stats.loadTaskIds();
			if (ids == null || ids.isEmpty()) {
				return;
			}
			for (long id : ids) {
				stats.counters.remove(stats.typePrefix + id);
				stats.counters.remove(stats.successPrefix + id);
				stats.counters.remove(stats.attemptPrefix + id);
				stats.counters.remove(stats.failPrefix + id);
			}
			stats.counters.remove(stats.keySetKey);
			stats.counters.apply();
		}
	}

	/**
	 * Only a config with a higher configId than the current one replaces it; the start goes
	 * through the worker's taskService and does not mark the sequence active.
	 */
	public final void updateConfig(AutoTestConfig cfg) {
		AutoTestConfig current = manager == null ? null : manager.config;
		if (current == null || cfg.configId > current.configId) {
			boolean wantAutostart = false;
			CoreMediator.getWorker().taskService.startWith(cfg, wantAutostart);
		}
	}
	
  /**
   * Current state of the autotest.
   * 
   * @return The autotest state
   */
	public final TaskManager.TaskState currentState() {
		if (manager == null) {
			return TaskManager.TaskState.NOT_INITIATED;
		}

    // NOT_INITIATED unless a config exists and a task event has been stamped since the last reset.
    if (manager.config != null && manager.lastEventTime != 0) {
      long estimatedTime = 0;
      if (manager.config.tasks != null && !manager.config.tasks.isEmpty()) {
      for (final AutoTask task : (manager.config.tasks)) {
        long taskTime = 0;

        if (task.type == AutoTestEnums.TaskType.AUTOSPEEDTEST
            && task.speedTestConfig != null) {
          // Speed tests take video duration plus 120000, calls the configured MO or MT duration
          // times 1000, other types 60000; each is then raised to at least timeoutSeconds times
          // 1000.
          taskTime = task.speedTestConfig.getVideoDuration() + 120000L;
        } else if (task.type == AutoTestEnums.TaskType.CALLEVENT
            && task.callConfig != null) {
				CallConfig config = task.callConfig;
				long callDuration;
				if (config.getCallType() == CallConfig.CallType.MO_CALL) {
					callDuration = config.getLong("core.call.mo.dur", 0L);
				} else {
					callDuration = config.getLong("core.call.mt.dur", 0L);
				}
                    taskTime = 1000L * callDuration;

        } 
		else {
          taskTime = 60000;
        }
				taskTime = Math.max(taskTime, task.timeoutSeconds * 1000L);

				// Queued runs add up each task's time plus period, parallel runs take the largest;
				// e.g. two queued tasks of 60000 with period 30000 give 180000.
				if (manager.config.queued) {
					estimatedTime += taskTime + task.execPeriod;
                } else {
					estimatedTime = Math.max(estimatedTime,
							taskTime + task.execPeriod);
				}
			}
      }

      // An estimate of 180000 allows 225000 since the last event before the run counts as
      // SUSPENDED.
      if (Math.abs(SystemInfo.getQuaternaryCounter()
          - manager.lastEventTime) < (long) (estimatedTime * 1.25F)) {
        return TaskManager.TaskState.ONGOING;
      } else {
				return TaskManager.TaskState.SUSPENDED;
			}
		}
		return TaskManager.TaskState.NOT_INITIATED;
	}
}
