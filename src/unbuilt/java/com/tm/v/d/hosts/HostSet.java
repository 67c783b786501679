/*
 * Picks, for the device's current bucket, one host entry for each of four roles plus a default,
 * all drawn from the same parsed configuration list. The constructor parses the list once and
 * copies its entries into five maps that share the same HostEntry objects. The first getter call
 * runs resolve, which selects the default from the full map and then each role from its own map,
 * with the default as fallback. It finally fills in urls, so any role equal to the default ends up
 * with the default's url.
 */
package com.tm.v.d.hosts;

import com.tm.config.CoreMediator;
import com.tm.device.NetworkUtil;
import com.tm.settings.SpeedTestConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HostSet {
    private final SpeedTestConfig type;

    public Map<Integer, HostEntry> allHosts;
    private HostEntry defaultEntry;

    public Map<Integer, HostEntry> primaryHosts;
    private HostEntry primaryEntry;

    public Map<Integer, HostEntry> secondaryHosts;
    private HostEntry secondaryEntry;

    public Map<Integer, HostEntry> tertiaryHosts;
    private HostEntry tertiaryEntry;

    public Map<Integer, HostEntry> fallbackHosts;
    private HostEntry fallbackEntry;

    public boolean resolved;

    public HostSet(SpeedTestConfig type) {
        allHosts = new LinkedHashMap<>();
        defaultEntry = new HostEntry();

        primaryHosts = new LinkedHashMap<>();
        primaryEntry = new HostEntry();

        secondaryHosts = new LinkedHashMap<>();
        secondaryEntry = new HostEntry();

        tertiaryHosts = new LinkedHashMap<>();
        tertiaryEntry = new HostEntry();

        fallbackHosts = new LinkedHashMap<>();
        fallbackEntry = new HostEntry();

        this.type = type;
        allHosts = HostParser.parseEntries(this.type.getUrls());

        primaryHosts.putAll(allHosts);
        secondaryHosts.putAll(allHosts);
        tertiaryHosts.putAll(allHosts);
        fallbackHosts.putAll(allHosts);

        this.resolved = false;
    }

    /**
     * Walks the map in insertion order and returns the first entry whose range holds the target.
     * Failing that, it returns the first 0..0 entry seen during the walk, else the fallback. For
     * example, with keys 0 and 200300 and target 262, the second entry wins; with target 500 the 0
     * entry is returned. Errors are reported and give the fallback.
     */
    private static HostEntry selectEntry(int targetNumber, Map<Integer, HostEntry> hosts, HostEntry fallbackHost) {
        try {
            if (hosts != null && !hosts.isEmpty()) {
                HostEntry rs = null;

                for (Map.Entry<Integer, HostEntry> hostEntry : hosts.entrySet()) {
                    HostEntry he = hostEntry.getValue();
                    // a 0..0 range is the catch-all entry, used only if no range matches
                    boolean isDefault = he.major == 0 && he.minor == 0;
                    if (isDefault && rs == null) {
                        rs = he;
                    }

                    boolean inBounds = targetNumber >= he.major && he.minor >= targetNumber;
                    if (inBounds) {
                        rs = he;
                        break;
                    }
                }

                if (rs != null) {
                    return rs;
                } else {
                    return fallbackHost;
                }
            } else {
                return fallbackHost;
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return fallbackHost;
        }
    }

    /**
     * An entry that already has a url only gets its server placeholder filled. One without takes
     * defaultUrl, which is empty for every role except tertiary.
     */
    private static void assignUrl(HostEntry hostEntry, String defaultUrl) {
        if (hostEntry.hasUrl()) {
            hostEntry.resolveServerIndex();
        } else {
            hostEntry.setUrl(defaultUrl);
        }

    }

    public final void resolve() {
        try {
            int currentBucket = currentBucket();
            List<HostEntry> refs = new ArrayList<>();
            // A fresh blank entry is the fallback here, so when nothing matches, the default's url
            // is null until assignUrl sets it to empty.
            defaultEntry = selectEntry(currentBucket, allHosts, new HostEntry());
            primaryEntry = selectEntry(currentBucket, primaryHosts, defaultEntry);
            // Roles that equal the default are only collected here; they get the default's url
            // after it is resolved below.
            if (primaryEntry.equals(defaultEntry)) {
                refs.add(primaryEntry);
            } else {
                assignUrl(primaryEntry, "");
            }

            secondaryEntry = selectEntry(currentBucket, secondaryHosts, defaultEntry);
            if (secondaryEntry.equals(defaultEntry)) {
                refs.add(secondaryEntry);
            } else {
                assignUrl(secondaryEntry, "");
            }

            tertiaryEntry = selectEntry(currentBucket, tertiaryHosts, defaultEntry);
            if (tertiaryEntry.equals(defaultEntry)) {
                refs.add(tertiaryEntry);
            } else {
                assignUrl(tertiaryEntry, type != null ? type.getPingHttpUrl() : "");
            }

            fallbackEntry = selectEntry(currentBucket, fallbackHosts, defaultEntry);
            if (fallbackEntry.equals(defaultEntry)) {
                refs.add(fallbackEntry);
            } else {
                assignUrl(fallbackEntry, "");
            }

            // The default is resolved after all role lookups, so its placeholder is filled before
            // its url is copied to the collected roles.
            assignUrl(defaultEntry, "");
            if (!refs.isEmpty()) {
                for (HostEntry ref : refs) {
                    ref.setUrl(defaultEntry.url);
                }
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }

        // This is set even after a failure, so the getters run resolve at most once.
        this.resolved = true;
    }

    public final HostEntry getDefaultEntry() {
        if (!this.resolved) {
            resolve();
        }

        return defaultEntry;
    }

    public final HostEntry getPrimaryEntry() {
        if (!this.resolved) {
            resolve();
        }

        return primaryEntry;
    }

    public final HostEntry getSecondaryEntry() {
        if (!this.resolved) {
            resolve();
        }

        return secondaryEntry;
    }

    public final HostEntry getTertiaryEntry() {
        if (!this.resolved) {
            resolve();
        }

        return tertiaryEntry;
    }

    public final HostEntry getFallbackEntry() {
        if (!this.resolved) {
            resolve();
        }

        return fallbackEntry;
    }

    /**
     * Uses the mcc of the network cell, falling back to the SIM cell's when that is zero or less.
     * A negative result or any error gives 0, which a 0..0 entry matches.
     */
    private static int currentBucket() {
        try {
            int rs = NetworkUtil.getNetworkCell().mcc;
            if (rs <= 0) {
                rs = NetworkUtil.getSimCell().mcc;
            }

            return rs >= 0 ? rs : 0;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return 0;
        }
    }
}
