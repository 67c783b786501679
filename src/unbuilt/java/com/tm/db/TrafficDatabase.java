/*
 * Stores and reads traffic traces, speed tests, signal histograms, QoS counters, battery samples,
 * call statistics, scheduled tasks and queued messages in one SQLite database, which the nested
 * SchemaHelper creates or migrates. The constructor calls init, which opens the database and
 * compiles reusable SQLiteStatements. Every later method uses that shared handle and those
 * statements, so init must have succeeded before anything else runs. Writers that replace a set of
 * rows delete and insert inside one transaction, so a failure rolls back and leaves the old rows
 * in place. Readers fill plain model objects from cursor columns by position, and most methods
 * report exceptions to CoreMediator and return an empty, false or -1 result instead of throwing.
 */
package com.tm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;
import android.util.Log;

import com.tm.config.CdrData;
import com.tm.config.CoreConfig;
import com.tm.config.CoreMediator;
import com.tm.k.battery.BatteryEntry;
import com.tm.k.battery.BatteryEnums;
import com.tm.k.qos.DeviceSnapshot;
import com.tm.network.ConnectivityScope;
import com.tm.device.SystemInfo;
import com.tm.location.PlaceType;
import com.tm.v.speedtest.SpeedTestRecord;
import com.tm.message.RequestConfig;
import com.tm.prefs.PreferencesWriter;
import com.tm.qos.ServiceStats;
import com.tm.signal.SignalHistogram;
import com.tm.signal.SignalSample;
import com.tm.task.TaskConfig;
import com.tm.trace.RatEntry;
import com.tm.trace.TrafficSnapshot;
import com.tm.trace.model.UidTrace;
import com.tm.trace.model.buckets.AppDataBucket;
import com.tm.facetime.UsageEntry;
import com.ixvoza.netperform.speedtest.ThroughputCalculationMethod;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Wraps one writable SQLiteDatabase whose file name comes from CoreConfig.getDbName(); the class
 * holds no locks of its own, and callers share the handle and the compiled statements held in the
 * fields below.
 */
public final class TrafficDatabase {
    private final Context context;
    private final CoreConfig settings;
    /**
     * Set by open(); every statement field is compiled against this handle in init, and init
     * recompiles them only when the handle is null or closed.
     */
    public SQLiteDatabase database;
    /**
     * Compiled once in init and reused by rebinding every parameter position before each execute,
     * so a call never relies on values left from an earlier call.
     */
    private SQLiteStatement insertTrace;
    /**
     * The public statements are used directly by other classes, which bind and execute them
     * against this same handle.
     */
    public SQLiteStatement insertTraceEntry;
    public SQLiteStatement insertTraceAggregation;
    private SQLiteStatement countTrace;
    private SQLiteStatement selectPackageName;
    private SQLiteStatement selectApplicationName;
    private SQLiteStatement selectFlags;
    private SQLiteStatement selectUid;
    public SQLiteStatement updateTraceUid;
    public SQLiteStatement updateTraceEntriesUid;
    public SQLiteStatement updateTraceAggregationsUid;
    public SQLiteStatement insertSpeedtest;
    private SQLiteStatement countSpeedtest;
    private SQLiteStatement countTxMessages;
    private SQLiteStatement insertTxMessage;
    public SQLiteStatement insertConnectTest;
    private SQLiteStatement insertQos;
    public SQLiteStatement insertTotalTraffic;
    private SQLiteStatement insertFeedbackTicket;
    public SQLiteStatement insertSignalStrength;
    public SQLiteStatement insertFt;
    private SQLiteStatement insertBattery;
    private SQLiteStatement insertRatDuration;
    private SQLiteStatement insertAppDataBucket;

    /**
     * Selects which network's rows loadAppDataBuckets and storeAppDataBuckets touch; code is the
     * value written to and matched against the technology column of AppDataBuckets.
     */
    public enum Technology {
        MOBILE(0),
        WIFI(1);

        /**
         * Stored value in AppDataBuckets.technology: 0 for MOBILE, 1 for WIFI. Changing it would
         * orphan rows already written with the old number.
         */
        private final int code;

        private Technology(int code) {
            this.code = code;
        }
    }

    /**
     * Opens the database and compiles all statements immediately, so a constructed instance is
     * ready for any method.
     */
    public TrafficDatabase(Context context, CoreConfig coreConfig) {
        this.context = context;
        this.settings = coreConfig;
        init();
    }

    /**
     * Plain pass-through to SQLiteDatabase.query; the loaders below call it and then read columns
     * by index, so they depend on the column order of each table.
     */
    public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Opens the named database file at schema version 32; SQLiteOpenHelper calls onCreate for a
     * new file and onUpgrade when the stored version is lower.
     */
    static final class SchemaHelper extends SQLiteOpenHelper {
        SchemaHelper(Context context, String name) {
            // The version passed here must move together with the migration cases: a new schema
            // step needs a new case in onUpgrade, matching columns in onCreate, and a higher
            // number here.
            super(context, name, null, 32);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs every migration step from the old version on until no step is defined for it.
            while (true) {
                // Each case N changes the schema from version N to N+1, and the increment below
                // moves to the next case. For example, an old version of 29 runs case 29, then 30,
                // then 31, and at 32 the default branch returns.
                switch (oldVersion) {
                    case 1:
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN filesize_upload INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN speed_upload INTEGER DEFAULT 0");
                        break;
                    case 2:
                        db.execSQL("CREATE TABLE IF NOT EXISTS TxMessages(id INTEGER PRIMARY KEY, dtCreated LONG, iTxFlags INTEGER, iIdService INTEGER, sMessageGzipped STRING)");
                        break;
                    // Replaces the text flag ismobile with the numeric type column: rows marked
                    // 'false' become type 1 and rows marked 'true' become type 3. Rows with any
                    // other ismobile value keep the default 0.
                    case 3:
                        db.execSQL("ALTER TABLE TraceEntries ADD COLUMN type INTEGER DEFAULT 0");
                        db.execSQL("UPDATE TraceEntries SET type = 1 WHERE ismobile = 'false'");
                        db.execSQL("UPDATE TraceEntries SET type = 3 WHERE ismobile = 'true'");
                        break;
                    // Reads the legacy Configuration rows, saves the preferences writer and then
                    // drops the Configuration table. Each read uses its own cursor, which is
                    // closed in finally even when the value fails to parse.
                    case 4: {
                        PreferencesWriter preferencesWriter = new PreferencesWriter();
                        Cursor limitCursor = null;
                        try {
                            limitCursor = db.rawQuery("SELECT sValue FROM Configuration WHERE sParameter = 'Traffic_Limit'", null);
                            if (limitCursor.moveToFirst()) {
                                Long.parseLong(limitCursor.getString(0));
                            }
                        } catch (Exception ignored) {
                            // unreadable legacy values are skipped
                        } finally {
                            if (limitCursor != null) {
                                limitCursor.close();
                            }
                        }
                        Cursor startDayCursor = null;
                        try {
                            startDayCursor = db.rawQuery("SELECT sValue FROM Configuration WHERE sParameter = 'Start_Day'", null);
                            if (startDayCursor.moveToFirst()) {
                                Integer.parseInt(startDayCursor.getString(0));
                            }
                        } catch (Exception ignored) {
                            // unreadable legacy values are skipped
                        } finally {
                            if (startDayCursor != null) {
                                startDayCursor.close();
                            }
                        }
                        Cursor warnCursor = null;
                        try {
                            warnCursor = db.rawQuery("SELECT sValue FROM Configuration WHERE sParameter = 'WarnSpeedtestCellular'", null);
                            if (warnCursor.moveToFirst()) {
                                Boolean.parseBoolean(warnCursor.getString(0));
                            }
                        } catch (Exception ignored) {
                            // unreadable legacy values are skipped
                        } finally {
                            if (warnCursor != null) {
                                warnCursor.close();
                            }
                        }
                        // The drop below runs only after save() returns; if save() throws, the
                        // exception leaves onUpgrade before Configuration is dropped.
                        preferencesWriter.save();
                        db.execSQL("DROP TABLE IF EXISTS Configuration");
                        break;
                    }
                    case 5:
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN website STRING");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN website_size INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN website_time INTEGER DEFAULT 0");
                        break;
                    case 6:
                        db.execSQL("ALTER TABLE TraceEntries ADD COLUMN usagetime LONG DEFAULT -1");
                        db.execSQL("ALTER TABLE TraceEntries ADD COLUMN transfercounter INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE TraceEntries ADD COLUMN lasttransfer BOOLEAN DEFAULT false");
                        break;
                    case 7:
                        db.execSQL("CREATE TABLE IF NOT EXISTS ConnectTest(id INTEGER PRIMARY KEY, dtTs LONG, sNwOp STRING, iNwType INTEGER, sCell STRING, iLoc LONG, iSignal INTEGER, iDelay INTEGER)");
                        break;
                    case 8:
                        db.execSQL("CREATE TABLE IF NOT EXISTS QOS(id INTEGER PRIMARY KEY, dtDay INTEGER, iInService INTEGER, iOutofService INTEGER, iEmergencyOnly INTEGER)");
                        break;
                    case 9:
                        db.execSQL("ALTER TABLE QOS ADD COLUMN iPowerOff INTEGER DEFAULT 0");
                        break;
                    case 10:
                        db.execSQL("CREATE TABLE IF NOT EXISTS TotalTraffic(iDay INTEGER PRIMARY KEY, rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG)");
                        break;
                    // SQLite cannot change a table's primary key in place, so the table is
                    // rebuilt. First iType is added with default 1, which tags every existing row
                    // as type 1. The rows are then copied to a temporary table keyed on (iDay,
                    // iType), and TotalTraffic is recreated with that key and refilled.
                    case 11:
                        db.execSQL("ALTER TABLE TotalTraffic ADD COLUMN iType INTEGER DEFAULT 1; ");
                        db.execSQL("CREATE TABLE TotalTraffic_temp (iDay INTEGER, rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG, iType INTEGER,  PRIMARY KEY (iDay,iType)); ");
                        // SELECT * copies columns by position; this works because iType was just
                        // appended last, matching the column order of TotalTraffic_temp.
                        db.execSQL("INSERT INTO TotalTraffic_temp SELECT * FROM TotalTraffic;");
                        db.execSQL("DROP TABLE TotalTraffic;");
                        db.execSQL("CREATE TABLE TotalTraffic (iDay INTEGER, rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG, iType INTEGER, PRIMARY KEY(iDay,iType));");
                        db.execSQL("INSERT INTO TotalTraffic SELECT * FROM TotalTraffic_temp;");
                        db.execSQL("DROP TABLE TotalTraffic_temp;");
                        break;
                    case 12:
                        db.execSQL("CREATE TABLE IF NOT EXISTS CdrStatistics(dtTs LONG, iType INTEGER, iDir INTEGER, iValue INTEGER, PRIMARY KEY (dtTs, iType, iDir))");
                        break;
                    case 13:
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN feedback_dl INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN feedback_ul INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN feedback_ping INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN networkdetail STRING");
                        break;
                    case 14:
                        db.execSQL("ALTER TABLE TxMessages ADD COLUMN iZone INTEGER");
                        db.execSQL("ALTER TABLE TxMessages ADD COLUMN iType INTEGER");
                        break;
                    case 16:
                        db.execSQL("CREATE TABLE IF NOT EXISTS SchedTasks(id INTEGER PRIMARY KEY, sType STRING, sName STRING, sIdentifier STRING, dtStart LONG, dtEnd LONG, sData STRING)");
                        break;
                    case 17:
                        db.execSQL("CREATE TABLE IF NOT EXISTS FeedbackTickets(ts LONG PRIMARY KEY, ticket_id STRING, lat REAL, lon REAL, type INTEGER, comment STRING, state INTEGER)");
                        break;
                    case 18:
                        db.execSQL("CREATE TABLE IF NOT EXISTS SignalStrength(date INTEGER, id INTEGER, dBm_value INTEGER, count INTEGER, PRIMARY KEY ( date, id, dBm_value) )");
                        break;
                    case 19:
                        db.execSQL("CREATE TABLE IF NOT EXISTS FT(date INTEGER, starts INTEGER, duration INTEGER, name STRING, uid INTEGER, PRIMARY KEY (date, name) )");
                        break;
                    case 20:
                        db.execSQL("ALTER TABLE SchedTasks ADD COLUMN iState INTEGER");
                        break;
                    case 21:
                        db.execSQL("ALTER TABLE FeedbackTickets ADD COLUMN provider STRING");
                        db.execSQL("ALTER TABLE FeedbackTickets ADD COLUMN providername STRING");
                        break;
                    case 22:
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN networktype INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN networksubtype INTEGER DEFAULT 0");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN networkprovider STRING");
                        break;
                    case 23:
                        db.execSQL("ALTER TABLE ConnectTest ADD COLUMN iResponseCode INTEGER DEFAULT -1");
                        db.execSQL("ALTER TABLE ConnectTest ADD COLUMN iErrorCode INTEGER DEFAULT 0");
                        break;
                    case 24:
                        db.execSQL("CREATE TABLE IF NOT EXISTS Battery(ts INTEGER, level INTEGER, status INTEGER, voltage INTEGER, temperature INTEGER, display INTEGER, dozemode INTEGER, powersavemode INTEGER, PRIMARY KEY (ts) )");
                        break;
                    case 25:
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN videotitle TEXT");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN videoqual TEXT");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN videores TEXT");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN videolength INTEGER DEFAULT -1");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN videoloadtime INTEGER DEFAULT -1");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN videothroughput REAL DEFAULT -1");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN videodata INTEGER DEFAULT -1");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN videostallcnt INTEGER DEFAULT -1");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN videostalltime INTEGER DEFAULT -1");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN videofbstalltime INTEGER DEFAULT -1");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN videofbloadtime INTEGER DEFAULT -1");
                        // Rows that existed before this step get config 31, which is binary 11111,
                        // so loadSpeedtests reads configBit0 to configBit4 as true and configBit5
                        // as false for them.
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN config INTEGER DEFAULT 31");
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN videofbthroughput INTEGER DEFAULT -1");
                        break;
                    case 26:
                        db.execSQL("CREATE TABLE IF NOT EXISTS RATDuration(ts INTEGER, rat INTEGER, display INTEGER, duration INTEGER, PRIMARY KEY (ts) )");
                        break;
                    case 27:
                        db.execSQL("ALTER TABLE ConnectTest ADD COLUMN iNwTypePre INTEGER DEFAULT 0");
                        break;
                    case 28:
                        db.execSQL("DROP TABLE IF EXISTS TraceApps");
                        break;
                    case 29:
                        db.execSQL("ALTER TABLE Battery ADD COLUMN batteryoptimization INTEGER DEFAULT 0");
                        break;
                    case 30:
                        db.execSQL("ALTER TABLE Speedtest ADD COLUMN throughputcalc INTEGER DEFAULT 0");
                        break;
                    case 31:
                        // Its primary key includes technology, so the same app, start time,
                        // roaming and state can be stored once per network type.
                        db.execSQL("CREATE TABLE IF NOT EXISTS AppDataBuckets(uid INTEGER, startTs INTEGER, endTs INTEGER, rxBytes INTEGER, txBytes INTEGER, roaming INTEGER, state INTEGER, technology INTEGER, PRIMARY KEY (uid,startTs,roaming,state,technology) )");
                        break;
                    default:
                        return;
                }
                oldVersion++;
            }
        }

        /**
         * A fresh database gets every table in its final layout here, with all the columns the
         * upgrade steps add, so a new install never runs onUpgrade.
         */
        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS Trace(id INTEGER PRIMARY KEY, uid INTEGER, packagename TEXT, applicationname TEXT, iFlags INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS TraceEntries(id INTEGER PRIMARY KEY, uid INTEGER, start LONG, stop LONG, startrxbytes LONG, stoprxbytes LONG, starttxbytes LONG, stoptxbytes LONG, ismobile BOOLEAN, type INTEGER, usagetime LONG, transfercounter INTEGER, lasttransfer BOOLEAN)");
            db.execSQL("CREATE TABLE IF NOT EXISTS TraceAggregations(id INTEGER PRIMARY KEY, uid INTEGER, timeperiodtype INTEGER, timeperiodkey INTEGER, rxbytesmobile LONG, txbytesmobile LONG, rxbyteswifi LONG, txbyteswifi LONG)");
            // loadSpeedtests reads this table by column index (id is 0, filesize is 1, and so on
            // up to throughputcalc at 36), so the column order here and after upgrades must not
            // change.
            db.execSQL("CREATE TABLE IF NOT EXISTS Speedtest(id INTEGER PRIMARY KEY, filesize INTEGER, speed INTEGER, network STRING, date LONG, min REAL, avg REAL, max REAL, stddev REAL, longitude REAL, latitude REAL, filesize_upload INTEGER, speed_upload INTEGER, website STRING, website_size INTEGER, website_time INTEGER, feedback_dl INTEGER, feedback_ul INTEGER, feedback_ping INTEGER, networkdetail STRING, networktype INTEGER, networksubtype INTEGER, networkprovider STRING,videotitle TEXT,videoqual TEXT,videores TEXT,videolength INTEGER,videoloadtime INTEGER,videothroughput REAL,videodata INTEGER,videostallcnt INTEGER,videostalltime INTEGER,videofbstalltime INTEGER,videofbloadtime INTEGER, config INTEGER,videofbthroughput INTEGER,throughputcalc INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS TxMessages(id INTEGER PRIMARY KEY, dtCreated LONG, iTxFlags INTEGER, iIdService INTEGER, sMessageGzipped STRING, iZone INTEGER, iType INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS ConnectTest(id INTEGER PRIMARY KEY, dtTs LONG, sNwOp STRING, iNwType INTEGER, sCell STRING, iLoc LONG, iSignal INTEGER, iDelay INTEGER, iResponseCode INTEGER, iErrorCode INTEGER, iNwTypePre INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS QOS(id INTEGER PRIMARY KEY, dtDay INTEGER, iInService INTEGER, iOutofService INTEGER, iEmergencyOnly INTEGER, iPowerOff Integer)");
            db.execSQL("CREATE TABLE IF NOT EXISTS TotalTraffic(iDay INTEGER ,rxmobile LONG, txmobile LONG, rxwifi LONG, txwifi LONG, iType INTEGER,  PRIMARY KEY (iDay,iType))");
            db.execSQL("CREATE TABLE IF NOT EXISTS CdrStatistics(dtTs LONG, iType INTEGER, iDir INTEGER, iValue INTEGER, PRIMARY KEY (dtTs, iType, iDir))");
            db.execSQL("CREATE TABLE IF NOT EXISTS SchedTasks(id INTEGER PRIMARY KEY, sType STRING, sName STRING, sIdentifier STRING, dtStart LONG, dtEnd LONG, sData STRING, iState INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS FeedbackTickets(ts LONG PRIMARY KEY, ticket_id STRING, lat REAL, lon REAL, type INTEGER, comment STRING, state INTEGER, provider STRING, providername STRING)");
            db.execSQL("CREATE TABLE IF NOT EXISTS SignalStrength(date INTEGER, id INTEGER, dBm_value INTEGER, count INTEGER, PRIMARY KEY ( date, id, dBm_value) )");
            db.execSQL("CREATE TABLE IF NOT EXISTS FT(date INTEGER, starts INTEGER, duration INTEGER, name String, uid INTEGER, PRIMARY KEY (date,name) )");
            db.execSQL("CREATE TABLE IF NOT EXISTS Battery(ts INTEGER, level INTEGER, status INTEGER, voltage INTEGER, temperature INTEGER, display INTEGER, dozemode INTEGER, powersavemode INTEGER, batteryoptimization INTEGER, PRIMARY KEY (ts) )");
            db.execSQL("CREATE TABLE IF NOT EXISTS RATDuration(ts INTEGER, rat INTEGER, display INTEGER, duration INTEGER, PRIMARY KEY (ts,rat,display) )");
            db.execSQL("CREATE TABLE IF NOT EXISTS AppDataBuckets(uid INTEGER, startTs INTEGER, endTs INTEGER, rxBytes INTEGER, txBytes INTEGER, roaming INTEGER, state INTEGER, technology INTEGER, PRIMARY KEY (uid,startTs,roaming,state,technology) )");
        }
    }

    /**
     * Does nothing when a handle is already open. Otherwise it asks SchemaHelper for a writable
     * database, which runs onCreate or onUpgrade as needed. On failure it reports the exception
     * and leaves the field unchanged.
     */
    private void open() {
        try {
            if (this.database != null && this.database.isOpen()) {
                return;
            }
            this.database = new SchemaHelper(this.context, this.settings.getDbName()).getWritableDatabase();
        } catch (Exception e) {
            CoreMediator.reportException(e);
            new StringBuilder("open(): ").append(e.toString());
        }
    }

    /**
     * Recompiles the statements only after open() has produced a new handle; when the current
     * handle is already open, the existing statements are kept as they are.
     */
    public final void init() {
        SQLiteDatabase currentDatabase = this.database;
        if (currentDatabase == null || !currentDatabase.isOpen()) {
            open();
            this.insertTraceEntry = this.database.compileStatement("insert into TraceEntries(uid,start,stop,startrxbytes,stoprxbytes,starttxbytes,stoptxbytes,type,usagetime,transfercounter,lasttransfer) values (?,?,?,?,?,?,?,?,?,?,?)");
            this.insertTraceAggregation = this.database.compileStatement("insert into TraceAggregations(uid,timeperiodtype,timeperiodkey,rxbytesmobile,txbytesmobile,rxbyteswifi,txbyteswifi) values (?,?,?,?,?,?,?)");
            this.countTrace = this.database.compileStatement("SELECT COUNT(id) FROM Trace");
            this.insertTrace = this.database.compileStatement("insert into Trace(uid, PackageName, ApplicationName, iFlags) values (?,?,?,?)");
            this.selectPackageName = this.database.compileStatement("SELECT PackageName FROM Trace where id = ?");
            this.selectApplicationName = this.database.compileStatement("SELECT ApplicationName FROM Trace where id = ?");
            this.selectFlags = this.database.compileStatement("SELECT iFlags FROM Trace where id = ?");
            this.selectUid = this.database.compileStatement("SELECT uid FROM Trace where id = ?");
            this.updateTraceAggregationsUid = this.database.compileStatement("UPDATE TraceAggregations SET uid = ? where uid = ?");
            this.updateTraceEntriesUid = this.database.compileStatement("UPDATE TraceEntries SET uid = ? where uid = ?");
            // Moving a trace to another uid also sets its flags to 5, dropping any other flag bits
            // the row had.
            this.updateTraceUid = this.database.compileStatement("UPDATE Trace SET uid = ?,iFLags = 5 where uid = ?");
            this.insertSpeedtest = this.database.compileStatement("INSERT INTO Speedtest(filesize,speed,network, date, min, avg, max, stddev, longitude, latitude,filesize_upload,speed_upload,website,website_size,website_time,feedback_dl, feedback_ul, feedback_ping, networkdetail,networktype,networksubtype,networkprovider,videotitle,videoqual,videores,videolength,videoloadtime,videothroughput,videodata,videostallcnt,videostalltime,videofbstalltime,videofbloadtime,config,videofbthroughput,throughputcalc) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            this.countSpeedtest = this.database.compileStatement("select count(*) from Speedtest");
            this.countTxMessages = this.database.compileStatement("SELECT COUNT(id) FROM TxMessages");
            this.insertTxMessage = this.database.compileStatement("insert into TxMessages(dtCreated, iTxFlags, iIdService, sMessageGzipped, iZone, iType) values (?,?,?,?,?,?)");
            this.insertConnectTest = this.database.compileStatement("insert into ConnectTest(dtTs, sNwOp, iNwType, sCell, iLoc, iSignal, iDelay,iResponseCode, iErrorCode, iNwTypePre) values (?,?,?,?,?,?,?,?,?,?)");
            this.insertQos = this.database.compileStatement("insert into QOS(dtday, iInService, iOutofService, iEmergencyOnly, iPowerOff) values (?,?,?,?,?)");
            this.insertTotalTraffic = this.database.compileStatement("insert into TotalTraffic(iDay, rxmobile, txmobile, rxwifi, txwifi, iType) values (?,?,?,?,?,?)");
            this.insertFeedbackTicket = this.database.compileStatement("INSERT INTO FeedbackTickets(ts, ticket_id, lat, lon, type, comment, state,provider, providername) values (?,?,?,?,?,?,?,?,?)");
            this.insertSignalStrength = this.database.compileStatement("INSERT INTO SignalStrength(date, id, dBm_value, count) values (?,?,?,?)");
            this.insertFt = this.database.compileStatement("INSERT INTO FT(date, starts, duration, name, uid ) values (?,?,?,?,? )");
            this.insertBattery = this.database.compileStatement("INSERT INTO Battery(ts, level, status, voltage, temperature, display, dozemode, powersavemode, batteryoptimization ) values (?,?,?,?,?,?,?,?,? )");
            // Uses INSERT OR REPLACE, so storing a duration again for a key already present
            // overwrites that row instead of failing.
            this.insertRatDuration = this.database.compileStatement("INSERT OR REPLACE INTO RATDuration(ts, rat, display, duration) values (?,?,?,?)");
            this.insertAppDataBucket = this.database.compileStatement("INSERT INTO AppDataBuckets(uid, startTs, endTs, rxBytes, txBytes, roaming, state, technology ) values (?,?,?,?,?,?,?,?)");
        }
    }

    /**
     * Empties all three trace tables together; it does nothing when there is no handle or the
     * handle is read-only. storeTraces calls it inside its transaction, so a failed store restores
     * these rows.
     */
    public final void clearTraces() {
        SQLiteDatabase currentDatabase = this.database;
        if (currentDatabase != null && !currentDatabase.isReadOnly()) {
            this.database.delete("Trace", null, null);
            this.database.delete("TraceEntries", null, null);
            this.database.delete("TraceAggregations", null, null);
        }
    }

    /**
     * Deletes every row of the named table; a null name, a missing handle or a read-only handle
     * skips the call, and SQL errors are reported rather than thrown.
     */
    public final void clearTable(String table) {
        SQLiteDatabase currentDatabase = this.database;
        if (currentDatabase != null && !currentDatabase.isReadOnly() && table != null) {
            try {
                this.database.delete(table, null, null);
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }
    }

    /**
     * Removes the "common" CDR types 0, 1, 2, 5, 6, 7, 8, 9, 10, 11, 12 and 13. This set must
     * match the one in loadCommonCdrs, and together with deleteSpecialCdrs it covers the types 0
     * to 16.
     */
    public final void deleteCommonCdrs() {
        try {
            if (this.database != null && !this.database.isReadOnly()) {
                this.database.delete("CdrStatistics", "iType = 0 or iType = 1 or iType = 2 or iType = 5 or iType = 11 or iType = 8 or iType = 6 or iType = 12 or iType = 9 or iType = 7 or iType = 13 or iType = 10", null);
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    /**
     * Removes the "special" CDR types 3, 4, 14, 15 and 16. This set must match loadSpecialCdrs.
     */
    public final void deleteSpecialCdrs() {
        try {
            if (this.database != null && !this.database.isReadOnly()) {
                this.database.delete("CdrStatistics", "iType = 3 or iType = 4 or iType = 15 or iType = 14 or iType = 16", null);
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    // Packs two values into one column: the first one scaled by 100000 plus the second one.
    public static Double packPair(double high, double low) {
        // Example: packPair(12, 345.6) gives 1200345.6. The pair round-trips through unpackPair
        // only while low stays in the range 0 to below 100000; otherwise part of it spills into
        // the scaled part.
        return high * 100000.0 + low;
    }

    // Reverses packPair: index 0 holds the scaled part, index 1 the remainder.
    private static double[] unpackPair(Double packed) {
        double[] pair = {0.0, 0.0};
        if (packed != null) {
            // The int cast truncates toward zero, which isolates the scaled part. Tracing
            // 1200345.6: 1200345.6 / 100000 = 12.003456, truncated to 12; the remainder is
            // 1200345.6 - 1200000 = 345.6, up to floating-point rounding.
            int high = (int) (packed / 100000.0);
            double value = packed;
            double scaled = 100000 * high;
            pair[0] = high;
            pair[1] = value - scaled;
        }
        return pair;
    }

    /**
     * Replaces all stored traces with the given map in one transaction: it clears the three trace
     * tables, then lets each UidTrace write itself through save(this). If any save throws,
     * endTransaction runs without the success mark, the clear is rolled back, and the method
     * returns false. A null map commits an empty trace set and returns true.
     */
    public final boolean storeTraces(Hashtable<Integer, UidTrace> hashtable) {
        try {
            this.database.beginTransaction();
            try {
                clearTraces();
                if (hashtable != null) {
                    Enumeration<Integer> keys = hashtable.keys();
                    while (keys.hasMoreElements()) {
                        UidTrace uidTrace = hashtable.get(keys.nextElement());
                        if (uidTrace != null) {
                            uidTrace.save(this);
                        }
                    }
                }
                this.database.setTransactionSuccessful();
            } catch (Exception e) {
                CoreMediator.reportException(e);
                return false;
            } finally {
                this.database.endTransaction();
            }
            return true;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return false;
        }
    }

    /**
     * Only positive values are stored; zero or negative entries are dropped, so a day with no
     * activity never creates a row. A null or empty array does nothing, but a null element inside
     * the array throws.
     */
    public final void addCdrs(CdrData[] cdrDataArray) {
        if (cdrDataArray != null && cdrDataArray.length > 0) {
            for (CdrData cdrData : cdrDataArray) {
                if (cdrData.value > 0) {
                    addCdr(cdrData);
                }
            }
        }
    }

    @Deprecated
    private void addCdr(CdrData cdrData) {
        if (updateCdr(cdrData) <= 0) {
            ContentValues contentValues = new ContentValues(4);
            // Keying on the day start from DateUtil.startOfDay makes every record of one day hit
            // the same (dtTs, iType, iDir) primary key.
            contentValues.put("dtTs", Long.valueOf(DateUtil.startOfDay(cdrData.timestamp)));
            contentValues.put("iType", Integer.valueOf(cdrData.type));
            contentValues.put("iDir", Integer.valueOf(cdrData.direction));
            contentValues.put("iValue", Integer.valueOf(cdrData.value));
            try {
                this.database.insert("CdrStatistics", null, contentValues);
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }
    }

    /**
     * Returns the number of rows changed, which is 0 when no row matches or the statement fails;
     * addCdr treats 0 as a signal to insert.
     */
    private int updateCdr(CdrData cdrData) {
        int updated;
        try {
            // The increment is concatenated into the SQL as an integer literal. The three key
            // columns are bound as parameters, and a new statement is compiled on every call.
            SQLiteStatement statement = this.database.compileStatement("UPDATE OR ABORT CdrStatistics SET iValue = iValue + " + cdrData.value + " WHERE dtTs = ? AND iType = ? AND iDir = ?");
            statement.bindLong(1, DateUtil.startOfDay(cdrData.timestamp));
            statement.bindLong(2, cdrData.type);
            statement.bindLong(3, cdrData.direction);
            updated = statement.executeUpdateDelete();
        } catch (SQLException e) {
            Log.e("RO.DataHelper", "updateCDR: ", e);
            CoreMediator.reportException(e);
            updated = 0;
        }
        return updated;
    }

    /**
     * Sums iValue for one direction over the half-open range from <= dtTs < to, across any of the
     * given types. It returns 0 on failure, and the total is cast to int.
     */
    public final int sumCdrValues(long from, long to, int[] types, int direction) {
        int sum = 0;
        SQLiteStatement statement = null;
        try {
            String sql = "select sum(iValue) from CdrStatistics where dtTs >= ? AND dtTs < ? AND iDir = ? AND ( iType = ?";
            int index = 1;
            // Adds one "OR iType = ?" placeholder per extra type. For types {1, 2, 5} the clause
            // ends "( iType = ? OR iType = ? OR iType = ?)".
            if (types.length > 1) {
                for (int i = 1; i < types.length; i++) {
                    sql = sql + " OR iType = ?";
                }
            }
            sql = sql + ")";
            statement = this.database.compileStatement(sql);
            statement.bindLong(1, from);
            statement.bindLong(2, to);
            statement.bindLong(3, direction);
            // The first type always goes to parameter 4 and type i goes to parameter i + 4, so {1,
            // 2, 5} binds 1, 2 and 5 to positions 4, 5 and 6. An empty array throws here, and the
            // catch then returns 0.
            statement.bindLong(4, types[0]);
            if (types.length > 1) {
                for (; index < types.length; index++) {
                    statement.bindLong(index + 4, types[index]);
                }
            }
            sum = (int) statement.simpleQueryForLong();
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return sum;
    }

    /**
     * Loads speed tests with id greater than minId, or all of them when minId is 0 or less; an
     * empty selection string leaves the query without a WHERE clause.
     */
    public final SpeedTestRecord[] loadSpeedtests(int minId) {
        SpeedTestRecord[] records = new SpeedTestRecord[0];
        String selection = minId > 0 ? "id > " + String.valueOf(minId) : "";
        Cursor cursor = null;
        try {
            cursor = query("Speedtest", null, selection, null, null, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                records = new SpeedTestRecord[count];
                cursor.moveToFirst();
                // Fills the array from the end, so the first cursor row lands in the last slot and
                // the result is in reverse cursor order. If a row throws partway, the slots not
                // yet filled stay null.
                int index = count - 1;
                do {
                    SpeedTestRecord record = new SpeedTestRecord(cursor.getLong(4));
                    record.downloadFileSize = cursor.getInt(1);
                    record.downloadSpeed = cursor.getInt(2);
                    // min, avg, max and stddev each hold two values packed by packPair; unpackPair
                    // splits them back into the Upper and Lower fields.
                    double[] minPair = unpackPair(Double.valueOf(cursor.getDouble(5)));
                    record.minUpper = minPair[0];
                    record.minLower = minPair[1];
                    double[] avgPair = unpackPair(Double.valueOf(cursor.getDouble(6)));
                    record.avgUpper = avgPair[0];
                    record.avgLower = avgPair[1];
                    double[] maxPair = unpackPair(Double.valueOf(cursor.getDouble(7)));
                    record.maxUpper = maxPair[0];
                    record.maxLower = maxPair[1];
                    double[] stdDevPair = unpackPair(Double.valueOf(cursor.getDouble(8)));
                    record.stdDevUpper = stdDevPair[0];
                    record.stdDevLower = stdDevPair[1];
                    record.setLongitude(cursor.getDouble(9));
                    record.setLatitude(cursor.getDouble(10));
                    record.uploadFileSize = cursor.getInt(11);
                    record.uploadSpeed = cursor.getInt(12);
                    record.website = cursor.getString(13);
                    record.websiteSize = cursor.getInt(14);
                    record.websiteTime = cursor.getInt(15);
                    record.feedbackDownload = cursor.getInt(16);
                    record.feedbackUpload = cursor.getInt(17);
                    record.feedbackPing = cursor.getInt(18);
                    // Column 19 (networkdetail) is skipped; the network fields come from columns
                    // 20 to 22.
                    int networkType = cursor.getInt(20);
                    record.networkInfo.networkType = networkType;
                    int networkSubtype = cursor.getInt(21);
                    record.networkInfo.networkSubtype = networkSubtype;
                    String networkProvider = cursor.getString(22);
                    record.networkInfo.networkProvider = networkProvider;
                    record.videoTitle = cursor.getString(23);
                    record.setVideoQuality(cursor.getString(24));
                    record.setVideoResolution(cursor.getString(25));
                    record.videoLength = cursor.getLong(26);
                    record.videoLoadTime = cursor.getLong(27);
                    record.videoThroughput = cursor.getLong(28);
                    record.videoData = cursor.getLong(29);
                    record.videoStallCount = cursor.getInt(30);
                    record.videoStallTime = cursor.getLong(31);
                    record.videoFeedbackStallTime = cursor.getInt(32);
                    record.videoFeedbackLoadTime = cursor.getInt(33);
                    // the config column holds one flag per bit
                    int config = cursor.getInt(34);
                    // Bit n of config sets configBitn. Example: config 31 sets bits 0 to 4 and
                    // leaves configBit5 false; config 33 sets configBit0 and configBit5 only.
                    record.configBit0 = (config & 1) > 0;
                    record.configBit1 = (config >> 1 & 1) > 0;
                    record.configBit2 = (config >> 2 & 1) > 0;
                    record.configBit3 = (config >> 3 & 1) > 0;
                    record.configBit4 = (config >> 4 & 1) > 0;
                    record.configBit5 = (config >> 5 & 1) > 0;
                    record.videoFeedbackThroughput = cursor.getInt(35);
                    record.throughputCalculation = ThroughputCalculationMethod.fromInteger(cursor.getInt(36));
                    records[index] = record;
                    index--;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Keeps the newest rows by id once the table has grown 10 rows past the limit, so trimming
     * happens in batches rather than on every insert. Example: a history size of 50 does nothing
     * until 60 rows exist, and then deletes the 10 with the lowest ids.
     */
    public final int trimSpeedtests() {
        int deleted = 0;
        try {
            int keep = this.settings.speedTest.getHistorySize();
            int threshold;
            // A history size outside 5 to 500 falls back to keeping 100 rows, with trimming
            // starting at 110.
            if (keep >= 5 && keep <= 500) {
                threshold = keep + 10;
            } else {
                threshold = 110;
                keep = 100;
            }
            // getSpeedtestCount returns -1 on error, which never reaches the threshold, so a
            // failed count skips the delete.
            if (getSpeedtestCount() >= threshold) {
                deleted = 0 + this.database.delete("Speedtest", "id not in ( select id from Speedtest order by id desc limit ? )", new String[]{String.valueOf(keep)});
                new StringBuilder("Deleted ").append(deleted).append(" rows from table Speedtest.");
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
        return deleted;
    }

    private int getSpeedtestCount() {
        try {
            return (int) this.countSpeedtest.simpleQueryForLong();
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return -1;
        }
    }

    /**
     * Merges signal rows dated at or after since into the given map. Rows are grouped by histogram
     * key, and a histogram is created the first time its key appears.
     */
    public final void loadSignalStrengths(HashMap<String, SignalHistogram> hashMap, long since) {
        Cursor cursor = null;
        try {
            cursor = query("SignalStrength", null, "date >= ?", new String[]{String.valueOf(since)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // Columns are read as strings and parsed in the table's order: date, id,
                    // dBm_value and count. A non-numeric value throws, which ends the loop and
                    // leaves the rows merged so far in the map.
                    SignalSample signalSample = new SignalSample(Long.parseLong(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)));
                    new StringBuilder("load SignalEntity:   ").append(signalSample.toString());
                    // Maps the id column to a histogram key: 1 to 4 select the four named keys,
                    // and any other id is counted under "off".
                    String key = "off";
                    if (signalSample.cellId == 1) {
                        key = "mobile GSM";
                    } else if (signalSample.cellId == 2) {
                        key = "mobile LTE";
                    } else if (signalSample.cellId == 3) {
                        key = "wifi GSM";
                    } else if (signalSample.cellId == 4) {
                        key = "wifi LTE";
                    }
                    SignalHistogram signalHistogram = hashMap.get(key);
                    if (signalHistogram == null) {
                        SignalHistogram newHistogram = new SignalHistogram();
                        newHistogram.add(signalSample.strength, signalSample.count, 0L);
                        hashMap.put(key, newHistogram);
                    } else {
                        signalHistogram.add(signalSample.strength, signalSample.count, 0L);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Saves one day's service-state counters in one transaction. It first deletes the rows for
     * days that fall out of the keepDays window and any existing row for this day, then inserts
     * the new row. This keeps at most one row per day number.
     */
    public final boolean storeQos(ServiceStats serviceStats, int day, int keepDays) {
        if (serviceStats == null) {
            return false;
        }
        try {
            long oldestDay = day - keepDays;
            this.database.beginTransaction();
            try {
                String selection;
                // day numbers wrap around after 365
                if (oldestDay < 1L) {
                    // Example with day 10 and keepDays 30: oldestDay is -20, so the selection
                    // deletes days 11 to 345 and keeps days 346 to 365 and 1 to 9. With day 100 it
                    // deletes days up to 70.
                    selection = "(dtDay <= " + (oldestDay + 365L) + " and dtDay > " + day + ")";
                } else {
                    selection = "(dtDay <= " + oldestDay + ")";
                }
                // Deleting the current day first makes the insert below replace that day's
                // counters, because QOS has no unique key on dtDay.
                selection = selection + " or ( dtDay = " + day + ")";
                this.database.delete("QOS", selection, null);
                this.insertQos.bindLong(1, day);
                this.insertQos.bindLong(2, serviceStats.fullServiceSeconds);
                this.insertQos.bindLong(3, serviceStats.noServiceSeconds);
                this.insertQos.bindLong(4, serviceStats.limitedServiceSeconds);
                this.insertQos.bindLong(5, serviceStats.powerOffSeconds);
                this.insertQos.execute();
                this.database.setTransactionSuccessful();
            } catch (Exception e) {
                CoreMediator.reportException(e);
                return false;
            } finally {
                this.database.endTransaction();
            }
            return true;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return false;
        }
    }

    /**
     * Puts each QOS row into the map keyed by dtDay, with the columns read in table order. It
     * returns true when a day was already in the map (from an earlier row or from the caller's own
     * entries); the later row then overwrites the earlier one.
     */
    public final boolean loadQos(TreeMap<Integer, ServiceStats> map) {
        boolean hadDuplicates = false;
        Cursor cursor = null;
        try {
            cursor = query("QOS", null, null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    ServiceStats serviceStats = new ServiceStats();
                    serviceStats.fullServiceSeconds = cursor.getInt(2);
                    serviceStats.noServiceSeconds = cursor.getInt(3);
                    serviceStats.limitedServiceSeconds = cursor.getInt(4);
                    serviceStats.powerOffSeconds = cursor.getInt(5);
                    Integer day = cursor.getInt(1);
                    if (map.containsKey(day)) {
                        hadDuplicates = true;
                    }
                    map.put(day, serviceStats);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hadDuplicates;
    }

    /**
     * Loads the rows of traffic type 1, one TrafficSnapshot per day keyed by iDay. An existing map
     * entry for the same day is overwritten.
     */
    public final void loadTotalTraffic(Map<Integer, TrafficSnapshot> map) {
        Integer.valueOf(0);
        Cursor cursor = null;
        try {
            cursor = query("TotalTraffic", null, "iType = 1", null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Integer day = cursor.getInt(0);
                    TrafficSnapshot trafficSnapshot = new TrafficSnapshot();
                    trafficSnapshot.rxMobile = cursor.getLong(1);
                    trafficSnapshot.txMobile = cursor.getLong(2);
                    trafficSnapshot.rxWifi = cursor.getLong(3);
                    trafficSnapshot.txWifi = cursor.getLong(4);
                    map.put(day, trafficSnapshot);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Each place type reads its own iType slice of TotalTraffic: HOME is 3, ROAMING 5, SPENT_OUT 2
     * and WORK 4. Any other place type returns without touching the map.
     */
    public final void loadPlaceTraffic(TreeMap<Integer, TrafficSnapshot> treeMap, PlaceType placeType) {
        Integer.valueOf(0);
        String selection;
        switch (placeType) {
            case HOME:
                selection = "iType = 3";
                break;
            case ROAMING:
                selection = "iType = 5";
                break;
            case SPENT_OUT:
                selection = "iType = 2";
                break;
            case WORK:
                selection = "iType = 4";
                break;
            default:
                return;
        }
        Cursor cursor = null;
        try {
            cursor = query("TotalTraffic", null, selection, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Integer day = cursor.getInt(0);
                    TrafficSnapshot trafficSnapshot = new TrafficSnapshot();
                    trafficSnapshot.rxMobile = cursor.getLong(1);
                    trafficSnapshot.txMobile = cursor.getLong(2);
                    trafficSnapshot.rxWifi = cursor.getLong(3);
                    trafficSnapshot.txWifi = cursor.getLong(4);
                    treeMap.put(day, trafficSnapshot);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts one Trace row and returns its row id, or -1 on failure. The four flags are packed
     * into iFlags, and every value is bound as a string.
     */
    public final long addTrace(int uid, String packageName, String applicationName, boolean flag1, boolean flag2, boolean flag4, boolean flag5) {
        int flags = flag1 ? 1 : 0;
        try {
            this.insertTrace.bindString(1, Integer.toString(uid));
            this.insertTrace.bindString(2, packageName);
            this.insertTrace.bindString(3, applicationName);
            if (flag2) {
                flags |= 2;
            }
            if (flag4) {
                flags |= 4;
            }
            // flag5 ORs in 5, which sets bits 1 and 4. Example: flag2 and flag5 true with the
            // others false gives 2 | 5 = 7.
            int storedFlags = flag5 ? flags | 5 : flags;
            this.insertTrace.bindString(4, Integer.toString(storedFlags));
            return this.insertTrace.executeInsert();
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return -1L;
        }
    }

    /**
     * Reads the row with the given id through four single-column statements and copies the names
     * and flag bits into uidTrace. It returns the stored uid, or -1 when any lookup fails. A
     * missing id fails on the first lookup, before uidTrace is changed.
     */
    public final int loadTrace(UidTrace uidTrace, int id) {
        long uid;
        try {
            String key = Integer.toString(id);
            this.selectPackageName.bindString(1, key);
            String packageName = this.selectPackageName.simpleQueryForString();
            this.selectApplicationName.bindString(1, key);
            String applicationName = this.selectApplicationName.simpleQueryForString();
            uidTrace.packageName = packageName;
            uidTrace.applicationName = applicationName;
            this.selectFlags.bindString(1, key);
            int flags = Integer.parseInt(this.selectFlags.simpleQueryForString());
            uidTrace.flagMask1 = (flags & 1) != 0;
            uidTrace.flagMask2 = (flags & 2) != 0;
            uidTrace.flagMask4 = (flags & 4) != 0;
            // flagMask5 tests the mask 5, so it is true when either bit 1 or bit 4 is set. A row
            // stored with flag1 alone therefore also reads back with flagMask5 true.
            uidTrace.flagMask5 = (flags & 5) != 0;
            this.selectUid.bindString(1, key);
            uid = this.selectUid.simpleQueryForLong();
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return -1;
        }
        return (int) uid;
    }

    public final int getTraceCount() {
        try {
            return (int) this.countTrace.simpleQueryForLong();
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return -1;
        }
    }

    /**
     * Returns true even when no row has that id; false means the delete threw.
     */
    public final boolean deleteTxMessage(int id) {
        try {
            this.database.delete("TxMessages", "id=".concat(String.valueOf(id)), null);
            return true;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return false;
        }
    }

    /**
     * The attempt count is stored in the iTxFlags column, the same column insertTxMessage fills
     * from errorCount.
     */
    public final boolean setTxAttempts(int id, int attempts) {
        try {
            new StringBuilder("TxMessages: set tx attempts of id ").append(id).append(" to ").append(attempts);
            ContentValues contentValues = new ContentValues();
            contentValues.put("iTxFlags", Integer.valueOf(attempts));
            this.database.update("TxMessages", contentValues, "id=".concat(String.valueOf(id)), null);
            return true;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return false;
        }
    }

    /**
     * Returns the total number of rows removed from both sides of the window, or -1 on failure.
     * Example: with now at 1,000,000 and maxAge 100,000, only messages with dtCreated from 900,000
     * to 1,100,000 remain.
     */
    public final int deleteStaleTxMessages(long maxAge) {
        int deleted;
        try {
            long now = SystemInfo.getCurrentDate().getTime();
            // removes messages older than maxAge and those dated more than maxAge ahead
            deleted = this.database.delete("TxMessages", "dtCreated < " + (now - maxAge), null) + 0
                    + this.database.delete("TxMessages", "dtCreated > " + (now + maxAge), null);
        } catch (Exception e) {
            CoreMediator.reportException(e);
            deleted = -1;
        }
        return deleted;
    }

    public final int getTxMessageCount() {
        try {
            return (int) this.countTxMessages.simpleQueryForLong();
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return -1;
        }
    }

    /**
     * Maps the request onto TxMessages: timestamp to dtCreated, errorCount to iTxFlags,
     * requestCode to iIdService, description to sMessageGzipped, subCode to iZone and type.code to
     * iType. loadFeedbackTicket reads these back by the same column positions. It returns the new
     * row id or -1.
     */
    public final long insertTxMessage(RequestConfig requestConfig) {
        try {
            this.insertTxMessage.bindString(1, Long.toString(requestConfig.timestamp));
            this.insertTxMessage.bindString(2, Integer.toString(requestConfig.errorCount));
            this.insertTxMessage.bindString(3, Integer.toString(requestConfig.requestCode));
            this.insertTxMessage.bindString(4, requestConfig.description);
            this.insertTxMessage.bindString(5, Integer.toString(requestConfig.subCode));
            this.insertTxMessage.bindString(6, Integer.toString(requestConfig.type.code));
            return this.insertTxMessage.executeInsert();
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return -1L;
        }
    }

    /**
     * Deletes tasks whose end time is before the given time and returns the count, or 0 on
     * failure.
     */
    public final int deleteExpiredSchedTasks(long before) {
        int deleted = 0;
        try {
            deleted = 0 + this.database.delete("SchedTasks", "dtEnd < ? ", new String[]{String.valueOf(before)});
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
        return deleted;
    }

    /**
     * MOBILE counts rows whose iNwTypePre is -1 or higher after excluding -1 (that is, > -1), WIFI
     * counts rows with iNwTypePre equal to -1, and any other scope counts every row newer than
     * since.
     */
    public final int getConnectTestCount(long since, ConnectivityScope connectivityScope) {
        long count = 0L;
        try {
            String sql = "select count(*) from ConnectTest where dtTs > ?";
            if (connectivityScope == ConnectivityScope.MOBILE) {
                sql = sql + " AND iNwTypePre > -1 ";
            } else if (connectivityScope == ConnectivityScope.WIFI) {
                sql = sql + " AND iNwTypePre == -1";
            }
            SQLiteStatement statement = this.database.compileStatement(sql);
            statement.bindLong(1, since);
            count = statement.simpleQueryForLong();
            statement.close();
        } catch (SQLiteDoneException e) {
            // no row counts as zero
            count = 0L;
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
        return (int) count;
    }

    /**
     * A test counts as an error when iErrorCode is above 0, or when its response code is not 200,
     * 304 or -1 and iErrorCode is not -1. Example: response 500 with error 0 counts, response 200
     * with error 3 counts, and response 404 with error -1 does not.
     */
    public final int getConnectTestErrorCount(long since, ConnectivityScope connectivityScope) {
        long count = 0L;
        try {
            String sql = "select count(*) from ConnectTest where dtTs > ? AND ((iResponseCode != 200 AND iResponseCode != 304 AND iResponseCode != -1 AND iErrorCode != -1) OR iErrorCode > 0)";
            if (connectivityScope == ConnectivityScope.MOBILE) {
                sql = sql + " AND iNwTypePre > -1 ";
            } else if (connectivityScope == ConnectivityScope.WIFI) {
                sql = sql + " AND iNwTypePre == -1";
            }
            SQLiteStatement statement = this.database.compileStatement(sql);
            statement.bindLong(1, since);
            count = statement.simpleQueryForLong();
            statement.close();
        } catch (SQLiteDoneException e) {
            // no row counts as zero
            count = 0L;
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
        return (int) count;
    }

    public final int deleteOldConnectTests(int days) {
        try {
            long primaryCounter = SystemInfo.getPrimaryCounter();
            long localTime = primaryCounter + TimeZone.getDefault().getOffset(primaryCounter);
            // Shifts now into local time, cuts it back to the start of that local day, then goes
            // back days whole days. Example: with days = 2 and localTime at 2.5 days worth of
            // milliseconds, the day start is 2 days and the cutoff is 0.
            long cutoff = localTime - localTime % 86400000L - days * 86400000L;
            return this.database.delete("ConnectTest", "dtTs < ? ", new String[]{String.valueOf(cutoff)}) + 0;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return -1;
        }
    }

    /**
     * In one transaction, drops rows from before today's start minus keepDays days, then writes
     * every entry with INSERT OR REPLACE. An entry whose key is already stored is overwritten
     * rather than rejected. A failure rolls back both the prune and the writes and returns false.
     */
    public final boolean storeRatDurations(List<RatEntry> list, int keepDays) {
        if (list == null) {
            return false;
        }
        long startOfDay = DateUtil.startOfDay(SystemInfo.getPrimaryCounter());
        // keepDays is widened to long by the multiplication with a long literal, so large day
        // counts do not overflow int.
        long keepMillis = keepDays * 86400000L;
        try {
            long cutoff = startOfDay - keepMillis;
            this.database.beginTransaction();
            try {
                this.database.delete("RATDuration", "(ts <= " + cutoff + ")", null);
                for (RatEntry ratEntry : list) {
                    this.insertRatDuration.bindLong(1, ratEntry.timestamp);
                    this.insertRatDuration.bindLong(2, ratEntry.rat);
                    this.insertRatDuration.bindLong(3, ratEntry.flag ? 1L : 0L);
                    this.insertRatDuration.bindLong(4, ratEntry.durationMs);
                    this.insertRatDuration.execute();
                }
                this.database.setTransactionSuccessful();
            } catch (Exception e) {
                CoreMediator.reportException(e);
                return false;
            } finally {
                this.database.endTransaction();
            }
            return true;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return false;
        }
    }

    /**
     * Like storeRatDurations, but the cutoff is counted from the current time instead of the start
     * of the day. The insert is plain, so an entry whose timestamp is already in the table
     * violates the ts primary key, throws, and rolls back the whole batch including the prune.
     */
    public final boolean storeBatteryEntries(TreeMap<Long, BatteryEntry> treeMap, int keepDays) {
        if (treeMap == null) {
            return false;
        }
        long primaryCounter = SystemInfo.getPrimaryCounter();
        long keepMillis = keepDays * 86400000L;
        try {
            long cutoff = primaryCounter - keepMillis;
            this.database.beginTransaction();
            try {
                this.database.delete("Battery", "(ts <= " + cutoff + ")", null);
                for (BatteryEntry batteryEntry : treeMap.values()) {
                    this.insertBattery.bindLong(1, batteryEntry.timestamp);
                    this.insertBattery.bindLong(2, batteryEntry.level);
                    this.insertBattery.bindLong(3, batteryEntry.status);
                    this.insertBattery.bindLong(4, batteryEntry.voltage);
                    this.insertBattery.bindLong(5, batteryEntry.temperature);
                    this.insertBattery.bindLong(6, batteryEntry.displayState);
                    this.insertBattery.bindLong(7, batteryEntry.dozeMode.code);
                    this.insertBattery.bindLong(8, batteryEntry.powerSaveMode.code);
                    this.insertBattery.bindLong(9, batteryEntry.batteryOptimization.code);
                    this.insertBattery.execute();
                }
                this.database.setTransactionSuccessful();
            } catch (Exception e) {
                CoreMediator.reportException(e);
                return false;
            } finally {
                this.database.endTransaction();
            }
            return true;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return false;
        }
    }

    /**
     * Uses the same local-day cutoff as deleteOldConnectTests. It returns the number of CDR rows
     * removed, or -1 on failure.
     */
    public final int deleteOldCdrs(int days) {
        try {
            long primaryCounter = SystemInfo.getPrimaryCounter();
            long localTime = primaryCounter + TimeZone.getDefault().getOffset(primaryCounter);
            long cutoff = localTime - localTime % 86400000L - days * 86400000L;
            return this.database.delete("CdrStatistics", "dtTs < ? ", new String[]{String.valueOf(cutoff)}) + 0;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return -1;
        }
    }

    /**
     * Reads the first TxMessages row returned by the query into requestConfig, using the column
     * order insertTxMessage writes: id to attempts, dtCreated to timestamp, iTxFlags to
     * errorCount, and so on. No ordering is requested, so which row comes first is up to SQLite.
     * It returns false when the table is empty.
     */
    public final boolean loadFeedbackTicket(RequestConfig requestConfig) {
        Cursor cursor = query("TxMessages", null, null, null, null, null, null, "1");
        boolean found = cursor.moveToFirst();
        if (found) {
            requestConfig.attempts = cursor.getInt(0);
            requestConfig.timestamp = cursor.getLong(1);
            requestConfig.errorCount = cursor.getInt(2);
            requestConfig.requestCode = cursor.getInt(3);
            requestConfig.description = cursor.getString(4);
            requestConfig.subCode = cursor.getInt(5);
            requestConfig.type = RequestConfig.RequestType.fromCode(cursor.getInt(6));
        }
        cursor.close();
        return found;
    }

    /**
     * Appends one DeviceSnapshot per FeedbackTickets row. The columns map ticket_id to snapshotId,
     * type to requestId, comment to networkName, state to reported, provider to cellInfo and
     * providername to countryCode, mirroring storeFeedbackTickets.
     */
    public final void loadFeedbackTickets(List<DeviceSnapshot> list) {
        Cursor cursor = null;
        try {
            cursor = query("FeedbackTickets", null, null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    DeviceSnapshot deviceSnapshot = new DeviceSnapshot();
                    deviceSnapshot.timestamp = cursor.getLong(0);
                    deviceSnapshot.snapshotId = cursor.getString(1);
                    deviceSnapshot.latitude = cursor.getDouble(2);
                    deviceSnapshot.longitude = cursor.getDouble(3);
                    deviceSnapshot.requestId = cursor.getInt(4);
                    deviceSnapshot.networkName = cursor.getString(5);
                    deviceSnapshot.reported = cursor.getInt(6);
                    deviceSnapshot.cellInfo = cursor.getString(7);
                    deviceSnapshot.countryCode = cursor.getString(8);
                    list.add(deviceSnapshot);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final List<RatEntry> loadRatDurations(int days) {
        List<RatEntry> list = new ArrayList<>();
        // Keeps rows from the start of the day (days - 1) days back: days = 1 returns only today's
        // rows, and days = 7 returns today plus the six days before.
        String selection = "(ts >= " + (DateUtil.startOfDay(SystemInfo.getPrimaryCounter()) - (days - 1) * 86400000L) + ")";
        Cursor cursor = null;
        try {
            cursor = query("RATDuration", null, selection, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    RatEntry ratEntry = new RatEntry();
                    ratEntry.timestamp = cursor.getLong(0);
                    ratEntry.rat = cursor.getInt(1);
                    ratEntry.flag = cursor.getInt(2) > 0;
                    ratEntry.durationMs = cursor.getLong(3);
                    list.add(ratEntry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the buckets stored for one technology in cursor order. The technology column itself
     * is not read back, because the query already fixed it.
     */
    public final List<AppDataBucket> loadAppDataBuckets(Technology technology) {
        List<AppDataBucket> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = query("AppDataBuckets", null, "technology = ?", new String[]{String.valueOf(technology.code)}, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    int uid = cursor.getInt(0);
                    long startTs = cursor.getLong(1);
                    long endTs = cursor.getLong(2);
                    long rxBytes = cursor.getLong(3);
                    long txBytes = cursor.getLong(4);
                    int roaming = cursor.getInt(5);
                    int state = cursor.getInt(6);
                    list.add(new AppDataBucket(uid, startTs, endTs, rxBytes, txBytes, roaming, state));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Replaces all buckets of the given technology with the list in one transaction, leaving the
     * other technology's rows alone. Every inserted row gets technology.code, whatever the bucket
     * holds. A duplicate key in the list throws and rolls back, which keeps the old rows.
     */
    public final boolean storeAppDataBuckets(List<AppDataBucket> list, Technology technology) {
        if (list == null) {
            return false;
        }
        try {
            this.database.beginTransaction();
            int deleted = this.database.delete("AppDataBuckets", "technology = " + technology.code, null);
            new StringBuilder("AppDataBuckets: ").append(deleted).append(" rows deleted");
            for (AppDataBucket bucket : list) {
                this.insertAppDataBucket.bindLong(1, bucket.uid);
                this.insertAppDataBucket.bindLong(2, bucket.startTs);
                this.insertAppDataBucket.bindLong(3, bucket.endTs);
                this.insertAppDataBucket.bindLong(4, bucket.rxBytes);
                this.insertAppDataBucket.bindLong(5, bucket.txBytes);
                this.insertAppDataBucket.bindLong(6, bucket.roaming);
                this.insertAppDataBucket.bindLong(7, bucket.state);
                this.insertAppDataBucket.bindLong(8, technology.code);
                this.insertAppDataBucket.execute();
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return false;
        } finally {
            this.database.endTransaction();
        }
        return true;
    }

    /**
     * Returns all battery samples keyed and sorted by timestamp. The three mode columns are turned
     * back into enums through their fromCode methods.
     */
    public final TreeMap<Long, BatteryEntry> loadBatteries() {
        TreeMap<Long, BatteryEntry> treeMap = new TreeMap<>();
        Cursor cursor = null;
        try {
            cursor = query("Battery", null, null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    long timestamp = cursor.getLong(0);
                    int level = cursor.getInt(1);
                    int status = cursor.getInt(2);
                    int voltage = cursor.getInt(3);
                    int temperature = cursor.getInt(4);
                    int displayState = cursor.getInt(5);
                    int dozeModeCode = cursor.getInt(6);
                    int powerSaveModeCode = cursor.getInt(7);
                    int batteryOptimizationCode = cursor.getInt(8);
                    BatteryEnums.DozeMode dozeMode = BatteryEnums.DozeMode.fromCode(dozeModeCode);
                    BatteryEnums.PowerSaveMode powerSaveMode = BatteryEnums.PowerSaveMode.fromCode(powerSaveModeCode);
                    BatteryEnums.BatteryOptimization batteryOptimization = BatteryEnums.BatteryOptimization.fromCode(batteryOptimizationCode);
                    treeMap.put(timestamp, new BatteryEntry(timestamp, level, status, voltage, temperature, displayState, dozeMode, powerSaveMode, batteryOptimization));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return treeMap;
    }

    /**
     * Groups FT rows by name; each row adds an hour bucket to that name's UsageEntry, keyed by the
     * row's date. The uid column is read but not kept. Because (date, name) is the primary key,
     * each name has at most one row per date.
     */
    public final HashMap<String, UsageEntry> loadAppTraffic() {
        HashMap<String, UsageEntry> hashMap = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = query("FT", null, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    int date = (int) cursor.getLong(0);
                    int starts = (int) cursor.getLong(1);
                    int duration = (int) cursor.getLong(2);
                    String name = cursor.getString(3);
                    cursor.getLong(4);
                    UsageEntry usageEntry = hashMap.get(name);
                    if (usageEntry == null) {
                        usageEntry = new UsageEntry(name);
                        hashMap.put(name, usageEntry);
                    }
                    UsageEntry.HourBucket hourBucket = new UsageEntry.HourBucket();
                    hourBucket.duration = duration;
                    hourBucket.starts = starts;
                    usageEntry.hourBuckets.put(date, hourBucket);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hashMap;
    }

    /**
     * Updates every task row with this identifier and returns how many changed; storeSchedTask
     * uses 0 to decide to insert.
     */
    private int updateSchedTask(String identifier, ContentValues values) {
        return this.database.update("SchedTasks", values, "sIdentifier = ?", new String[]{identifier});
    }

    /**
     * Upserts a task by identifier: it updates all rows with that identifier, and inserts only
     * when none changed or the update threw. The data string is transformed before it is stored.
     */
    public final void storeSchedTask(String type, String name, String identifier, long start, long end, String data, int state) {
        ContentValues contentValues = new ContentValues(7);
        contentValues.put("sType", type);
        contentValues.put("sName", name);
        contentValues.put("sIdentifier", identifier);
        contentValues.put("dtStart", Long.valueOf(start));
        contentValues.put("dtEnd", Long.valueOf(end));
        byte[] bytes = data.getBytes();
        int length = bytes.length;
        int updated = 0;
        // The raw bytes are transformed in place by ByteCodec.xorKeystream with a fixed key, and
        // then Base64-encoded with flag 2 (NO_WRAP) so the stored text has no line breaks.
        // loadSchedTasks reads sData with the same key.
        ByteCodec.xorKeystream(bytes, 0, length, -8526607216885045059L);
        byte[] encoded = Base64.encode(bytes, 2);
        contentValues.put("sData", new String(encoded));
        contentValues.put("iState", Integer.valueOf(state));
        try {
            updated = updateSchedTask(identifier, contentValues);
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
        if (updated <= 0) {
            try {
                this.database.insert("SchedTasks", null, contentValues);
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }
    }

    /**
     * Returns the tasks whose time span overlaps the range: the end is at or after from, and the
     * start is before to. Example: with from 100 and to 200, a task from 50 to 100 is included and
     * one from 200 to 300 is not.
     */
    public final TaskConfig[] loadSchedTasks(long from, long to) {
        TaskConfig[] taskConfigs = new TaskConfig[0];
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT * FROM SchedTasks WHERE dtEnd >= " + from + " AND dtStart < " + to, null);
            int count = cursor.getCount();
            if (count > 0 && cursor.moveToFirst()) {
                taskConfigs = new TaskConfig[count];
                int index = 0;
                do {
                    // Column 6 is sData. It is Base64-decoded with NO_WRAP and passed through
                    // ByteCodec.cipherRange with the same key storeSchedTask used, then parsed as
                    // JSON. A row that fails here ends the loop, leaving the later array slots
                    // null.
                    byte[] decoded = Base64.decode(cursor.getString(6).getBytes(), 2);
                    ByteCodec.cipherRange(decoded, 0, decoded.length, -8526607216885045059L);
                    TaskConfig taskConfig = new TaskConfig(new JSONObject(new String(decoded)));
                    taskConfig.state = cursor.getInt(7);
                    taskConfigs[index] = taskConfig;
                    index++;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return taskConfigs;
    }

    /**
     * Replaces the whole FeedbackTickets table with the list in one transaction. Any failing row,
     * for example a null string field passed to bindString, rolls back the delete as well, so the
     * old tickets remain. A null list does nothing.
     */
    public final void storeFeedbackTickets(List<DeviceSnapshot> list) {
        if (list == null) {
            return;
        }
        Iterator<DeviceSnapshot> iterator = list.iterator();
        try {
            this.database.beginTransaction();
            try {
                this.database.delete("FeedbackTickets", null, null);
                while (iterator.hasNext()) {
                    DeviceSnapshot next = iterator.next();
                    this.insertFeedbackTicket.bindLong(1, next.timestamp);
                    this.insertFeedbackTicket.bindString(2, next.snapshotId);
                    this.insertFeedbackTicket.bindDouble(3, next.latitude);
                    this.insertFeedbackTicket.bindDouble(4, next.longitude);
                    this.insertFeedbackTicket.bindLong(5, next.requestId);
                    this.insertFeedbackTicket.bindString(6, next.networkName);
                    this.insertFeedbackTicket.bindLong(7, next.reported);
                    this.insertFeedbackTicket.bindString(8, next.cellInfo);
                    this.insertFeedbackTicket.bindString(9, next.countryCode);
                    this.insertFeedbackTicket.execute();
                }
                this.database.setTransactionSuccessful();
            } catch (Exception e) {
                CoreMediator.reportException(e);
            } finally {
                this.database.endTransaction();
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    /**
     * Loads the special CDR types (3, 4, 14, 15, 16) into an array filled from the end, so the
     * result is in reverse cursor order. This type set must match deleteSpecialCdrs.
     */
    public final CdrData[] loadSpecialCdrs() {
        CdrData[] cdrDataArray = new CdrData[0];
        Cursor cursor = null;
        try {
            cursor = query("CdrStatistics", null, "iType = 3 or iType = 14 or iType = 15 or iType = 16 or iType = 4", null, null, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                cdrDataArray = new CdrData[count];
                cursor.moveToFirst();
                int index = count - 1;
                do {
                    CdrData cdrData = new CdrData();
                    cdrData.timestamp = cursor.getLong(0);
                    cdrData.type = cursor.getInt(1);
                    cdrData.direction = cursor.getInt(2);
                    cdrData.value = cursor.getInt(3);
                    cdrDataArray[index] = cdrData;
                    index--;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cdrDataArray;
    }

    /**
     * Same as loadSpecialCdrs but for the common types 0, 1, 2, 5 and 6 to 13, matching
     * deleteCommonCdrs.
     */
    public final CdrData[] loadCommonCdrs() {
        CdrData[] cdrDataArray = new CdrData[0];
        Cursor cursor = null;
        try {
            cursor = query("CdrStatistics", null, "iType = 0 or iType = 1 or iType = 2 or iType = 5 or iType = 11 or iType = 8 or iType = 6 or iType = 12 or iType = 9 or iType = 7 or iType = 13 or iType = 10", null, null, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                cdrDataArray = new CdrData[count];
                cursor.moveToFirst();
                int index = count - 1;
                do {
                    CdrData cdrData = new CdrData();
                    cdrData.timestamp = cursor.getLong(0);
                    cdrData.type = cursor.getInt(1);
                    cdrData.direction = cursor.getInt(2);
                    cdrData.value = cursor.getInt(3);
                    cdrDataArray[index] = cdrData;
                    index--;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cdrDataArray;
    }

    /**
     * Builds an AND filter from the arguments that are set. An empty string, a time of 0 or less,
     * or a state of -1 means "no filter" for that field. Example: type "x" and state 2 with
     * everything else unset gives "sType = ? AND iState = ?" with the arguments ["x", "2"].
     */
    public final int deleteSchedTasks(String type, String name, String identifier, long startAfter, long endBefore, int state) {
        List<String[]> conditions = new ArrayList<>();
        int deleted = 0;
        if (type.length() > 0) {
            conditions.add(new String[]{"sType = ?", type});
        }
        if (name.length() > 0) {
            conditions.add(new String[]{"sName = ?", name});
        }
        if (identifier.length() > 0) {
            conditions.add(new String[]{"sIdentifier = ?", identifier});
        }
        if (startAfter > 0L) {
            conditions.add(new String[]{"dtStart > ?", String.valueOf(startAfter)});
        }
        if (endBefore > 0L) {
            conditions.add(new String[]{"dtEnd < ?", String.valueOf(endBefore)});
        }
        if (state != -1) {
            conditions.add(new String[]{"iState = ?", String.valueOf(state)});
        }
        // With no filter set, the selection stays empty and SQLiteDatabase.delete adds no WHERE
        // clause, so every task row is deleted. Null strings throw before this point, and that
        // exception is not caught.
        int size = conditions.size();
        String[] arguments = new String[size];
        String selection = "";
        for (int i = 0; i < size; i++) {
            String[] condition = conditions.get(i);
            if (i == 0) {
                selection = condition[0];
            } else {
                selection = selection + " AND " + condition[0];
            }
            arguments[i] = condition[1];
        }
        try {
            deleted = 0 + this.database.delete("SchedTasks", selection, arguments);
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
        return deleted;
    }
}
