/*
 * Stores settings as key/value text rows and reads them back by key, and the constants are the key
 * strings. Reads go through getStringSetting, which looks up the one row whose Key column equals
 * the given key. getLongSetting builds on that lookup and parses the text as a number. setSetting
 * writes a row holding the key and value through insertOrReplace, and the instance getters and
 * setters forward to a single wrapped row.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSettings;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOSettingsDao;

/**
 * Represents a stored key/value setting.
 */
public class Setting {

    // ===========================================================
    // Constants
    // ===========================================================
    // Database settings
    public static final String SETTING_CURRENT_LOCALE = "setting_key.current_locale";
    public static final String SETTING_DATABASE_VERSION = "setting_key.database_version";
    public static final String SETTING_SERVER_TIMESTAMP = "setting_key.server_timestamp";
    public static final String SETTING_SERVER_TIMESTAMP_SYNC = "setting_key.server_timestamp.sync";

    // Network requests settings
    public static final String SETTING_NETWORK_REQUESTS_LAST_REQUESTED = "setting_key.network_requests.last_requested";
    public static final String SETTING_NETWORK_REQUESTS_LAST_RECEIVED = "setting_key.network_requests.last_received";

    public static final String SETTING_NETWORK_REQUESTS_UPDATE_INTERVAL = "setting_key.network_requests.updated_data.time_interval"; // interval for updating data
    public static final String SETTING_NETWORK_REQUESTS_EVENTS_INTERVAL = "setting_key.network_requests.dispatch_events.time_interval"; // interval for dispatching app events
    // ===========================================================
    // Methods
    // ===========================================================
    public static Long getLongSetting(DaoSession session, String settingKey, Long defaultValue) {
        // Uses the two-argument lookup, whose default is null, so a missing row and a row with a
        // null value both fall back to defaultValue below.
        String valueString = getStringSetting(session, settingKey);
        Long valueLong = defaultValue;

        if(valueString != null) {
            try {
                // "42" gives 42, while "abc" or "4.2" throw and defaultValue is returned instead.
                valueLong = Long.parseLong(valueString);
            } catch (NumberFormatException e) {
                valueLong = defaultValue;
            }
        }

        return valueLong;
    }

    public static String getStringSetting(DaoSession session, String settingKey) {

        return getStringSetting(session, settingKey, null);
    }

    public static String getStringSetting(DaoSession session, String settingKey, String defaultValue) {

        // Both checks run before the query, so a null session or key fails at once with a clear
        // message.
        if(session == null) throw new NullPointerException("The session should not be null!");
        if(settingKey == null) throw new NullPointerException("The key string should not be null!");

        // unique() expects at most one row for the key and returns null when there is none.
        GDAOSettings dbSettings = session.getGDAOSettingsDao().queryBuilder().where(GDAOSettingsDao.Properties.Key.eq(settingKey)).unique();

        String value = defaultValue;

        if(dbSettings != null) {
            // A found row's value replaces the default even when that value is null, so the
            // default applies only when no row exists.
            value = dbSettings.getValue();
        }

        return value;
    }

    public static void setSetting(DaoSession session, String key, String value) {
        // No id is set, so the row carries only the key and the value.
        GDAOSettings setting = new GDAOSettings();
        setting.setKey(key);
        setting.setValue(value);
        session.getGDAOSettingsDao().insertOrReplace(setting);
    }

    // ===========================================================
    // Fields
    // ===========================================================
    private final GDAOSettings mDbSettings;

    // ===========================================================
    // Constructors
    // ===========================================================
    private Setting(GDAOSettings dbSetting) {

        super();

        // Keeps the given row itself, so setKey and setValue change that object in memory.
        mDbSettings = dbSetting;
    }

    // ===========================================================
    // Getter & Setter ===========================================================
    public String getKey() {

        return mDbSettings.getKey();
    }

    public String getValue() {

        return mDbSettings.getValue();
    }

    public void setKey(String key) {

        mDbSettings.setKey(key);
    }

    public void setValue(String value) {

        mDbSettings.setValue(value);
    }
}
