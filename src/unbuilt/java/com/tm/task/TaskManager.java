/*
 * Keeps the day's task list in memory and decides which tasks are current and scheduled.
 * refreshTasks loads the day's tasks from cellTracker, then calls updateTaskState with the best
 * known location, which picks a mobile task and a wlan task by time window and optional location
 * box. The getters recheck the chosen task's time window on each call, and appendTasksInfo writes
 * the active tasks into a status string. The static reportTask and saveTasks write task rows to
 * the database.
 */
package com.tm.task;

import android.location.Location;

import com.tm.config.ConnEvent;
import com.tm.config.CoreMediator;
import com.tm.db.DateUtil;
import com.tm.device.LocationUtil;
import com.tm.device.SystemInfo;
import com.tm.location.GeoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Task Manager
 */
public final class TaskManager {

	/**
	 * Only refreshTasks replaces this list, and only when the database returns at least one task.
	 */
	public final ArrayList<TaskConfig> tasks = new ArrayList<>();
    public TaskConfig scheduledTask = null;
	public TaskConfig currentTask = null;
	public long lastUpdate;

	/**
	 * Saves the task to the local database.
	 *
	 * @param taskConfig
	 *            task config
	 */
    public static void reportTask(TaskConfig taskConfig) {
        // Writes the task's fields together with its full JSON text; TaskConfig.activate calls
        // this after setting state to 1.
        CoreMediator.instance.cellTracker.insertTask(taskConfig.type, taskConfig.name, taskConfig.id,
                taskConfig.startTime, taskConfig.endTime, taskConfig.json.toString(), taskConfig.state);
    }

	/**
	 * Parse and save Automatic Start Task List
	 *
	 * @param aOTasks
	 *            JSON Array as input
	 */
	public static void saveTasks(JSONArray aOTasks) {
		try {
			int count = aOTasks.length();

			for (int i = 0; i < count; i++) {
				try {
					JSONObject aOTask = aOTasks.getJSONObject(i);
					String type = aOTask.has("type") ? aOTask.getString("type") : "";
					// Tasks of type notification are not stored.
					if (!"notification".equals(type)) {
						String name = aOTask.has("name") ? aOTask.getString("name") : "";
						String id = aOTask.has("id") ? aOTask.getString("id") : "";
						long start = (aOTask.has("start_long") ? aOTask.getLong("start_long") : 0);
						// dur_min is in minutes: a start of 1000 with dur_min 30 gives an end of
						// 1000 + 1,800,000.
						long duration = (aOTask.has("dur_min") ? aOTask.getLong("dur_min") : 0) * 60000;
						long end = start + duration;
                        CoreMediator.instance.cellTracker.insertTask(type, name, id, start, end, aOTask.toString(), 0);
					}
				} catch (Exception e) {
					CoreMediator.reportException(e);
				}
			}
		} catch (Exception ex) {
			CoreMediator.reportException(ex);
		}
	}

	public final List<TaskConfig> getActiveTasks(long currentTime) {
		List<TaskConfig> results = new ArrayList<>();

		if (!tasks.isEmpty()) {
			for (TaskConfig taskConfig : tasks) {
				// Start is inclusive and end exclusive: with start 100 and end 200, time 100
				// matches and time 200 does not.
				if (taskConfig != null && taskConfig.startTime <= currentTime) {
					if (currentTime < taskConfig.endTime) {
						results.add(taskConfig);
					}
				}
			}
		}
		return results;
	}

	/**
	 * Determines the current and scheduled tasks.
	 *
	 * @param time
	 *            unix time
	 * @param lat
	 *            latitude
	 * @param lon
	 *            longitude
	 */
	public final void updateTaskState(long time, Double lat, Double lon) {
		if (tasks == null) {
			return;
		}
		int count = tasks.size();
		TaskConfig newTask = null;
		TaskConfig scheduledTask = null;
		// scheduledTask is wlan type; newTask is mobile type
		for (int i = 0; i < count; i++) {
			// A later matching task overwrites an earlier one, so the last match in list order
			// wins each slot.
			TaskConfig task = tasks.get(i);
			if (task != null) {
				// TASK calc if location exists
				if (task.hasLocation && task.startTime <= time && time <= task.endTime && lat != null && lon != null) {
					// The box takes the task's center fields as its minimum bounds and its radius
					// fields as its maximum bounds.
					GeoUtil.Box taskBox = new GeoUtil.Box();
					taskBox.minLat = task.centerLat;
					taskBox.minLon = task.centerLon;
					taskBox.maxLat = task.radiusLat;
					taskBox.maxLon = task.radiusLon;
					if(GeoUtil.isInside(lat, lon, taskBox)) {
						// Rattype "m" fills only the current slot and "w" only the scheduled slot;
						// any other value, including empty, fills both.
						if ("m".equals(task.rattype)) {
							newTask = task;
						} else if ("w".equals(task.rattype)) {
							scheduledTask = task;
						} else {
							newTask = task;
							scheduledTask = task;
						}
					}
					
				// TASK calc without location	
				} else if (!task.hasLocation && task.startTime <= time && time <= task.endTime) {
					if ("m".equals(task.rattype)) {
						newTask = task;
					} else if ("w".equals(task.rattype)) {
						scheduledTask = task;
					} else {
						newTask = task;
						scheduledTask = task;
					}
				}
				
				// The test uses newTask as set so far in this loop, while the AutoTestTask is
				// built from the JSON of the task at the current index.
				if (newTask != null && newTask.type.equals("autotest_task")) {
                    AutoTestTask aotest = new AutoTestTask(task.json);
					if (CoreMediator.getWorker() != null && CoreMediator.getWorker().autoTestHandler != null && aotest.config != null) {
                        CoreMediator.getWorker().autoTestHandler.startAutoTest(aotest.config);
					}
				}
				
				// This check ignores the time window and location, so a matching event_task queues
				// a TIME_EVENT on every call.
				if (task.type.equals("event_task") && task.hasTaskRule) {
					if (task.taskRule.eventType.equals(String.valueOf(ConnEvent.EventType.TIME_EVENT.ordinal()))) {
						ConnEvent c = new ConnEvent(ConnEvent.EventType.TIME_EVENT);
						CoreMediator.instance.addEventQueueItem(c);
					}
				}
			}
		}
		// Both slots are overwritten, so they become null when nothing matched.
		this.currentTask = newTask;
		this.scheduledTask = scheduledTask;
	}

	/**
	 * Adapts current task information periodically.
	 * 
	 * <p>
	 * Example: runTasks{v{2}e0{3727c8dc-30dd-56b2-9276-ce8b9bd70271|1}}
	 */
	public final void appendTasksInfo(StringBuilder strBuf) {
		try {
			List<TaskConfig> activeTasks = getActiveTasks(SystemInfo.getPrimaryCounter());
			if (activeTasks != null && !activeTasks.isEmpty()) {
				strBuf.append("runTasks{");
				// For active tasks with ids a and b and states 1 and 0, the result is
				// runTasks{v{2}e0{a|1}e1{b|0}}; nothing is appended when no task is active.
				strBuf.append("v{2}");
				for (int i = 0; i < activeTasks.size(); i++) {
					TaskConfig activeTask = activeTasks.get(i);
					if (activeTask != null) {
						strBuf.append("e");
						strBuf.append(i);
						strBuf.append("{");
						strBuf.append(activeTask.id);
						strBuf.append("|");
						strBuf.append(String.valueOf(activeTask.state));
						strBuf.append("}");
					}
				}
				strBuf.append("}");
			}
		} catch (Exception ex) {
			CoreMediator.reportException(ex);
		}
	}

	/**
	 * 
	 * @param curTime
	 *            unix time
	 * @return current Task
	 */
	public final TaskConfig getCurrentTask(long curTime) {
		if (currentTask != null && currentTask.startTime <= curTime && curTime < currentTask.endTime) {
			return currentTask;
		}
		return null;
	}

	/**
	 * 
	 * @return Scheduled Task
	 */
	public final TaskConfig getScheduledTask(long curTime) {
		if (scheduledTask != null && scheduledTask.startTime <= curTime && curTime < scheduledTask.endTime) {
			return scheduledTask;
		}
		return null;
	}
	
	public final void refreshTasks() {
		long curTime = SystemInfo.getPrimaryCounter();

		// The query window is 86400000 ms, one day, counted from the start of the current day.
		lastUpdate = DateUtil.startOfDay(curTime);

        TaskConfig[] newTasks = CoreMediator.instance.cellTracker.getTasksBetween(lastUpdate, lastUpdate + 86400000L);
		if (newTasks != null && newTasks.length > 0) {
			tasks.clear();
			Collections.addAll(tasks, newTasks);
		}
		
        // Without a location, only tasks that have no location box can be picked.
        Location loc = LocationUtil.getBestLocation();
		if (loc != null) {
			updateTaskState(curTime, loc.getLatitude(), loc.getLongitude());
		} else {
			updateTaskState(curTime, null, null);
		}
		CoreMediator.instance.cellTracker.setLastUpdate(lastUpdate);
	}
}
