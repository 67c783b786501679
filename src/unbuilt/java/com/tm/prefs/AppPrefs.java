/*
 * Gives typed static accessors over one SharedPreferences file, pairing each key constant with a
 * getter that supplies a default and a setter that writes the single value. Reads and single
 * writes go through the inherited PrefsStore helpers. Methods that change several keys together,
 * such as clearRandomIds, loadPrfCounters, saveCounters, setCorelibVersion and applyPreferences,
 * collect their puts in one PreferencesWriter and apply once. Random identifiers are created on
 * first read and persisted, so later reads return the same value until clearRandomIds empties
 * them. Two counter groups are read into StatsCounters and UsageCounter objects and written back
 * through saveCounters.
 */
package com.tm.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tm.config.CoreConfig;
import com.tm.config.CoreMediator;
import com.tm.config.UsageCounter;
import com.tm.db.ByteCodec;
import com.tm.device.SystemInfo;
import com.tm.listeners.ScreenObserver;
import com.tm.device.monitor.OperatorInfo;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Extends PrefsStore to reach its static helpers; every member here is static.
 */
public final class AppPrefs extends PrefsStore {

    /**
     * Public key constants can be used by other classes, as PrefsStore does with
     * KEY_PREF_FILE_INIT_TS. Private ones are reachable only through the accessors in this class.
     */
    public static final String KEY_DEVICE_ROOT_STATE = "KEY_DEVICE_ROOT_STATE";
    // keys with fixed values
    private static final String KEY_LAST_CALL_TS                      = "KEY_LAST_CALL_TS";
    private static final String KEY_LAST_SMS_TS                       = "KEY_LAST_SMS_TS";
    private static final String KEY_RANDOM_ID_1                       = "KEY_RANDOM_ID_1";
    private static final String KEY_RANDOM_ID_2                       = "KEY_RANDOM_ID_2";
    private static final String KEY_RANDOM_ID_3                       = "KEY_RANDOM_ID_3";
    private static final String KEY_LAST_VERSION_CODE                 = "KEY_LAST_VERSION_CODE";
    private static final String KEY_LAST_CORELIB_VERSION              = "KEY_LAST_CORELIB_VERSION";
    public static final String  KEY_LAST_CORELIB_VERSION_CODE         = "KEY_LAST_CORELIB_VERSION_CODE";
    /**
     * The tx.* keys back the StatsCounters fields in loadTxCounters and saveCounters. TX_AGGMP is
     * the exception: it holds a separate long reached through getTxAggMp.
     */
    public static final String  TX_NUMBER                             = "tx.number";
    public static final String  TX_SUCCESS                            = "tx.success";
    public static final String  TX_FAILED                             = "tx.failed";
    public static final String  TX_DROPPED                            = "tx.dropped";
    public static final String  TX_AGGMP                              = "tx.l.aggmp";

    private static final String KEY_TIMESTAMP_TM_SERVICE_OFF          = "KEY_TIMESTAMP_TM_SERVICE_OFF";
    private static final String KEY_LAST_ST_DL                        = "KEY_LAST_ST_DL";
    private static final String KEY_LAST_ST_DL_TS                     = "KEY_LAST_ST_DL_TS";
    public static final String  rebootNumber                          = "reboot.number";
    private static final String KEY_OPT_INOUT                         = "KEY_OPT_INOUT";

    private static final String KEY_LAST_CALL_LOG_APPEND              = "PREFKEY_LAST_CALL_LOG_APPEND";
    private static final String KEY_LAST_NR_HASH_TIMESTAMP            = "PREFKEY_LAST_NR_HASH_TIMESTAMP";
    private static final String KEY_LAST_NR_HASH                      = "PREFKEY_LAST_NR_HASH";
    private static final String KEY_LAST_RIL_LOG_APPEND               = "PREFKEY_LAST_RIL_LOG_APPEND";
    /**
     * These six keys hold the UsageCounter fields read by loadPrfCounters and written by
     * saveCounters. The stored names must stay unchanged, or previously stored totals would no
     * longer be found.
     */
    public static final String  prfLastUpdate                         = "prf.ldrt";
    public static final String  prfTotalBytes                         = "prf.lt";
    public static final String  prfTotalRsas                          = "prf.rsa";
    public static final String  prfTotalRsds                          = "prf.rsd";
    public static final String  prfTotalTime                          = "prf.ut";
    public static final String  prfTotalMPs                           = "prf.mp";
    private static final String KEY_ENABLE_ENGINEERING_MODE           = "KEY_ENABLE_ENGINEERING_MODE";
    private static final String KEY_ENABLE_FRIENDLYUSER_MODE          = "KEY_ENABLE_FRIENDLYUSER_MODE";
    private static final String KEY_LIMITS_SMS                        = "KEY_LIMITS_SMS";
    private static final String KEY_LIMITS_VOICE                      = "KEY_LIMITS_VOICE";
    private static final String KEY_LIMITS_DATA                       = "KEY_LIMITS_DATA";

    private static final String KEY_APP_USAGE_QUERY_TS                = "KEY_APP_USAGE_QUERY_TS";
    private static final String KEY_APP_USAGE_WIFI_QUERY_TS           = "KEY_APP_USAGE_WIFI_QUERY_TS";
    private static final String KEY_APP_USAGE_MOBILE_QUERY_TS         = "KEY_APP_USAGE_MOBILE_QUERY_TS";

    private static final String KEY_SPEEDTEST_TS                      = "KEY_SPEEDTEST_TS";
    private static final String KEY_SPEEDTEST_DAY                     = "KEY_SPEEDTEST_DAY";

    private static final String KEY_SPEEDTEST_COUNT_MOBILE            = "KEY_SPEEDTEST_COUNT_MOBILE";
    private static final String KEY_SPEEDTEST_COUNT_WIFI              = "KEY_SPEEDTEST_COUNT_WIFI";
    private static final String KEY_SPEEDTEST_NUM_MOBILE              = "KEY_SPEEDTEST_NUM_MOBILE";
    private static final String KEY_SPEEDTEST_NUM_WIFI                = "KEY_SPEEDTEST_NUM_WIFI";

    /**
     * This is a prefix only: a RAT name is appended to it to form one key per RAT, see
     * setSignalLevelValidity.
     */
    private static final String KEY_SIGNAL_LEVEL_SOURCE_RAT_VALIDITY_ = "KEY_SIGNAL_LEVEL_SOURCE_RAT_VALIDITY_";

    private static final String KEY_NUM_MESSAGES                      = "KEY_NUM_MESSAGES";
    private static final String KEY_NUM_MESSAGES_TS                   = "KEY_NUM_MESSAGES_TS";

    private static final String KEY_SEVERITY                          = "KEY_SEVERITY";
    private static final String KEY_SEVERITY_TS                       = "KEY_SEVERITY_TS";
    private static final String KEY_LAST_DAILY_MSG_PACKED             = "KEY_LAST_DAILY_MSG_PACKED";

    private static final String KEY_TM_NEW                            = "KEY_TM_NEW";
    private static final String KEY_TM_UPDATE                         = "KEY_TM_UPDATE";
    private static final String KEY_SCEME_ID                          = "KEY_SCEME_ID";

    private static final String KEY_LAST_RAT                          = "KEY_LAST_RAT";
    private static final String KEY_LAST_RAT_SS_TS                    = "KEY_LAST_RAT_SS_TS";

    private static final String KEY_DEVICE_ID                         = "KEY_DEVICE_ID";

    private static final String KEY_TASK_DEF_ID                       = "KEY_TASK_DEF_ID";

    private static final String KEY_AUTOTEST_CFG                      = "KEY_AUTOTEST_CFG";
    private static final String KEY_AUTOTEST_SEQUENCE_ACTIVE          = "KEY_AUTOTEST_SEQUENCE_ACTIVE";

    private static final String KEY_HEART_BEAT_STATE                  = "KEY_HEART_BEAT_STATE";

    private static final String KEY_ANON_MODES                        = "KEY_ANON_MODES";

    private static final String KEY_AUTO_TEST_MSG_TRANS               = "KEY_AUTO_TEST_MSG_TRANS";

    public static final String  PREFKEY_CUSTOMER_SET_DOMAIN           = "PREFKEY_CUSTOMER_SET_DOMAIN";
    public static final String  PREFKEY_UNKNOWN_TETHERING_INTERFACE   = "PREFKEY_UNKNOWN_TETHERING_INTERFACE";

    public static final String  KEY_USAGE_ACCESS_REQUIRED             = "KEY_USAGE_ACCESS_REQUIRED";

    public static final String  PREFKEY_DURATION_LAST_CALL            = "PREFKEY_DURATION_LAST_CALL";

    public static final String  simOperatorInfo                       = "simOperatorInfo";

    private static final String KEY_OUI_EASYBOX                       = "KEY_OUI_EASYBOX";
    private static final String KEY_OUI_FRITZBOX                      = "KEY_OUI_FRITZBOX";

    private static final String KEY_OPT_IN_TS                         = "KEY_OPT_IN_TS";

    public static final String  NOTIFICATION_LASTTRIGGER              = "notification.lasttrigger";

    public static final String  KEY_PREF_FILE_INIT_TS                 = "KEY_PREF_FILE_INIT_TS";

    public static final String  KEY_FACETIME_LAST_TRIGGER             = "facetime.lasttrigger";

    public static final String  SCREEN_LASTTRIGGER                    = "screen.lasttrigger";
    public static final String  PREFKEY_DISPLAY_STATE                 = "PREFKEY_DISPLAY_STATE";

    public static boolean isAutotestSequenceActive() {
        return getBoolean2(KEY_AUTOTEST_SEQUENCE_ACTIVE, false);
    }

    public static void setAutotestSequenceActive(boolean active) {
        putBoolean(KEY_AUTOTEST_SEQUENCE_ACTIVE, active);
    }

    public static boolean isHeartBeatState() {
        return getBoolean2(KEY_HEART_BEAT_STATE, false);
    }

    public static void setHeartBeatState(boolean state) {
        putBoolean(KEY_HEART_BEAT_STATE, state);
    }

    public static String getAnonModes() {
        return AppPrefs.getString2(KEY_ANON_MODES, "");
    }

    public static void setAnonModes(String anonModes) {
        AppPrefs.putString(KEY_ANON_MODES, anonModes);
    }

    public static long getAutoTestMsgTrans() {
        return getLong2(KEY_AUTO_TEST_MSG_TRANS, 0);
    }

    public static void setAutoTestMsgTrans(long autoTestMsgTrans) {
        putLong(KEY_AUTO_TEST_MSG_TRANS, autoTestMsgTrans);
    }

    /**
     * Falls back to the STATE_UNKNOWN code of ScreenObserver.ScreenState when no state has been
     * stored.
     */
    public static int getDisplayState() {
        return getInt2(AppPrefs.PREFKEY_DISPLAY_STATE, ScreenObserver.ScreenState.STATE_UNKNOWN.code);
    }

    public static void setDisplayState(int displayState) {
        putInt(PREFKEY_DISPLAY_STATE, displayState);
    }

    /**
     * The caller supplies the value returned when no SMS timestamp has been stored.
     */
    public static long getLastSmsTs(long defaultValue) {
        return getLong2(KEY_LAST_SMS_TS, defaultValue);
    }

    public static void setLastSmsTs(long lastSmsTs) {
        putLong(KEY_LAST_SMS_TS, lastSmsTs);
    }

    /**
     * When nothing is stored, the default is the current primary counter, so a first read reports
     * the trigger as happening now rather than at 0.
     */
    public static long getFacetimeLastTrigger() {
        return getLong2(KEY_FACETIME_LAST_TRIGGER, SystemInfo.getPrimaryCounter());
    }

    public static void setFacetimeLastTrigger(long facetimeLastTrigger) {
        putLong(KEY_FACETIME_LAST_TRIGGER, facetimeLastTrigger);
    }

    /**
     * Creates the id lazily: if the stored value is missing or empty, 8 bytes from SecureRandom
     * are hex-encoded with ByteCodec.toHex and persisted, so later calls return the same string.
     * getRandomId1 and getRandomId2 repeat this logic with their own keys.
     */
    public static String getRandomId3() {
        String randomId3 = getString2(KEY_RANDOM_ID_3, "");
        if (TextUtils.isEmpty(randomId3)) {
            Random srand = new SecureRandom();
            byte[] rawValue = new byte[8];
            srand.nextBytes(rawValue);
            randomId3 = ByteCodec.toHex(rawValue);
            // Stored before returning, so a second call reads this value instead of generating a
            // different one.
            putString(KEY_RANDOM_ID_3, randomId3);
        }
        return randomId3;
    }

    public static void setUnknownTetheringInterface(String unknownTetheringInterface) {
        putString(PREFKEY_UNKNOWN_TETHERING_INTERFACE, unknownTetheringInterface);
    }

    public static String getUnknownTetheringInterface() {
        return getString2(PREFKEY_UNKNOWN_TETHERING_INTERFACE, null);
    }

    public static String getRandomId1() {
        String randomId1 = getString2(KEY_RANDOM_ID_1, "");
        // Empty also covers the value left by clearRandomIds, so a cleared id is regenerated here.
        if (TextUtils.isEmpty(randomId1)) {
            Random srand = new SecureRandom();
            byte[] rawValue = new byte[8];
            srand.nextBytes(rawValue);
            randomId1 = ByteCodec.toHex(rawValue);
            putString(KEY_RANDOM_ID_1, randomId1);
        }
        return randomId1;
    }

    public static String getRandomId2() {
        String randomId2 = getString2(KEY_RANDOM_ID_2, "");
        if (TextUtils.isEmpty(randomId2)) {
            Random srand = new SecureRandom();
            byte[] rawValue = new byte[8];
            srand.nextBytes(rawValue);
            randomId2 = ByteCodec.toHex(rawValue);
            putString(KEY_RANDOM_ID_2, randomId2);
        }
        return randomId2;
    }

    /**
     * Packs the hex string from getRandomId2 into a long. A string longer than 8 characters is
     * split: its first 8 hex digits form the high part, shifted left 32 bits, and the rest is
     * OR-ed in as the low part. For example, "0000000100000002" gives (1 << 32) | 2 = 4294967298.
     * Shorter strings are parsed whole. A non-hex string makes Long.parseLong throw
     * NumberFormatException, which propagates to the caller.
     */
    public static Long getRandomIdAsLong() {
        String randomId2 = getRandomId2();
        if (randomId2 == null) {
            return null;
        }
        if (randomId2.length() > 8) {
            String rid1 = randomId2.substring(0,8);
            String rid2 = randomId2.substring(8);
            Long lrid = Long.parseLong(rid1, 16);
            // With a 16-character id, each half is 8 hex digits and at most 0xFFFFFFFF, so the
            // halves fill the high and low 32 bits without overlapping.
            return (lrid << 32) | Long.parseLong(rid2, 16);
        } else {
            return Long.parseLong(randomId2, 16);
        }
    }


    /**
     * Writes empty strings rather than removing the keys, all in one apply. Each getRandomIdN
     * treats empty as missing and generates a fresh id on its next call.
     */
    public static void clearRandomIds() {
        PreferencesWriter prefsWriter = new PreferencesWriter();
        prefsWriter.putString(KEY_RANDOM_ID_1, "");
        prefsWriter.putString(KEY_RANDOM_ID_2, "");
        prefsWriter.putString(KEY_RANDOM_ID_3, "");
        prefsWriter.apply();
    }

    public static int getLastVersionCode() {
        return getInt2(KEY_LAST_VERSION_CODE, 0);
    }

    public static int getLastCorelibVersionCode() {
        return getInt2(KEY_LAST_CORELIB_VERSION_CODE, 0);
    }

    public static String getLastCorelibVersion() {
        return getString2(KEY_LAST_CORELIB_VERSION, "");
    }

    /**
     * Loads the UsageCounter totals and records one new session. If the quaternary counter is now
     * below the last stored update, errors is incremented; then lastUpdate moves to the current
     * counter and sessions goes up by one. For example, a stored lastUpdate of 5000 and a counter
     * of 1200 add one error. Only sessions, errors and lastUpdate are written back here, while the
     * other totals are persisted by saveCounters. Each call counts as a session, so two calls
     * count two.
     */
    public static UsageCounter loadPrfCounters() {
        UsageCounter counters = new UsageCounter();
        final SharedPreferences prefs = getPrefs();

        counters.bytesTotal = prefs.getLong(prfTotalBytes, 0L);
        // Each value must be read with the type it was written with (int for the counts and
        // activeSeconds, long for bytesTotal and lastUpdate), since SharedPreferences throws
        // ClassCastException on a type mismatch.
        counters.activeSeconds = prefs.getInt(prfTotalTime, 0);
        counters.sessions = prefs.getInt(prfTotalRsas, 0);
        counters.errors = prefs.getInt(prfTotalRsds, 0);
        counters.failures = prefs.getInt(prfTotalMPs, 0);
        counters.lastUpdate = prefs.getLong(prfLastUpdate, 0L);

        // count the counter going backwards
        long ct = SystemInfo.getQuaternaryCounter();
        if (ct < counters.lastUpdate) {
            counters.errors++;
        }
        // lastUpdate moves to the current counter even when the counter went backwards, so the
        // next call compares against the new value.
        counters.lastUpdate = ct;

        // update sessions
        counters.sessions++;

        // The three changed values go into one writer and one apply.
        PreferencesWriter prefsWriter = new PreferencesWriter();
        prefsWriter.putInt(prfTotalRsas, counters.sessions);
        prefsWriter.putInt(prfTotalRsds, counters.errors);
        prefsWriter.putLong(prfLastUpdate, counters.lastUpdate);
        prefsWriter.apply();
        return counters;
    }

    /**
     * The Long is unboxed when passed to putLong, so passing null throws NullPointerException; the
     * same applies to setLastCallLogAppend and setLastRilLogAppend.
     */
    public static void setLastNrHashTimestamp(Long timestamp) {
        putLong(KEY_LAST_NR_HASH_TIMESTAMP, timestamp);
    }

    /**
     * Returns -1 when no timestamp has been stored.
     */
    public static Long getLastNrHashTimestamp() {
        return getLong2(KEY_LAST_NR_HASH_TIMESTAMP, -1L);
    }

    public static void setLastNrHash(String nrHash) {
        putString(KEY_LAST_NR_HASH, nrHash);
    }

    /**
     * Returns null when no hash has been stored.
     */
    public static String getLastNrHash() {
        return AppPrefs.getString2(KEY_LAST_NR_HASH, null);
    }

    public static void setLastCallLogAppend(Long append) {
        putLong(KEY_LAST_CALL_LOG_APPEND, append);
    }

    /**
     * Returns -1 when no append time has been recorded.
     */
    public static Long getLastCallLogAppend() {
        return getLong2(KEY_LAST_CALL_LOG_APPEND, -1L);
    }

    public static void setLastRilLogAppend(Long lastRilLogAppend) {
        putLong(KEY_LAST_RIL_LOG_APPEND, lastRilLogAppend);
    }

    public static Long getLastRilLogAppend(long defaultValue) {
        return getLong2(KEY_LAST_RIL_LOG_APPEND, defaultValue);
    }

    /**
     * Builds a StatsCounters from the four tx.* keys, each defaulting to 0, and writes nothing.
     * TX_NUMBER maps to inServiceCount, TX_SUCCESS to outOfServiceCount, TX_FAILED to
     * emergencyOnlyCount and TX_DROPPED to powerOffCount, the same pairing saveCounters writes
     * back.
     */
    public static StatsCounters loadTxCounters() {
        StatsCounters counters = new StatsCounters();

        final SharedPreferences prefs = getPrefs();

        counters.inServiceCount = prefs.getInt(TX_NUMBER, 0);
        counters.outOfServiceCount = prefs.getInt(TX_SUCCESS, 0);
        counters.emergencyOnlyCount =
            prefs.getInt(TX_FAILED, 0);
        counters.powerOffCount = prefs.getInt(TX_DROPPED, 0);

        return counters;
    }

    /**
     * Persists either or both counter groups in a single apply. A null argument leaves its keys
     * untouched, and two nulls return without creating a writer. The key-to-field pairing must
     * match loadTxCounters and loadPrfCounters, or a load after a save would swap values.
     */
    public static void saveCounters(StatsCounters counter, UsageCounter prfCounters) {
        if (counter == null && prfCounters == null) {
            return;
        }

        PreferencesWriter prefsWriter = new PreferencesWriter();
        if (counter != null) {
            prefsWriter.putInt(TX_NUMBER, counter.inServiceCount);
            prefsWriter.putInt(TX_SUCCESS, counter.outOfServiceCount);
            prefsWriter.putInt(TX_FAILED, counter.emergencyOnlyCount);
            prefsWriter.putInt(TX_DROPPED, counter.powerOffCount);
        }
        if (prfCounters != null) {
            prefsWriter.putLong(prfTotalBytes, prfCounters.bytesTotal);
            prefsWriter.putLong(prfLastUpdate, prfCounters.lastUpdate);
            prefsWriter.putInt(prfTotalTime, prfCounters.activeSeconds);
            prefsWriter.putInt(prfTotalRsas, prfCounters.sessions);
            prefsWriter.putInt(prfTotalRsds, prfCounters.errors);
            prefsWriter.putInt(prfTotalMPs, prfCounters.failures);
        }
        prefsWriter.apply();
    }

    /** Writes the configured entries (key, value, type code) into the preferences. */
    public static void applyPreferences(CoreConfig config) {
        // Type codes s, i, l, f and b select STRING, INTEGER, LONG, FLOAT and BOOLEAN; any other
        // code maps to UNKNOWN and the entry is skipped. Nothing is written for a null config or
        // an empty entry list.
        if (config != null && !config.getPreferenceEntries().isEmpty()) {
            PreferencesWriter prefsWriter = new PreferencesWriter();
            for (String[] entry : config.getPreferenceEntries()) {
                String key = entry[0];
                String value = entry[1];
                ValueType type;
                switch (entry[2]) {
                    case "s":
                        type = ValueType.STRING;
                        break;
                    case "i":
                        type = ValueType.INTEGER;
                        break;
                    case "l":
                        type = ValueType.LONG;
                        break;
                    case "f":
                        type = ValueType.FLOAT;
                        break;
                    case "b":
                        type = ValueType.BOOLEAN;
                        break;
                    default:
                        type = ValueType.UNKNOWN;
                        break;
                }
                // Parse failures are caught per entry and reported through CoreMediator. One bad
                // value, such as "abc" with type i, therefore drops only that entry, and the rest
                // are still written by the final apply.
                try {
                    switch (type) {
                        case STRING:
                            prefsWriter.putString(key, value);
                            break;
                        case BOOLEAN:
                            // parseBoolean never throws: "true" in any letter case gives true, and
                            // every other string, including "1", gives false.
                            prefsWriter.putBoolean(key, Boolean.parseBoolean(value));
                            break;
                        case INTEGER:
                            prefsWriter.putInt(key, Integer.parseInt(value));
                            break;
                        case LONG:
                            prefsWriter.putLong(key, Long.parseLong(value));
                            break;
                        case FLOAT: {
                            float floatValue = Float.parseFloat(value);
                            // A non-empty key is written straight through the writer's editor; an
                            // empty or null key goes through PreferencesWriter.putFloat with a
                            // boxed Float instead.
                            if (key != null && key.length() > 0) {
                                prefsWriter.editor.putFloat(key, floatValue);
                            } else {
                                prefsWriter.putFloat(key, Float.valueOf(floatValue));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    CoreMediator.reportException(e);
                }
            }
            // All collected entries are committed together, only after the loop ends.
            prefsWriter.apply();
        }
    }

    public static int getRebootNumber() {
        return getInt2(rebootNumber, 0);
    }

    public static void setRebootNumber(int reboot) {
        putInt(rebootNumber, reboot);
    }

    /**
     * Returns -1 when the service-off time was never recorded.
     */
    public static long getTimestampServiceOff() {
        return getLong2(KEY_TIMESTAMP_TM_SERVICE_OFF, -1);
    }

    public static void setTimestampServiceOff(long timestamp) {
        putLong(KEY_TIMESTAMP_TM_SERVICE_OFF, timestamp);
    }

    public static long getLastStDl() {
        return getLong2(KEY_LAST_ST_DL, 0);
    }

    public static void setLastStDl(long st) {
        putLong(KEY_LAST_ST_DL, st);
    }

    public static long getLastStDlTs() {
        return getLong2(KEY_LAST_ST_DL_TS, 0);
    }

    public static void setLastStDlTs(long ts) {
        putLong(KEY_LAST_ST_DL_TS, ts);
    }

    /**
     * Defaults to the current primary counter when no timestamp is stored.
     */
    public static long getLastRatSsTs() {
        return getLong2(KEY_LAST_RAT_SS_TS, SystemInfo.getPrimaryCounter());
    }

    public static void setLastRatSsTs(long ts) {
        putLong(KEY_LAST_RAT_SS_TS, ts);
    }

    public static int getLastRat() {
        return getInt2(KEY_LAST_RAT, 0);
    }

    public static void setLastRat(int ss) {
        putInt(KEY_LAST_RAT, ss);
    }

    public static void setTmNew(boolean isNew) {
        putBoolean(KEY_TM_NEW, isNew);
    }

    public static void setTmUpdate(boolean isUpdate) {
        putBoolean(KEY_TM_UPDATE, isUpdate);
    }

    public static void setLastDailyMsgPacked(long archivePacked) {
        putLong(KEY_LAST_DAILY_MSG_PACKED, archivePacked);
    }

    public static long getLastDailyMsgPacked() {
        return getLong2(KEY_LAST_DAILY_MSG_PACKED, 0);
    }

    public static long getNumMessagesTs() {
        return getLong2(KEY_NUM_MESSAGES_TS, 0);
    }

    public static void setNumMessagesTs(long timestamp) {
        putLong(KEY_NUM_MESSAGES_TS, timestamp);
    }

    public static int getNumMessages() {
        return getInt2(KEY_NUM_MESSAGES, 0);
    }

    public static void setNumMessages(int numMessages) {
        putInt(KEY_NUM_MESSAGES, numMessages);
    }

    public static void setSpeedtestDay(int day) {
        putInt(KEY_SPEEDTEST_DAY, day);
    }

    public static void setSpeedtestCountMobile(int value) {
        putInt(KEY_SPEEDTEST_COUNT_MOBILE, value);
    }

    public static void setSpeedtestCountWifi(int value) {
        putInt(KEY_SPEEDTEST_COUNT_WIFI, value);
    }

    public static void setSpeedtestNumMobile(int value) {
        putInt(KEY_SPEEDTEST_NUM_MOBILE, value);
    }

    public static void setSpeedtestNumWifi(int value) {
        putInt(KEY_SPEEDTEST_NUM_WIFI, value);
    }

    /**
     * Stores one validity string per RAT by appending rat to the key prefix; for example, rat
     * "LTE" uses KEY_SIGNAL_LEVEL_SOURCE_RAT_VALIDITY_LTE. getSignalLevelValidity returns null for
     * a RAT that was never stored.
     */
    public static void setSignalLevelValidity(String rat, String valid) {
        putString(KEY_SIGNAL_LEVEL_SOURCE_RAT_VALIDITY_ + rat, valid);
    }

    public static String getSignalLevelValidity(String rat) {
        return AppPrefs.getString2(KEY_SIGNAL_LEVEL_SOURCE_RAT_VALIDITY_ + rat, null);
    }

    public static int getSeverity() {
        return getInt2(KEY_SEVERITY, 0);
    }

    public static void setSeverity(int severity) {
        putInt(KEY_SEVERITY, severity);
    }

    public static long getSeverityTs() {
        return getLong2(KEY_SEVERITY_TS, 0);
    }

    public static void setSeverityTs(long severityTs) {
        putLong(KEY_SEVERITY_TS, severityTs);
    }

    public static long getTaskDefId() {
        return getLong2(KEY_TASK_DEF_ID, 0);
    }

    public static void setTaskDefId(long taskId) {
        putLong(KEY_TASK_DEF_ID, taskId);
    }

    public static String getAutotestCfg() {
        return getString2(KEY_AUTOTEST_CFG, "");
    }

    public static void setAutotestCfg(String autotestCfg) {
        putString(KEY_AUTOTEST_CFG, autotestCfg);
    }

    /**
     * The caller-supplied default is returned when no trigger time has been stored.
     */
    public static long getNotificationLastTrigger(long defaultValue) {
        return getLong2(NOTIFICATION_LASTTRIGGER, defaultValue);
    }

    public static void setNotificationLastTrigger(long notificationLastTrigger) {
        putLong(NOTIFICATION_LASTTRIGGER, notificationLastTrigger);
    }

    public static long getScreenLastTrigger(long defaultValue) {
        return getLong2(SCREEN_LASTTRIGGER, defaultValue);
    }

    public static void setScreenLastTrigger(long screenLastTrigger) {
        putLong(SCREEN_LASTTRIGGER, screenLastTrigger);
    }

    /**
     * The stored int is widened to long, and an absent value reads as 0; getFriendlyUserMode works
     * the same way.
     */
    public static long getEngineeringMode() {
        return getInt2(KEY_ENABLE_ENGINEERING_MODE, 0);
    }

    public static long getFriendlyUserMode() {
        return getInt2(KEY_ENABLE_FRIENDLYUSER_MODE, 0);
    }

    public static boolean isDeviceRooted() {
        return getBoolean2(KEY_DEVICE_ROOT_STATE, false);
    }

    public static void setDeviceRootState(boolean deviceRootState) {
        putBoolean(KEY_DEVICE_ROOT_STATE, deviceRootState);
    }

    public static void setSceneId(int sceneId) {
        putInt(KEY_SCEME_ID, sceneId);
    }

    public static long getSpeedtestTs() {
        return getLong2(KEY_SPEEDTEST_TS, 0);
    }

    public static void setSpeedtestTs(long speedtestTs) {
        putLong(KEY_SPEEDTEST_TS, speedtestTs);
    }

    public static int getSpeedtestDay() {
        return getInt2(KEY_SPEEDTEST_DAY, 0);
    }

    public static int getSpeedtestCountMobile() {
        return getInt2(KEY_SPEEDTEST_COUNT_MOBILE, 0);
    }

    public static int getSpeedtestCountWifi() {
        return getInt2(KEY_SPEEDTEST_COUNT_WIFI, 0);
    }

    public static int getSpeedtestNumMobile() {
        return getInt2(KEY_SPEEDTEST_NUM_MOBILE, 0);
    }

    public static int getSpeedtestNumWifi() {
        return getInt2(KEY_SPEEDTEST_NUM_WIFI, 0);
    }

    public static long getAppUsageQueryTs(long defaultValue) {
        return getLong2(KEY_APP_USAGE_QUERY_TS, defaultValue);
    }

    public static void setAppUsageQueryTs(long appUsageQueryTs) {
        putLong(KEY_APP_USAGE_QUERY_TS, appUsageQueryTs);
    }

    public static long getAppUsageWifiQueryTs(long defaultValue) {
        return getLong2(KEY_APP_USAGE_WIFI_QUERY_TS, defaultValue);
    }

    public static void setAppUsageWifiQueryTs(long appUsageWifiQueryTs) {
        putLong(KEY_APP_USAGE_WIFI_QUERY_TS, appUsageWifiQueryTs);
    }

    public static long getAppUsageMobileQueryTs(long defaultValue) {
        return getLong2(KEY_APP_USAGE_MOBILE_QUERY_TS, defaultValue);
    }

    public static void setAppUsageMobileQueryTs(long appUsageMobileQueryTs) {
        putLong(KEY_APP_USAGE_MOBILE_QUERY_TS, appUsageMobileQueryTs);
    }

    public static int getDurationLastCall() {
        return getInt2(PREFKEY_DURATION_LAST_CALL, 0);
    }

    public static void setDurationLastCall(int duration) {
        putInt(PREFKEY_DURATION_LAST_CALL, duration);
    }

    public static long getLastCallTs(long defaultValue) {
        return getLong2(KEY_LAST_CALL_TS, defaultValue);
    }

    public static String getDeviceId() {
        return AppPrefs.getString2(KEY_DEVICE_ID, "");
    }

    public static void setDeviceId(String deviceId) {
        putString(KEY_DEVICE_ID, deviceId);
    }

    public static long getTxAggMp() {
        return getLong2(TX_AGGMP, 0);
    }

    public static void setTxAggMp(long mp) {
        putLong(TX_AGGMP, mp);
    }

    /**
     * operatorInfo must be non-null, since toJson() is called on it; the JSON text is stored as a
     * plain string.
     */
    public static void setSimOperatorInfo(OperatorInfo operatorInfo) {
        putString(simOperatorInfo, operatorInfo.toJson().toString());
    }

    public static OperatorInfo getSimOperatorInfo() {
        return OperatorInfo.fromJson(getString2(simOperatorInfo, ""));
    }

    public static void setLastCallTs(long lastCallTs) {
        putLong(KEY_LAST_CALL_TS, lastCallTs);
    }

    public static void setLastVersionCode(int lastVersionCode) {
        putInt(KEY_LAST_VERSION_CODE, lastVersionCode);
    }

    /**
     * Code and name are written in one apply, so the two keys change together.
     */
    public static void setCorelibVersion(int code, String name) {
        PreferencesWriter writer = new PreferencesWriter();
        writer.putInt(KEY_LAST_CORELIB_VERSION_CODE, code);
        writer.putString(KEY_LAST_CORELIB_VERSION, name);
        writer.apply();
    }

    /**
     * Uses a literal key rather than a constant, so the getter and setter must keep the same
     * string. The default is the current primary counter.
     */
    public static long getBatDbStoreTransaction() {
        return getLong2("bat.last_db_store_transaction", SystemInfo.getPrimaryCounter());
    }

    public static void setBatDbStoreTransaction(long batDbStoreTransaction) {
        putLong("bat.last_db_store_transaction", batDbStoreTransaction);
    }

    public static String getCustomerDomain() {
        return getString2(PREFKEY_CUSTOMER_SET_DOMAIN, "");
    }

    /**
     * Limits are stored Base64-encoded through putEncodedString and decoded on read. The getters
     * return "" when the stored text is not valid Base64; voice and SMS limits work the same way.
     */
    public static String getLimitsData() {
        return getDecodedString(KEY_LIMITS_DATA, "");
    }

    public static void setLimitsData(String limits) {
        putEncodedString(KEY_LIMITS_DATA, limits);
    }

    public static String getLimitsVoice() {
        return getDecodedString(KEY_LIMITS_VOICE, "");
    }

    public static void setLimitsVoice(String limits) {
        putEncodedString(KEY_LIMITS_VOICE, limits);
    }

    public static String getLimitsSms() {
        return getDecodedString(KEY_LIMITS_SMS, "");
    }

    public static void setLimitsSms(String limits) {
        putEncodedString(KEY_LIMITS_SMS, limits);
    }

    public static String getOuiEasybox() {
        return getString2(KEY_OUI_EASYBOX, "");
    }

    public static void setOuiEasybox(String value) {
        putString(KEY_OUI_EASYBOX, value);
    }

    public static String getOuiFritzbox() {
        return getString2(KEY_OUI_FRITZBOX, "");
    }

    public static void setOuiFritzbox(String value) {
        putString(KEY_OUI_FRITZBOX, value);
    }

    /**
     * Returns a tri-state value: null when never stored, true for any stored value above 0, and
     * false for 0 or negatives. A stored -4242 cannot be told apart from absence and also reads as
     * null.
     */
    public static Boolean getOptInOut() {
        // -4242 marks a value that was never stored
        int i = getInt2(KEY_OPT_INOUT, -4242);
        if (i == -4242) {
            return null;
        }
        return i > 0;
    }

    public static void setOptInOut(int optInOut) {
        putInt(KEY_OPT_INOUT, optInOut);
    }

    /**
     * Returns -1 when no opt-in time has been recorded.
     */
    public static long getOptInTs() {
        return getLong2(KEY_OPT_IN_TS, -1);
    }

    public static void setOptInTs(long optInTs) {
        putLong(KEY_OPT_IN_TS, optInTs);
    }

    /**
     * Uses the same tri-state scheme with the sentinel -4711. The result is null until
     * setUsageAccessRequired has stored 1 or 0, which read back as true or false.
     */
    public static Boolean getUsageAccessRequired() {
        Boolean result = null;
        int r = AppPrefs.getInt2(KEY_USAGE_ACCESS_REQUIRED, -4711);
        if (r != -4711) {
            result = r > 0;
        }
        return result;
    }

    /**
     * Stored as an int rather than a boolean, so the getter can detect absence with its int
     * sentinel.
     */
    public static void setUsageAccessRequired(boolean usageAccessRequired) {
        putInt(KEY_USAGE_ACCESS_REQUIRED, usageAccessRequired ? 1 : 0);
    }

    /**
     * Type tags for applyPreferences; UNKNOWN marks an unrecognized type code and causes the entry
     * to be skipped.
     */
    public enum ValueType {
        UNKNOWN,
        STRING,
        INTEGER,
        LONG,
        FLOAT,
        BOOLEAN
    }
}
