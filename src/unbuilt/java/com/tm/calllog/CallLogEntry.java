/*
 * Holds one call record and writes it out in the brace-and-hash text format. The SIM country and
 * operator are captured when the entry is built, not when it is written. appendTo produces the
 * stored form, and hasCallInfo reports whether any number classification was filled in after
 * construction.
 */
package com.tm.calllog;

import com.tm.k.b.phone.PhoneClassifier;
import com.tm.db.DateUtil;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;

public final class CallLogEntry {
    private final String logTag = "RO.CALL.LOG.ENTRY";
    /**
     * Written as "1" or "0" in appendTo; it stays false unless package code sets it.
     */
    boolean sameMsisdn = false;
    public long timestampStart;
    public int duration;
    public int type;
    /**
     * Starts at -1, as does callNumberIsNational, until a classifier assigns a code; appendTo
     * prints the raw number.
     */
    public long callNumberType = -1;
    public long callNumberIsNational = -1;
    public String nationalDestinationCode = "";
    public String fullNumber;
    public String simCountry = null;
    public String simOperator = null;
    String hashNumber;
    long timestampEnd;
    private String extraInfo = "";

    /**
     * timestampEnd starts at -1, which appendTo reads as "no end time". The SIM country and
     * operator are read from the telephony proxy at construction time, so they reflect the SIM
     * that was present when the entry was created.
     */
    public CallLogEntry(long timestampStart, int duration, int type, String hashNumber, String fullNumber, String extraInfo) {
        this.timestampStart = timestampStart;
        this.duration = duration;
        this.type = type;
        this.hashNumber = hashNumber;
        this.fullNumber = fullNumber;
        this.extraInfo = extraInfo;
        this.timestampEnd = -1;
        TelephonyProxy telephony = PlatformRegistry.roaming();
        this.simCountry = telephony.getSimCountry();
        this.simOperator = telephony.getSimOperator();
    }

    /**
     * Builds "CLE{v{2}i{start#type#duration#same#numType#isNational#end#ndc}extra}". For example,
     * start S, type 1, duration 30, no end, and default classifications give
     * "CLE{v{2}i{S#1#30#0#-1#-1###}" followed by extraInfo and "}". The unset end writes a "#"
     * where the formatted end time would go.
     */
    public final void appendTo(StringBuilder sb) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append("CLE{");
        sb2.append("v{" + 2 + "}");
        StringBuilder sb3 = new StringBuilder();
        sb3.append("i{");
        sb3.append(DateUtil.formatTimestamp(this.timestampStart));
        sb3.append("#");
        sb3.append(this.type);
        sb3.append("#");
        sb3.append(this.duration);
        sb3.append("#");
        String str = "0";
        sb3.append(this.sameMsisdn ? "1" : str);
        sb3.append("#");
        sb3.append(this.callNumberType);
        sb3.append("#");
        sb3.append(this.callNumberIsNational);
        sb3.append("#");
        if (this.timestampEnd != -1) {
            sb3.append(DateUtil.formatTimestamp(this.timestampEnd));
        } else {
            sb3.append("#");
        }
        sb3.append("#");
        sb3.append(this.nationalDestinationCode);
        sb3.append("}");
        sb2.append(sb3.toString());
        // extraInfo is appended verbatim between the i{} block and the closing brace; a null value
        // is simply left out.
        if (this.extraInfo != null) {
            sb2.append(this.extraInfo);
        }
        sb2.append("}");
        sb.append(sb2.toString());
    }

    final void dumpFields() {
        StringBuilder sb = new StringBuilder();
        sb.append("Timestamp init: ").append(DateUtil.formatDateTime(this.timestampStart)).append(" Timestamp end: ").append(DateUtil.formatDateTime(this.timestampEnd)).append(" Duration: ").append(this.duration).append(" s Type: ").append(this.type).append(" hash Number: ").append(this.hashNumber).append(" IsSameMsisdn: ").append(this.sameMsisdn).append(" full Number: ").append(this.fullNumber).append(" Call number is national: ").append(this.callNumberIsNational).append(" Call number type: ").append(this.callNumberType).append(" National destination code: ").append(this.nationalDestinationCode);
    }

    /**
     * Returns false only when both the national flag and the number type equal their classifier's
     * UNKNOWN code; if either one is set, it returns true.
     */
    public final boolean hasCallInfo() {
        return (this.callNumberIsNational == PhoneClassifier.NumberFormat2.UNKNOWN.code && this.callNumberType == PhoneClassifier.PhoneType.UNKNOWN.code) ? false : true;
    }
}
