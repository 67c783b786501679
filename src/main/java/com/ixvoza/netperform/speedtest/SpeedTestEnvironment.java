package com.ixvoza.netperform.speedtest;

/**
 * Device environment information related to test network connection.
 */

public class SpeedTestEnvironment {

    ////////////////////////////
    // Private - Member Fields

    String cid;
    /**
     * Fields are package-private and set from within this package. Until then the strings stay
     * null and wifi stays false.
     */
    boolean wifi;
    String lac;
    String mcc;
    String mnc;
    String rat;
    /**
     * Integer.MIN_VALUE marks "no signal reading". getSignalStrength and toString both treat it as
     * absent, so a real reading can never be this value.
     */
    int signalStrength = Integer.MIN_VALUE;

    ////////////////////////////
    // Public Methods - Getters

    /**
     * Returns the cell ID (CID) of the network's connected cell.
     *
     * @return The CID of network's connected cell or null.
     */
    public String getCID() {
        return cid;
    }

    /**
     * Returns the location area code (LAC) of the network's connected cell.
     *
     * @return The LAC of network's connected cell or null.
     */
    public String getLAC() {
        return lac;
    }

    /**
     * Returns the mobile country code (MCC) of the network's connected cell.
     *
     * @return The MCC of the network's connected cell or null.
     */
    public String getMCC() {
        return mcc;
    }

    /**
     * Returns the mobile network code (MNC) of the network's connected cell.
     *
     * @return The MNC of network's connected cell or null.
     */
    public String getMNC() {
        return mnc;
    }

    /**
     * Returns the radio access technology (RAT: 3G, LTE, 5G..).
     * @return the RAT.
     */
    public String getRAT() {
        return this.rat;
    }

    /**
     * Returns the signal strength [dBm] measured on the connected cell.
     *
     * @return The signal strength [dBm] or null.
     */
    public Integer getSignalStrength() {
        // Only the sentinel becomes null. Any other value is returned boxed, including 0 or
        // positive numbers.
        return signalStrength > Integer.MIN_VALUE ? signalStrength : null;
    }

    /**
     * Returns <code>true</code> if the device was connected to a WiFi network during the test, <code>false</code> on mobile networks.
     *
     * @return <code>true</code> if the device was connected to a WiFi network, <code>false</code> on mobile networks.
     */
    public boolean isWifi() {
        return wifi;
    }

    ////////////////////////////
    // Public Methods

    @Override
    public String toString() {

        StringBuilder result = new StringBuilder();

        String newLine = "\n";

        result.append("wifi: ").append(wifi);
        result.append(newLine);

        // A null text field prints as "N/A", so every field always gets its own labelled line. The
        // signal line comes last and has no trailing newline.
        result.append("CID: ").append(cid == null ? "N/A" : cid);
        result.append(newLine);
        result.append("LAC: ").append(lac == null ? "N/A" : lac);
        result.append(newLine);
        result.append("MCC: ").append(mcc == null ? "N/A" : mcc);
        result.append(newLine);
        result.append("MNC: ").append(mnc == null ? "N/A" : mnc);
        result.append(newLine);
        result.append("RAT: ").append(rat == null ? "N/A" : rat);
        result.append(newLine);

        result.append("Signal strength [dBm]: ");
        if (signalStrength > Integer.MIN_VALUE) {
            result.append(signalStrength);
        } else {
            result.append("N/A");
        }

        return result.toString();
    }
}
