package com.tm.autotest;

import java.util.ArrayList;
import java.util.List;

import com.tm.config.CoreMediator;
import com.tm.prefs.AppPrefs;
import com.tm.prefs.PreferencesWriter;

/**
 * Maintenance of the task counters
 */

public final class TaskCounters {
    public enum Outcome {
	ATTEMPT, SUCCESS, FAIL
    };

    String keySetKey = "KEY_CNT_KEYSET";
    String typePrefix = "CNT_TYPE_";
    String successPrefix = "CNT_SUCCESS_";
    String attemptPrefix = "CNT_ATTEMPT_";
    String failPrefix = "CNT_FAIL_";

    PreferencesWriter counters = new PreferencesWriter();

    TaskCounters() {
    }

    /**
     * Increments the counters and save the keys in a set
     * 
     * @param task
     *            the task to be counted
     * @param outcome
     *            the result of the task: attempt, success or fail
     */

    final void recordOutcome(AutoTask task, Outcome outcome) {
	if (task == null)
	    return;

	// append the taskId to the set of our keys
	addTaskId(task.taskId);
	String id = String.valueOf(task.taskId);

	counters.putInt(typePrefix + id, task.type.code);

	int grd = -1;
	if (outcome == Outcome.SUCCESS) {
	    grd = AppPrefs.getInt(successPrefix + id, 0);
	    grd++;
	    counters.putInt(successPrefix + id, grd);
	}

	if (outcome == Outcome.ATTEMPT) {
	    grd = AppPrefs.getInt(attemptPrefix + id, 0);
	    grd++;
	    counters.putInt(attemptPrefix + id, grd);
	}

	if (outcome == Outcome.FAIL) {
	    grd = AppPrefs.getInt(failPrefix + id, 0);
	    grd++;
	    counters.putInt(failPrefix + id, grd);
	}

	counters.apply();

    };

    /**
     * Ids are joined with '|', e.g. [3, 7, 12] gives "3|7|12". An empty list leaves the stored set
     * unchanged.
     */
    private void saveTaskIds(List<Long> aKeys) {
	if (aKeys == null || aKeys.isEmpty())
	    return;

	// Create a String for saving the list
	String keyS = "";
	for (int i = 0; i < aKeys.size(); i++) {
		if (i == 0)
			keyS = String.valueOf(aKeys.get(i));
		else
			keyS = keyS + "|" + String.valueOf(aKeys.get(i));
	}

	counters.putString(keySetKey, keyS);
	counters.apply();

    }

    /**
     * returns an empty list or a valid one
     * */
    final List<Long> loadTaskIds() {
	// An empty entry yields an empty list. Entries that are not numbers are reported and skipped.
	String keyS = AppPrefs.getString(keySetKey, "");
	List<Long> resultSet = new ArrayList<Long>();

	if (keyS.length() > 0) {
		if (keyS.contains("|")) {
			String tKeys[] = keyS.split("\\|");
			for (String tkS : tKeys) {
				try {
					resultSet.add(Long.valueOf(tkS));
				} catch (NumberFormatException nfEx) {
					CoreMediator.reportException(nfEx);
				}
			}
	
		} else {
			try {
				resultSet.add(Long.valueOf(keyS));
			} catch (NumberFormatException nfEx) {
				CoreMediator.reportException(nfEx);
			}
		}
	}

	return resultSet;
    };

    /**
     * The id is only appended when it is absent, so each id is stored once.
     */
    private void addTaskId(long aTaskId) {

	List<Long> keySet = loadTaskIds();

	if (!keySet.contains(aTaskId)) {
	    keySet.add(aTaskId);

	    saveTaskIds(keySet);
	}

    }

};
