/*
 * Decides what SSID text may be reported, reading the filter list and mask from CoreConfig on
 * every call, so configuration changes take effect on the next lookup.
 */
package com.tm.wifi;

import com.tm.config.CoreConfig;
import com.tm.config.CoreMediator;

public final class SsidUtils {
    public SsidUtils() {
    }

    /**
     * Returns the SSID only if it is on the configured filter list, replaced by the configured mask if one is set;
     * otherwise an empty string.
     */
    public static String resolveSsid(String ssid) {
        // Null or empty input, a null or empty filter list, and an unmatched SSID all yield an
        // empty string. Example: "Home" with filter list {Home} and mask X yields X, and with no
        // mask it yields Home.
        if (ssid != null && ssid.length() > 0) {
            ssid = stripQuotes(ssid);
            String filteredSsid = "";
            CoreConfig coreConfig = CoreMediator.getConfig();
            String[] array = coreConfig.getWifiSsidFilter();
            if (array != null && array.length > 0) {
                String[] filters = array;
                int count = array.length;

                for(int index = 0; index < count; ++index) {
                    String s = filters[index];
                    if (s.equals(ssid)) {
                        filteredSsid = ssid;
                        break;
                    }
                }
            }

            String mask = coreConfig.getWifiSsidMask();
            if (mask != null && mask.length() > 0 && filteredSsid.length() > 0) {
                filteredSsid = mask;
            }

            return filteredSsid;
        } else {
            return "";
        }
    }

    /**
     * Removes at most one leading and one trailing quote, so "Home" becomes Home. A lone quote
     * becomes an empty string.
     */
    private static String stripQuotes(String ssid) {
        if (ssid.startsWith("\"")) {
            ssid = ssid.substring(1, ssid.length());
        }

        if (ssid.endsWith("\"")) {
            ssid = ssid.substring(0, ssid.length() - 1);
        }

        return ssid;
    }
}
