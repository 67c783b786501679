/*
 * Holds one battery reading: level, status, voltage and temperature, plus display state, doze,
 * power-save and optimization states. toString gives a readable form, and serialize gives the
 * compact "bi{...}" record. Fields not supplied keep sentinel defaults: -1 for numeric readings, 1
 * for status and health, and UNKNOWN for the three enums.
 */
package com.tm.k.battery;

import com.tm.db.DateUtil;

public final class BatteryEntry {
    private final String logTag = "RO.BatteryTrace";
    public long timestamp = -1L;
    public int level = -1;
    public int status = 1;
    public int voltage = -1;
    public int temperature = -1;
    private String technology = "";
    private int health = 1;
    public int plugged = -1;
    public int scale = -1;
    public int displayState = 0;
    public BatteryEnums.DozeMode dozeMode = BatteryEnums.DozeMode.UNKNOWN;
    public BatteryEnums.PowerSaveMode powerSaveMode = BatteryEnums.PowerSaveMode.UNKNOWN;
    public BatteryEnums.BatteryOptimization batteryOptimization = BatteryEnums.BatteryOptimization.UNKNOWN;

    /**
     * Leaves every field at its default; BatteryTracker.fromIntent returns this when no battery
     * intent is available.
     */
    public BatteryEntry() {
    }

    /**
     * Fills the fields this form omits with the same sentinels as the field defaults: technology
     * "", health 1, plugged -1 and scale -1.
     */
    public BatteryEntry(long timestamp, int level, int status, int voltage, int temperature, int displayState, BatteryEnums.DozeMode dozeMode, BatteryEnums.PowerSaveMode powerSaveMode, BatteryEnums.BatteryOptimization batteryOptimization) {
        this(timestamp, level, status, voltage, temperature, "", 1, -1, -1, displayState, dozeMode, powerSaveMode, batteryOptimization);
    }

    /**
     * The three enum arguments are stored as given. serialize reads their code fields, so passing
     * null here makes serialize throw a NullPointerException.
     */
    public BatteryEntry(long timestamp, int level, int status, int voltage, int temperature, String technology, int health, int plugged, int scale, int displayState, BatteryEnums.DozeMode dozeMode, BatteryEnums.PowerSaveMode powerSaveMode, BatteryEnums.BatteryOptimization batteryOptimization) {
        this.timestamp = timestamp;
        this.level = level;
        this.status = status;
        this.voltage = voltage;
        this.temperature = temperature;
        this.technology = technology;
        this.health = health;
        this.plugged = plugged;
        this.scale = scale;
        this.displayState = displayState;
        this.dozeMode = dozeMode;
        this.powerSaveMode = powerSaveMode;
        this.batteryOptimization = batteryOptimization;
    }

    /**
     * scale is not printed here, although technology is.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(256);
        sb.append("t: ").append(DateUtil.formatDateTime(this.timestamp)).append(" ");
        sb.append("level: ").append(this.level).append(" ");
        sb.append("status: ").append(this.status).append(" ");
        sb.append("voltage: ").append(this.voltage).append(" ");
        sb.append("temperature: ").append(this.temperature).append(" ");
        sb.append("technology: ").append(this.technology).append(" ");
        sb.append("health: ").append(this.health).append(" ");
        sb.append("plugged: ").append(this.plugged).append(" ");
        sb.append("displaystate: ").append(this.displayState).append(" ");
        sb.append("dozeMode: ").append(this.dozeMode).append(" ");
        sb.append("powerSaveMode ").append(this.powerSaveMode).append(" ");
        sb.append("batteryOptimization ").append(this.batteryOptimization).append(" ");
        return sb.toString();
    }

    /**
     * Writes the timestamp, the numeric fields, and the enum codes, each wrapped in a short tag.
     * technology and scale are not included. For example, level 80, doze ACTIVE, power save
     * INACTIVE and optimization UNKNOWN give "...lv{80}...doz{2}psm{1}opt{0}}".
     */
    public final String serialize() {
        return new StringBuilder(128).append("bi{").append("t{").append(DateUtil.formatTimestamp(this.timestamp)).append("}").append("lv{").append(this.level).append("}").append("st{").append(this.status).append("}").append("vo{").append(this.voltage).append("}").append("tp{").append(this.temperature).append("}").append("he{").append(this.health).append("}").append("pl{").append(this.plugged).append("}").append("dis{").append(this.displayState).append("}").append("doz{").append(this.dozeMode.code).append("}").append("psm{").append(this.powerSaveMode.code).append("}").append("opt{").append(this.batteryOptimization.code).append("}").append("}").toString();
    }
}
