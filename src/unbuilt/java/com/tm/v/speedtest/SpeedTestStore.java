/*
 * Stores speed test records in the "Speedtest" table through a TrafficDatabase that every method
 * reaches via getDatabase, which fetches it from CoreMediator on first use and caches it in a
 * static field. insert binds one record's fields to the database's prepared insert statement, runs
 * it and then trims the table. deleteRecords removes rows whose date column matches the records'
 * timestamps, and clearTable empties the table.
 */
package com.tm.v.speedtest;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.tm.config.CoreMediator;
import com.tm.db.TrafficDatabase;
import com.ixvoza.netperform.speedtest.history.SpeedTestHistory;

import java.util.Collections;
import java.util.List;

/**
 *
 * SpeedTestStore database access
 * 
 */
public final class SpeedTestStore extends SpeedTestHistory
{
	/**
	 * Cached handle shared by all static methods; set lazily by getDatabase.
	 */
	private static TrafficDatabase database;

	public static void clearTable()
	{
		getDatabase().clearTable( "Speedtest" );
	}

	public static void insert(final SpeedTestRecord record)
	{
		final TrafficDatabase db = getDatabase();
		try
		{
			// indexes 3 and 19 stay unbound
			db.insertSpeedtest.bindString(1, String.valueOf(record.recordId));
			db.insertSpeedtest.bindString(2, String.valueOf(record.serverId));
			db.insertSpeedtest.bindLong(4, record.getTimestamp());
			// Each measured quantity stores its max and min as one double produced by packPair.
			db.insertSpeedtest.bindDouble(5,
				TrafficDatabase.packPair(record.uploadMax, record.uploadMin));
			db.insertSpeedtest.bindDouble(6,
				TrafficDatabase.packPair(record.downloadMax, record.downloadMin));
			db.insertSpeedtest.bindDouble(7,
				TrafficDatabase.packPair(record.pingMax, record.pingMin));
			db.insertSpeedtest.bindDouble(8,
				TrafficDatabase.packPair(record.jitterMax, record.jitterMin));
			db.insertSpeedtest.bindDouble(9, record.getAverageSpeed());
			db.insertSpeedtest.bindDouble(10, record.getPeakSpeed());

			db.insertSpeedtest.bindString(11, String.valueOf(record.networkId));
			db.insertSpeedtest.bindString(12, String.valueOf(record.clientId));
			// Null text fields are stored as empty strings rather than SQL NULL.
			db.insertSpeedtest.bindString(13, ( record.comment != null) ? record.comment : "");
			db.insertSpeedtest.bindString(14, String.valueOf(record.signal));
			db.insertSpeedtest.bindString(15, String.valueOf(record.quality));
			db.insertSpeedtest.bindString(16, String.valueOf(record.channel));
			db.insertSpeedtest.bindString(17, String.valueOf(record.bandwidth));
			db.insertSpeedtest.bindString(18, String.valueOf(record.retries));

			db.insertSpeedtest.bindLong(20, record.stats.type);
			db.insertSpeedtest.bindLong(21, record.stats.cellId);
			db.insertSpeedtest.bindString(22, ( record.stats.networkName != null) ? record.stats.networkName : "");
			db.insertSpeedtest.bindString(23, ( record.serverAddress != null) ? record.serverAddress : "");
			db.insertSpeedtest.bindString(24, (record.getDeviceModel() != null) ? record.getDeviceModel() : "");
			db.insertSpeedtest.bindString(25, (record.getDeviceName() != null) ? record.getDeviceName() : "");
			db.insertSpeedtest.bindLong(26, record.startTime);
			db.insertSpeedtest.bindLong(27, record.endTime);
			db.insertSpeedtest.bindDouble(28, record.avgLatency);
			db.insertSpeedtest.bindLong(29, record.bytesSent);
			db.insertSpeedtest.bindLong(30, record.connType);
			db.insertSpeedtest.bindLong(31, record.bytesReceived);
			db.insertSpeedtest.bindLong(32, record.cellId);
			db.insertSpeedtest.bindLong(33, record.simType);
			// Packs six booleans into bit flags; for example, wifiEnabled and roaming alone give 1
			// | 4 = 5, and all six give 63, which fits in the byte cast.
			db.insertSpeedtest.bindLong(34,
					(byte) (0x00
							| (record.wifiEnabled ? 1 << 0 : 0)
							| (record.mobileEnabled ? 1 << 1 : 0)
							| (record.roaming ? 1 << 2 : 0)
							| (record.vpn ? 1 << 3 : 0)
							| (record.secured ? 1 << 4 : 0)
							| (record.completed ? 1 << 5 : 0)
					)
			);

			// add additional details
			db.insertSpeedtest.bindLong(35, record.duration);
			db.insertSpeedtest.bindLong(36, record.method.toInteger());
			db.insertSpeedtest.executeInsert();
		}
		catch (Exception ex)
		{
			// Insert failures are only reported, not rethrown, so the caller cannot tell whether
			// the row was written.
			CoreMediator.reportException(ex);
		}
		// and trim the table
		db.trimSpeedtests();
	}

	/**
	 * Delete a list of test records from the database.
	 * @param resultSet records to delete, matched by their timestamp
	 */
	public static void deleteRecords(List<SpeedTestRecord> resultSet)
	{
		TrafficDatabase db = getDatabase();
		if (resultSet == null || resultSet.isEmpty())
			return;

		try
		{
			// Timestamps become string arguments for the placeholders because delete takes its
			// arguments as strings.
			String[] timeStampArgs = new String[resultSet.size()];
			for (int k = 0; k < resultSet.size(); k++)
			{
				timeStampArgs[k] = String.valueOf(resultSet.get(k).getTimestamp());
			}
			// Deletion is skipped silently when no open writable database is available.
			if( db.database != null && !db.database.isReadOnly() )
			{
				// Builds one placeholder per record; three records give "date IN (?,?,?)".
				String whereClause = String.format(
					"%s IN (%s)",
					"date",
					TextUtils.join(",", Collections.nCopies(timeStampArgs.length, "?"))
				);
				db.database.delete("Speedtest", whereClause, timeStampArgs);
			}
		}
		catch (Exception ex)
		{
			CoreMediator.reportException(ex);
		}
	}

	public static TrafficDatabase getDatabase()
	{
		// If cellTracker is still null, the lookup is repeated on the next call instead of being
		// cached.
		if (database == null)
		{
			database = CoreMediator.instance.cellTracker;
		}
		return database;
	}

}
