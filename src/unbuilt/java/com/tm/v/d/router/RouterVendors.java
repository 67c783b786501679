/*
 * Maps MAC address prefixes to one of two router vendor types, kept in a lazily created single
 * instance and mirrored into two '#'-separated preference strings. On construction the table is
 * either seeded from built-in prefixes and written to preferences, or loaded back from them.
 * Lookups and additions normalize a MAC the same way, and each addition rewrites both stored
 * lists.
 */
package com.tm.v.d.router;

import com.tm.prefs.AppPrefs;

import java.util.HashMap;
import java.util.Map;

public final class RouterVendors {

    public enum VendorType {
        FRITZBOX,
        EASYBOX,
        UNKNOWN,
        NOT_SUPPORTED
    }

    private HashMap<String, VendorType> knownMacs = new HashMap<>();
    private static RouterVendors instance;

    public static RouterVendors getInstance() {
        if (instance == null) {
            instance = new RouterVendors();
        }
        return instance;
    }

    private RouterVendors() {
        if (knownMacs == null || knownMacs.isEmpty()) {
            if (knownMacs == null) {
                knownMacs = new HashMap<>();
            }
            // Only the first stored list is checked. When it is empty the built-in table is used
            // and persisted; otherwise both lists are read back.
            if (AppPrefs.getOuiEasybox().length() == 0) {
                knownMacs.put("002308", VendorType.EASYBOX);
                knownMacs.put("8A252C", VendorType.EASYBOX);
                knownMacs.put("944A0C", VendorType.EASYBOX);
                knownMacs.put("507E5D", VendorType.EASYBOX);
                knownMacs.put("00264D", VendorType.EASYBOX);

                knownMacs.put("00040E", VendorType.FRITZBOX);
                knownMacs.put("00150C", VendorType.FRITZBOX);
                knownMacs.put("001A4F", VendorType.FRITZBOX);
                knownMacs.put("001C4A", VendorType.FRITZBOX);
                knownMacs.put("001F3F", VendorType.FRITZBOX);
                knownMacs.put("0024FE", VendorType.FRITZBOX);
                knownMacs.put("0896D7", VendorType.FRITZBOX);
                knownMacs.put("246511", VendorType.FRITZBOX);
                knownMacs.put("3431C4", VendorType.FRITZBOX);
                knownMacs.put("3481C4", VendorType.FRITZBOX);
                knownMacs.put("5C4979", VendorType.FRITZBOX);
                knownMacs.put("9CC7A6", VendorType.FRITZBOX);
                knownMacs.put("BC0543", VendorType.FRITZBOX);
                knownMacs.put("C02506", VendorType.FRITZBOX);
                knownMacs.put("C80E14", VendorType.FRITZBOX);

                persistCache();
            } else {
                addMacs(AppPrefs.getOuiEasybox(), VendorType.EASYBOX);
                addMacs(AppPrefs.getOuiFritzbox(), VendorType.FRITZBOX);
            }
        }
    }

    /**
     * Splits on '#', where String.split drops the trailing empty piece left by persistCache. Empty
     * parts and prefixes already mapped are skipped, so the first vendor to claim a prefix keeps
     * it.
     */
    private void addMacs(String list, VendorType vendor) {
        if (list != null && list.length() > 0) {
            String[] macs = list.split("#");
            if (macs.length > 0) {
                for (String mac : macs) {
                    if (mac.length() > 0 && !knownMacs.containsKey(mac)) {
                        knownMacs.put(mac, vendor);
                    }
                }
            }
        }
    }

    /**
     * Writes at most 100 prefixes per vendor in the form 'A#B#'. Because HashMap order is
     * unspecified, which prefixes survive past 100 is not fixed. Prefixes of the other two types
     * are not written.
     */
    private void persistCache() {
        if (knownMacs != null && !knownMacs.isEmpty()) {
            StringBuilder sb1 = new StringBuilder(256);
            StringBuilder sb2 = new StringBuilder(256);
            int count1 = 0;
            int count2 = 0;
            for (Map.Entry<String, VendorType> entry : knownMacs.entrySet()) {
                if (entry.getValue() == VendorType.EASYBOX && count1 <  100) {
                    sb1.append(entry.getKey()).append("#");
                    count1++;
                } else if (entry.getValue() == VendorType.FRITZBOX && count2 <  100) {
                    sb2.append(entry.getKey()).append("#");
                    count2++;
                }
            }
            AppPrefs.setOuiEasybox(sb1.toString());
            AppPrefs.setOuiFritzbox(sb2.toString());
        }
    }

    public final VendorType getVendor(String mac) {
        if (mac == null) {
            return VendorType.UNKNOWN;
        }
        // Colons are removed but case is kept, so 'aa:bb:cc:dd:ee:ff' becomes 'aabbccddeeff' and
        // passes the length check; other separators fail it.
        String mac1 = mac.trim().replace(":", "");
        if (mac1.length() != 12) {
            return VendorType.UNKNOWN;
        }
        // lookup key: first five hex digits of the MAC, padded with zeros
        String mac2 = mac1.substring(0, 5) + "000000";
        return knownMacs.containsKey(mac2) ? knownMacs.get(mac2) : VendorType.UNKNOWN;
    }

    /**
     * Never overwrites an existing prefix, and persists both lists on every well-formed call, even
     * when nothing was added.
     */
    public final void putVendor(String mac, VendorType type) {
        if (mac == null) {
            return;
        }
        String mac1 = mac.trim().replace(":", "");
        if (mac1.length() != 12) {
            return;
        }
        String mac2 = mac1.substring(0, 5) + "000000";
        if (mac2 != null && knownMacs != null && !knownMacs.containsKey(mac2)) {
            knownMacs.put(mac2, type);
        }
        persistCache();
    }
}
