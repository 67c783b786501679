/*
 * Drives an autotest run from configuration to per-task execution. applyConfig stops the old run
 * and stores and persists the new config; start checks the time and location window, registers
 * this receiver for every task's action name and arms alarms. Each alarm broadcast is matched back
 * to its task by id in onReceive, wrapped in a holder for its type and submitted to the pool. The
 * TaskListener callbacks feed results back: they log the state, count outcomes, rearm the next
 * task in queued mode and release per-task wake locks. Persisted timestamps and lastEventTime let
 * TaskService judge whether a run is still active.
 */
package com.tm.autotest;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.PowerManager;

import com.tm.config.CoreMediator;
import com.tm.db.DateUtil;
import com.tm.device.SystemInfo;
import com.tm.location.GeoUtil;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.AlarmScheduler2;
import com.tm.platform.services.PowerManagerProxy;
import com.tm.prefs.AppPrefs;
import com.tm.prefs.PreferencesWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Central coordinator for the AutoTest subsystem.
 *
 * <p>Applies an {@link AutoTestConfig} to its {@link AutoTask} entries, schedules each task via an
 * alarm (either chained sequentially or all at once) and executes the resulting work on a thread
 * pool. Call, speed-test and data transmission tasks are handed off to dedicated task holders;
 * registered {@link TaskListener}s are notified of every task event.</p>
 *
 * <p>The receiver is registered with the context in {@link #start()} and unregistered in
 * {@link #stopAll(boolean)}.</p>
 */
public final class TaskManager extends BroadcastReceiver implements TaskListener {
	/**
	 * Current configuration; null until applyConfig, and most entry points return early while it
	 * is null.
	 */
	AutoTestConfig config;
	/**
	 * Assigned by TaskService after start; the callbacks skip counting while it is null.
	 */
	TaskCounters stats;

	private static final int MAX_THREADS = 8;
	private static final TimeUnit timeUnit = TimeUnit.SECONDS;
	/**
	 * Static, so one lock is shared by every TaskManager instance for listener iteration.
	 */
	private static final Object LOCK = new Object();
	
	/**
	 * Quaternary-counter time of the last task start or end, zero after resetStats;
	 * TaskService.currentState compares it against an estimated run length.
	 */
	long lastEventTime = 0;
	/**
	 * Suffixes appended to a task type name to form preference keys, e.g. the type name followed
	 * by "_start_ts".
	 */
	private String startTsKey = "_start_ts";
	private String stopTsKey = "_stop_ts";
	

	private PowerManager.WakeLock wakeLock = null;

	private ThreadPoolExecutor executor;
	private BlockingQueue<Runnable> queue;
	/**
	 * Dereferences CoreMediator.instance at construction, so it must be set before a TaskManager
	 * is created.
	 */
	private Context context = CoreMediator.instance.appContext;
	TaskLog log = new TaskLog();
	
	private List<TaskListener> listeners = new ArrayList<TaskListener>();
	
	TaskManager() {
		initExecutor();
	}

	/**
	 * Catches any Throwable so one failing task does not stop shutdownExecutor from aborting the
	 * rest.
	 */
	private static void runSafely(final BaseTask task) {
		try {
			task.abortTask();
		}
		catch (final Throwable e) {
			CoreMediator.reportThrowable(e);
		}
	}

	public enum TaskState {
		NOT_INITIATED, ONGOING, SUSPENDED
	}

	/**
	 * Calls the listener method matching the event on each registered listener while holding LOCK;
	 * other event values are ignored.
	 */
	private void dispatchEvent(ListenerEvent event, AutoTask task) {
		synchronized (LOCK) {
			if (!listeners.isEmpty()) {
				for (final TaskListener l : listeners) {
					switch (event) {
					case TASK_FINISHED:
						l.onFinished(task);
						break;
					case TASK_ABORTED:
						l.onAborted(task);
						break;
					case TASK_PROGRESS:
						l.onProgress(task);
						break;
					case TASK_STARTED:
						l.onStarted(task);
						break;
						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * Checks in order: config present, autoStart set, position inside the bounding box when one
	 * applies, and timestamp inside the start/end window; each refusal adds a "sar" record to the
	 * log.
	 */
	private boolean shouldRunNow(long timestamp, double latitude, double longitude) {
		if (config == null) {
			log.addEntry(new StateRecord("sar", "empty config"));
			return false;
		}
		GeoUtil.Box geoBox = null;

		final long endTime = config.getEndTimestamp();

		if (config.hasBoundingArea() && Double.doubleToRawLongBits(latitude) != -1
				&& Double.doubleToRawLongBits(longitude) != -1) {
			geoBox = config.boundingArea;
		}
		if (!config.autoStart){
			log.addEntry(new StateRecord("sar", "no autostart"));
			return false;
		}

		if (geoBox != null && !GeoUtil.isInside(latitude, longitude, geoBox)) {
			log.addEntry(new StateRecord("sar", "location fail lat: " + latitude + " lon: " + longitude));
			return  false;
		}

		// The window applies only when both bounds are positive; e.g. start 1000 and end 2000
		// accept 1000 through 1999 and refuse 2000.
		boolean timeFrameConfigured = config.startTime > 0 && endTime > 0;
		boolean timeFrameMatch = true;
		if (timeFrameConfigured) {
			timeFrameMatch = config.startTime <= timestamp && timestamp < endTime;
			if(!timeFrameMatch) {
				log.addEntry(new StateRecord("sar", "out of execution period: " + DateUtil.formatDate(new Date(timestamp))));
			}
		}

		return !timeFrameConfigured || timeFrameMatch;
	}

  /**
   * Frees the lock taken for a waitLimit task unless one lock covers the whole sequence, which
   * stays held until stopAll.
   */
  private void releaseWakeLockIfDone(AutoTask task, AutoTestConfig config) {
    if (task.waitLimit && !config.wakeLockForSequence) {
      releaseWakeLock();
    }
  }

	/**
	 * Falls back to -1.0 for both coordinates when no last location is available.
	 */
	private boolean shouldRunAt(long timestamp) {
		double latitude = -1.0;
		double longitude = -1.0;

		if(CoreMediator.instance != null && CoreMediator.instance.getMeasurement() != null && CoreMediator.instance.getMeasurement().getLastLocation() != null){
			Location location = CoreMediator.instance.getMeasurement().getLastLocation();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		return shouldRunNow(timestamp, latitude, longitude);
	}

	private void releaseIfIdle(AutoTestConfig config) {
		if (config.wakeLockForSequence) {
			releaseWakeLock();
		}
	}

	/**
	 * Core size is the processor count; with an unbounded queue the pool never grows beyond it,
	 * and since each BaseTask holds its thread until finished, further tasks wait in the queue.
	 */
	private void initExecutor() {
		queue = new LinkedBlockingQueue<Runnable>();
		final int count = Runtime.getRuntime().availableProcessors();
		executor = new ThreadPoolExecutor(count, MAX_THREADS, 1, timeUnit, queue);
	}

	/**
	 * The intent carries the task id, and execPeriod is the delay handed to the scheduler.
	 */
	private static void scheduleAlarm(AutoTask task) {
		final long interval = task.execPeriod;
		final PendingIntent operation = createAlarmIntent(task);
		SystemInfo.scheduleIntent(operation, interval);
	}

	/**
	 * Rebuilds an equal PendingIntent so the scheduler matches and cancels the one set by
	 * scheduleAlarm.
	 */
	private static void cancelAlarm(AutoTask task) {
		final PendingIntent operation = createAlarmIntent(task);
		final AlarmScheduler2 alarmScheduler = PlatformRegistry.alarms();
		if (operation != null)
			alarmScheduler.cancelAlarm(operation);

    new StringBuilder().append("canceled").append(" alarm for task: ").append(task.type.toString());
	}

	/**
	 * PendingIntent matching ignores extras, so distinct task names, not the id extra, keep the
	 * alarms of different tasks apart.
	 */
	private static PendingIntent createAlarmIntent(AutoTask task) {
		Intent action = new Intent(task.getName());
		action.putExtra("TASK_EXTRA", task.taskId);
		return PendingIntent.getBroadcast(CoreMediator.instance.appContext, 1, action, 0);
	}

	/**
	 * Unregistering a receiver that was never registered throws; the exception is caught and
	 * reported, e.g. when stopAll runs after start returned early.
	 */
	private void unregisterReceiver() {
		try {
			if (context != null)
				context.unregisterReceiver(this);
		}
		catch (final Exception e) {
			CoreMediator.reportException(e);
		}
	}

	/**
	 * Aborts every task still waiting in the queue, then calls shutdownNow and builds a fresh pool
	 * so later alarms can still be executed.
	 */
	private void shutdownExecutor() {
		int size = queue.size();
		final BaseTask[] tasks = new BaseTask[size];
		queue.toArray(tasks);
		synchronized (this) {
			for (int i = 0; i < size; ++i) {
				runSafely(tasks[i]);
			}
		}
		executor.shutdownNow();
		initExecutor();
		
	}

	/**
	 * True only for a task that is not running and, in queued mode, has no blocker. A blocked task
	 * gets the blocker's type and id in its state and status BLOCKED.
	 */
	private boolean tryBlockTask(AutoTask task) {
		boolean queued = config != null && config.queued;
		if (!task.running) {
			if (queued) {
				final AutoTask blockingTask = findBlockingTask();
				if (blockingTask != null) {
					task.state.blockingTaskType = blockingTask.type;
					task.state.blockingTaskId = blockingTask.taskId;
					task.status = AutoTestEnums.TaskStatus.BLOCKED;
					return false;
				}
			}
			
			return true;
		}
		return false;
	}

	/**
	 * The first task that is running but not yet marked scheduled blocks the others; the end
	 * callbacks set scheduled.
	 */
	private AutoTask findBlockingTask() {
		if (config != null && config.tasks != null && !config.tasks.isEmpty()) {
			for (final AutoTask task : config.tasks) {
				if (task.running && !task.scheduled) {
					return task;
				}
			}
		}
		return null;
	}

	/**
	 * Chains tasks round-robin: with three tasks, ending index 2 arms index 0 and ending index 0
	 * arms index 1; a task missing from the list yields index -1 and also arms the first task.
	 */
	private void scheduleNextTask(final AutoTask task) {
		if (task != null && config != null) {
			List<AutoTask> tasks = config.tasks;
			if (tasks != null && !tasks.isEmpty()) {
				final int index = tasks.indexOf(task);
				if (index == tasks.size() - 1) {
					scheduleAlarm(tasks.get(0));
				}
				else {
					scheduleAlarm(tasks.get(index + 1));
				}
			}
		}
	}
	
	private void clearListeners() {
		if (!listeners.isEmpty()) {
			listeners.clear();
		}
    
	}

	/**
	 * Stamps lastEventTime and persists the primary-counter start time under the type's
	 * "_start_ts" key.
	 */
	private void logTaskStart(AutoTask task) {
		this.lastEventTime = SystemInfo.getQuaternaryCounter();
		PreferencesWriter pw = new PreferencesWriter();
		pw.putLong(task.type.toString() + startTsKey, SystemInfo.getPrimaryCounter());
		pw.apply();
	}

	/**
	 * Zeroes lastEventTime and both stored timestamps for every task type, so currentState reports
	 * NOT_INITIATED until the next event.
	 */
	private void resetStats() {
		lastEventTime = 0;
		PreferencesWriter pw = new PreferencesWriter();
		for (AutoTestEnums.TaskType type : AutoTestEnums.TaskType.values()) {
			pw.putLong(type.toString() + startTsKey, 0);
			pw.putLong(type.toString() + stopTsKey, 0);
			pw.apply();
		}
	}

	private void logTaskEnd(AutoTask task) {
		this.lastEventTime = SystemInfo.getQuaternaryCounter();
		PreferencesWriter pw = new PreferencesWriter();
		pw.putLong(task.type.toString() + stopTsKey, SystemInfo.getPrimaryCounter());
		pw.apply();
	}

  /**
   * Acquires a new wake lock for the task sequence, releasing a held one first.
   */
  private void acquireWakeLock() {
    try {
      final PowerManagerProxy pmp = PlatformRegistry.power();
      // Releasing first keeps a repeated acquire from leaving an earlier lock held with no
      // reference to it.
      releaseWakeLock();
      if (wakeLock == null) {
        wakeLock = pmp.newWakeLock(PowerManager.FULL_WAKE_LOCK, "APC Sequence Wakelock");

        if (wakeLock != null) {
          wakeLock.acquire();
        }
      }
    } catch (final Exception e) {
      CoreMediator.reportException(e);
    }
  }

  /**
   * Releases the held wake lock.
   */
  private void releaseWakeLock() {
    try {
      if (wakeLock != null) {
        wakeLock.release();
        wakeLock = null;
      }
    } catch (final Exception e) {
      CoreMediator.reportException(e);
    }
  }

	/**
	 * Stops the old run without clearing it, then adopts the new config. autoStart is forced on
	 * when a sequence is marked active in preferences; otherwise the previous config's autoStart
	 * carries over, but only if that config had tasks.
	 */
	final void applyConfig(AutoTestConfig config) {
		if (config == null)
			return;

    stopAll(false);
    if (AppPrefs.isAutotestSequenceActive()) {
      config.autoStart = true;
    } else {
      // restore disable/enable state
      if (this.config != null && !this.config.tasks.isEmpty()) {
        config.autoStart = this.config.autoStart;
      }
    }

    this.config = config;
    AppPrefs.setAutotestCfg(this.config.encode());
		log.config = this.config;
	}

	//
	// callback
	//
	@Override
	public final void onStarted(AutoTask task) {
		// Marking the task running makes it a blocker for findBlockingTask until an end callback
		// sets scheduled; an ATTEMPT is counted.
		if (task != null) {
			dispatchEvent(ListenerEvent.TASK_STARTED, task);
			AutoTask taskToLog = task;
			task.running = true;
			taskToLog.state.update(task);
      new StringBuilder().append("task started: ").append(taskToLog.state.toDataString());
      logTaskStart(task);
			if (stats != null) {
				stats.recordOutcome(task, TaskCounters.Outcome.ATTEMPT);
			}
		}
	}

	//
	// core functions
	//

  /**
   * Cancels all scheduled tasks and releases the held resources.
   *
   * @param removeRecv
   *            Whether or not the stored config is cleared as well
   */
  final void stopAll(boolean removeRecv) {
    if (config == null) {
      return;
    }

    List<AutoTask> tasks = config.tasks;
    // For a config without tasks nothing is torn down: the receiver, wake lock and executor are
    // left as they are.
    if (tasks != null && !tasks.isEmpty()) {
      for (final AutoTask task : tasks) {
        cancelAlarm(task);
      }
      unregisterReceiver();
      clearListeners();
      if (removeRecv) {
        clearConfig();
      }
      resetStats();
      releaseIfIdle(config);
      shutdownExecutor();
    }
  }

	/**
	 * Returns false without side effects when there is no config, the time or location check
	 * fails, or there are no tasks. Otherwise registers for every task name, takes a sequence wake
	 * lock if configured, and arms only the first task in queued mode or all tasks otherwise.
	 */
	final boolean start() {
		if (config == null) {
			return false;
		}

    if (!shouldRunAt(SystemInfo.getPrimaryCounter())) {
      return false;
    }

		List<AutoTask> tasks = config.tasks;

    if (tasks == null || tasks.isEmpty()) {
	    return false;
	}

	IntentFilter filter = new IntentFilter();
	for (final AutoTask task : tasks) {
	    filter.addAction(task.getName());
	}
	if (context != null) {
	    context.registerReceiver(this, filter);
	}

    if (config.wakeLockForSequence) {
      acquireWakeLock();
    }

	if (config.queued) {
	    scheduleAlarm(tasks.get(0));
	}
	else {
	    for (final AutoTask task : tasks) {
	        scheduleAlarm(task);
	    }
	}
	// Stamping each task's start and end makes lastEventTime nonzero as soon as the run begins.
	log.configLine = config.describe();
	for (final AutoTask task : tasks) {
	    logTaskStart(task);
	    logTaskEnd(task);
	}
	return true;
	}

  @Override
  public final void onAborted(final AutoTask task) {
    if (log != null && task != null) {
      AutoTask taskToLog = (task);
      ListenerEvent event = ListenerEvent.TASK_ABORTED;
      dispatchEvent(event, task);
      // Marking scheduled stops findBlockingTask from treating this task as a blocker.
      taskToLog.scheduled = true;
      taskToLog.state.update(task);
      log.addEntry(taskToLog.state);
      new StringBuilder().append("task aborted - addLogEntry: ").append(taskToLog.state.toDataString());
      task.reset();
      if (config.queued) {
        scheduleNextTask(task);
      }

      logTaskEnd(task);
      releaseWakeLockIfDone(task, config);
      if (stats != null) {
        stats.recordOutcome(task, TaskCounters.Outcome.FAIL);
      }
    }
  }

	/**
	 * Stores an empty string, so TaskService.restoreConfig later finds nothing to restore.
	 */
	final void clearConfig() {
		if (config != null) {
			config.reset();
		}
    AppPrefs.setAutotestCfg("");
	}

  @Override
  public final void onFinished(AutoTask task) {
    if (log != null && task != null) {
      AutoTask taskToLog = (task);
      ListenerEvent event = ListenerEvent.TASK_FINISHED;
      dispatchEvent(event, task);
      taskToLog.scheduled = true;
      taskToLog.state.update(task);
      log.addEntry(taskToLog.state);
      new StringBuilder().append("task finished - addLogEntry: ").append(taskToLog.state.toDataString());
      task.reset();
      if (config.queued) {
        scheduleNextTask(task);
      }
      logTaskEnd(task);
      releaseWakeLockIfDone(task, config);
      if (stats != null) {
          stats.recordOutcome(task, TaskCounters.Outcome.SUCCESS);
      }
    }
  }

	@Override
	public final void onProgress(AutoTask task) {
		if (task != null)
		dispatchEvent(ListenerEvent.TASK_PROGRESS, task);

	}

	//
	// broadcast reciever interface
	//
	@Override
  public final void onReceive(final Context context, final Intent intent) {
    try {
      String action = intent.getAction();
      if (action != null) {
        boolean isTaskIntent = false;
        if (this.config != null && this.config.tasks != null
            && !this.config.tasks.isEmpty()) {
          for (final AutoTask t : config.tasks) {
            if (t.getName().equals(action)) {
              isTaskIntent = true;
              break;
            }
          }
        }
        if (isTaskIntent) {
          if (!intent.hasExtra("TASK_EXTRA")) {
            return;
          }
            final long taskId = intent.getLongExtra(
                "TASK_EXTRA", 0);
            AutoTask at = null;

          if (config != null && config.tasks != null
              && !config.tasks.isEmpty()) {
            for (final AutoTask t : config.tasks) {
              if (t.taskId == taskId) {
                at = (t);
                break;
              }
            }
          }
          if (at == null) {
            return;
          }

            if (!shouldRunAt(SystemInfo.getPrimaryCounter())) {
                onAborted(at);
                stopAll(true);
                return;
            }

        AutoTask task = (at);
        AutoTestConfig config = this.config;

              // A waitLimit task's lock is freed by releaseWakeLockIfDone when it ends; a
              // sequence-wide lock is kept until stopAll.
              if (task.waitLimit  || config.wakeLockForSequence) {
                acquireWakeLock();
              }

        BaseTask holder = null;
        switch (task.type) {
        case UNDEFINED:
          break;
        case AUTOSPEEDTEST:
          task.state = (new SimpleTask(task));
          if (tryBlockTask(task)) {
            holder = (new HandlerThreadTask(this, task));
          }
          else {
            onAborted(task);
          }
          break;
        case DATA_TRANSMISSION_TASK:
          task.state = (new StateRecord(task));
          if (tryBlockTask(task)) {
            holder = (new DataTransferTaskHolder(this, task));
          }
          else {
            onAborted(task);
          }
          break;
        case CALLEVENT:
          task.state = (new CallTaskState(task));
          if (tryBlockTask(task)) {
                        holder = (new DataTaskHolder(this, task, log));
          }
          else {
            onAborted(task);
          }
          break;
                    default:
                        task.state = new StateRecord(task);
                        break;

        }
        // A null holder, for UNDEFINED or other types or a blocked task, still replaces the
        // previous one.
        task.timeoutTask = holder;
        if (holder != null) {
          executor.execute(holder);
        }

        // Non-queued tasks rearm themselves on every alarm; queued tasks are armed by
        // scheduleNextTask when the previous one ends.
        if (!config.queued) {
          scheduleAlarm(task);
        }
      }
    }
  }catch (final Exception e) {
      CoreMediator.reportException(e);
		}
  }

}
