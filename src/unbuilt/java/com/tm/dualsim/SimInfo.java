/*
 * Holds one subscription's carrier, country, roaming, MCC/MNC, slot, id, default-service flags and
 * device identifiers. The values are read from the platform SubscriptionInfo and serialized by
 * describe into a tagged, brace-delimited record. Fields default to "" or -1, which marks a value
 * that was not read.
 */
package com.tm.dualsim;

import android.telephony.SubscriptionInfo;

import com.tm.db.DateUtil;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;

@SuppressWarnings("WeakerAccess")
public class SimInfo {

    public String carrierName = "";
    String displayName = "";
    String countryIso = "";
    int dataRoaming = -1;
    public int mcc = -1;
    public int mnc = -1;
    public int simSlotIndex = -1;
    public int subscriptionId = -1;
    String infoString = "";
    long timestamp = -1;
    boolean voiceActive = false;
    boolean smsActive = false;
    boolean dataActive = false;
    String deviceId = "";
    String tacCode = "";
    String simId = "";
    String simIdReduced = "";

    /**
     * The no-argument form only stamps the current counter; every other field keeps its default.
     */
    SimInfo() {
        this.timestamp = SystemInfo.getPrimaryCounter();
    }

    /**
     * Fields are filled only above API 21 with a non-null record; otherwise even the timestamp
     * stays -1.
     */
    SimInfo(SubscriptionInfo si, long ts) {
        if (PlatformRegistry.getSdkVersion() > 21 && null != si) {
            this.timestamp = ts;
            // A null carrier or display name becomes "", so describe never prints "null" for them.
            this.carrierName = si.getCarrierName() == null ? "" : si.getCarrierName().toString();
            this.countryIso = si.getCountryIso();
            this.dataRoaming = si.getDataRoaming();
            this.displayName = si.getDisplayName() == null ? "" : si.getDisplayName().toString();
            this.mcc = si.getMcc();
            this.mnc = si.getMnc();
            this.simSlotIndex = si.getSimSlotIndex();
            this.subscriptionId = si.getSubscriptionId();
            // The platform's full text is kept but is not written by describe.
            this.infoString = si.toString();
        }
    }

    /**
     * Flags are printed as 1/0 and values as stored, so index 0 yields
     * "e0{v{1}ts{...}cn{...}...dd{1}...siidr{...}}".
     */
    public final String describe(int index) {
        StringBuilder sb = new StringBuilder(1024);

        sb.append("e");
        sb.append(index);
        sb.append("{v{1}");
        sb.append("ts{").append(DateUtil.formatTimestamp(this.timestamp)).append("}");
        sb.append("cn{").append(this.carrierName).append("}");
        sb.append("dn{").append(this.displayName).append("}");
        sb.append("ci{").append(this.countryIso).append("}");
        sb.append("dr{").append(this.dataRoaming).append("}");
        sb.append("mcc{").append(this.mcc).append("}");
        sb.append("mnc{").append(this.mnc).append("}");
        sb.append("ssi{").append(this.simSlotIndex).append("}");
        sb.append("sid{").append(this.subscriptionId).append("}");
        sb.append("dv{").append(this.voiceActive ? 1 : 0).append("}");
        sb.append("dsms{").append(this.smsActive ? 1 : 0).append("}");
        sb.append("dd{").append(this.dataActive ? 1 : 0).append("}");
        sb.append("devid{").append(this.deviceId).append("}");
        sb.append("tac{").append(this.tacCode).append("}");
        sb.append("siid{").append(this.simId).append("}");
        sb.append("siidr{").append(this.simIdReduced).append("}");
        sb.append("}");

        return sb.toString();
    }
}
