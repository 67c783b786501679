package com.ixvoza.netperform.speedtest.history;

import com.tm.config.CoreMediator;
import com.tm.db.TrafficDatabase;
import com.tm.v.speedtest.SpeedTestRecord;
import com.tm.v.speedtest.SpeedTestStore;
import com.ixvoza.netperform.NetPerformContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages all users Speedtests.
 */

public abstract class SpeedTestHistory {

    ////////////////////////////
    // Public static Methods

    /**
     * Deletes all Speed Test entries when data collection is active.
     */
    public static void clearSpeedTests() {
        // Every operation in this class does nothing, or returns null, while data collection is
        // inactive.
        if (!NetPerformContext.isDataCollectionActive()) {
            return;
        }

        SpeedTestStore.clearTable();
    }

    /**
     * Deletes a set of Speed Tests when data collection is active.
     *
     * @param entries A set of Speed Tests that should be deleted.
     */
    public static void deleteSpeedTestEntries(List<SpeedTestEntry> entries) {
        if (!NetPerformContext.isDataCollectionActive()) {
            return;
        }

        if (entries == null || entries.isEmpty()) {
            return;
        }

        // Entries are mapped to their underlying records. A null element in the list throws
        // NullPointerException at entry.record.
        List<SpeedTestRecord> records = new ArrayList<>(entries.size());
        for (SpeedTestEntry entry : entries) {
            records.add(entry.record);
        }

        SpeedTestStore.deleteRecords(records);
    }

    /**
     * Deletes one Speed Tests when data collection is active.
     *
     * @param entry the Speed Test that should be deleted.
     */
    public static void deleteSpeedTestEntry(SpeedTestEntry entry) {

        if (!NetPerformContext.isDataCollectionActive()) {
            return;
        }

        if (entry == null) {
            return;
        }

        SpeedTestRecord record = entry.record;
        // This runs outside the try block, so a failure while getting the database propagates
        // instead of being reported.
        TrafficDatabase db = SpeedTestStore.getDatabase();

		try {
			// A record without a positive timestamp is never deleted, because the timestamp is the
			// only key used in the delete.
			if (record != null && record.getTimestamp() > 0) {
				long timestamp = record.getTimestamp();
				// Only delete through a writable database
				if (db.database != null && !db.database.isReadOnly()) {
					// Every "Speedtest" row whose date equals this timestamp is removed, so tests
					// sharing a timestamp go together. The clause only ever contains a long.
					db.database.delete("Speedtest", "date = " + timestamp, null);
				}
			}
		} catch (Exception e) {
			// Failures are reported, not thrown, so the caller cannot tell whether the delete
			// happened.
			CoreMediator.reportException(e);
		}
    }

    /**
     * Returns an entry with the given timestamp when data collection is active.
     *
     * @param timestamp of an entry
     * @return null if data collection is NOT active or no entry was found.
     */
    public static SpeedTestEntry getEntryByTimestamp(long timestamp) {

        // Loads every stored test and scans them in order, returning the first one whose time
        // matches. The result is null when collection is inactive.
        List<SpeedTestEntry> results = getSpeedTests();
        if (results == null) {
            return null;
        }

        for (SpeedTestEntry entry : results) {
            if (entry.getTime() == timestamp) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Returns the list of stored Speed Tests.
     *
     * @return The list of perfomed Speed Tests or null if data collection is NOT active.
     */
    public static List<SpeedTestEntry> getSpeedTests() {
        if (!NetPerformContext.isDataCollectionActive()) {
            return null;
        }

        // An empty store yields an empty list, which callers must distinguish from the null
        // returned when collection is inactive.
        SpeedTestRecord[] records = SpeedTestStore.getDatabase().loadSpeedtests(0);

        List<SpeedTestEntry> results = new ArrayList<>(records.length);
        for (SpeedTestRecord record : records) {
            results.add(new SpeedTestEntry(record));
        }

        return results;
    }

    /**
     * Saves the specific Speed Test result to the database when data collection is active.
     *
     * @param entry The Speed Test entry to store in the database.
     */
    public static void saveSpeedTest(SpeedTestEntry entry) {
        if (!NetPerformContext.isDataCollectionActive()) {
            return;
        }

        if (entry != null) {
            SpeedTestStore.insert(entry.record);
        }
    }
}
