/*
 * Measures bytes carried over a tethering network interface by reading its sysfs rx_bytes and
 * tx_bytes counters and reporting the growth since a baseline reading. updateTraffic first picks
 * the interface. Below SDK 24 it tries the reflected getTetheredIfaces; otherwise, or if that
 * fails, it guesses from fixed name lists grouped as categories 1, 2 and 3. An unlisted reflected
 * name gets 4, and no interface gets 0. Names found by reflection are persisted as a '#'-joined
 * preference that the constructor loads back. The baseline map and the previous interface name and
 * category persist between calls, and callers read the public interfaceUid, deltaRx and deltaTx
 * afterwards.
 */
package com.tm.trace;

import com.tm.db.DateUtil;
import com.tm.db.ReflectionHelper2;
import com.tm.device.SystemInfo;
import com.tm.device.monitor.TrafficReader;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.WifiProxy;
import com.tm.prefs.AppPrefs;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class TetheringTraffic {
    private final String                tag                 = "RO.TetheringTraffic";

    /**
     * Key 1 holds the rx baseline and key 2 the tx baseline; while empty, the next reading becomes
     * the baseline.
     */
    private HashMap<Integer, Long>      counters;

    private ReflectionHelper2           reflectionHelper;
    private WifiProxy            trafficStats;
    /**
     * Category of the current interface: 1 to 3 from the name lists, 4 for a reflected name found
     * in no list, 0 when none was found.
     */
    public int                          interfaceUid        = 0;
    private int                         lastInterfaceUid    = 0;
    private HashMap<Integer, List<String>> interfaceNamesByUid;
    private HashSet<String>             knownInterfaces;
    public long                         deltaRx             = 0;
    public long                         deltaTx             = 0;
    private String                      lastInterfaceName   = "unknown";

    /**
     * Returns the first reflected name that also exists under /sys/class/net; it returns null on
     * SDK 24 or later, when the method is absent, or when the reflective call throws an access or
     * invocation exception.
     */
    private static String findTetheredInterface(final ReflectionHelper2 reflectionHelper) {
        if (reflectionHelper != null) {
            // use the API method only below SDK 24
            if (PlatformRegistry.getSdkVersion() < 24) {
                final Method tetheredInterfaces = reflectionHelper.findMethod("getTetheredIfaces", new Class[0]);
                if (tetheredInterfaces != null) { // method available
                    try {
                        final String[] interfaces = (String[]) tetheredInterfaces.invoke(reflectionHelper.target);
                        if (interfaces != null) {
                            for (String str : interfaces) {
                                if (interfaceExists(str))
                                    return str;
                            }
                        }
                    } catch (IllegalAccessException exc) {
                    } catch (InvocationTargetException exc) {
                        exc.getCause();
                    }
                }
            }
        }
        return null;
    }

    private static boolean interfaceExists(String interfaceName) {
        // The presence of the sysfs entry is the only test that an interface is up.
        final File tetheringFile = new File("/sys/class/net/" + interfaceName);
        final boolean doesExist = tetheringFile.exists();
        return doesExist;
    }

    /**
     * Clearing counters makes the next matching reading a fresh baseline, so the first delta after
     * a reset is 0.
     */
    private void resetCounters() {
        deltaRx = 0;
        deltaTx = 0;
        if (counters == null)
            counters = new HashMap<Integer, Long>(2);
        counters.clear();
    }

    private boolean shouldUseFallback() {
        // we can fall back to counting WiFi traffic only, if
        // WiFi is enabled and hotspot is not enabled.
        boolean apEnabled = false;
        // When trafficStats is null, apEnabled stays false, so the result then depends on Wi-Fi
        // being enabled alone.
        if (trafficStats != null)
            apEnabled = trafficStats.isWifiApEnabled();
        boolean wifiEnabled = PlatformRegistry.telephony().isWifiEnabled();
        return !apEnabled && wifiEnabled;
    }

    public TetheringTraffic() {
        reflectionHelper = PlatformRegistry.connectivity().getReflection();
        counters = new HashMap<Integer, Long>(2);
        knownInterfaces = new HashSet<String>();
        loadKnownInterfaces();

        trafficStats = PlatformRegistry.telephony();
        interfaceNamesByUid = new HashMap<Integer, List<String>>(3);
        final List<String> list1 = new ArrayList<String>();
        list1.add("wlan0");
        list1.add("wl0.1");
        list1.add("swlan0");
        interfaceNamesByUid.put(1, list1);

        final List<String> list2 = new ArrayList<String>();
        list2.add("rndis0");
        list2.add("usb0");
        interfaceNamesByUid.put(2, list2);

        final List<String> list3 = new ArrayList<String>();
        list3.add("bt-pan");
        list3.add("bnep0");
        interfaceNamesByUid.put(3, list3);
    }

    /**
     * Splits the stored '#'-joined list back into names; the set collapses duplicates, and a null
     * preference leaves the set unchanged.
     */
    private void loadKnownInterfaces() {
        final String props = AppPrefs.getUnknownTetheringInterface();

        if (props != null) {
            String[] interfaces = props.split("#");
            if (knownInterfaces == null) {
                int argumentLength = interfaces.length;
                knownInterfaces = new HashSet<String>(argumentLength);
            }
            for (String name : interfaces) {
                if (!knownInterfaces.contains(name)) {
                    knownInterfaces.add(name);
                }
            }
        }
    }

    /**
     * Inverse of loadKnownInterfaces, but it follows HashSet iteration order, so the joined order
     * is not stable; an empty set gives "".
     */
    public final String joinKnownInterfaces() {
        if (knownInterfaces == null)
            return "";

        StringBuilder builder = new StringBuilder();
        for (String name : knownInterfaces) {
            if (builder.length() == 0) {
                builder.append(name);
            } else {
                builder.append("#").append(name);
            }
        }
        return builder.toString();
    }

    /**
     * Detect the tethering interface and update the rx/tx deltas since its
     * first reading
     */
    public final void updateTraffic() {
        String interfaceName = findTetheredInterface(reflectionHelper);
        if (interfaceName != null) { // Reflection. It was successful.
            // we should have the tethering interface name
            interfaceUid = 4;
            for (Integer entry : interfaceNamesByUid.keySet()) {
                // The first list containing the name, in the map's iteration order, decides the
                // category.
                if (interfaceNamesByUid.get(entry).contains(interfaceName)) {
                    interfaceUid = entry;
                    break;
                }
            }

            // An unlisted name is reported as category 1 when Wi-Fi is on and the hotspot is off.
            if (interfaceUid == 4 && shouldUseFallback()) {
                interfaceUid = 1;
            }
            // add the interface name to our known interfaces list
            if (knownInterfaces == null)
                knownInterfaces = new HashSet<String>(1);
            // Preferences are written only when a new name appears, not on every call.
            if (!knownInterfaces.contains(interfaceName)) {
                knownInterfaces.add(interfaceName);
                AppPrefs.setUnknownTetheringInterface(joinKnownInterfaces());
            }
        } else { // Gamble. Reflection failed.
            // try the interface names known for each tethering type
            interfaceUid = 0;
            for (Integer entry : interfaceNamesByUid.keySet()) {
                String workingInterface = null;
                final List<String> interfaces = interfaceNamesByUid.get(entry);
                if (interfaces == null) {
                    workingInterface = null;
                } else {
                    final List<String> workingInterfaces = new ArrayList<String>();
                    for (String interfaceNameInList : interfaces) {

                        if (interfaceExists(interfaceNameInList)) {
                            workingInterfaces.add(interfaceNameInList);
                        }
                    }
                    // A category is usable only when exactly one of its names exists; none, or two
                    // or more (for example both rndis0 and usb0), leave it unresolved.
                    if (workingInterfaces.size() == 0) {
                        workingInterface = null;
                    } else {
                        if (workingInterfaces.size() == 1) {
                            workingInterface = workingInterfaces.get(0);

                        } else {
                            workingInterface = null;
                        }

                    }
                }
                if (workingInterface != null) { // Gambled something
                    // Category 1 names are accepted only under the fallback condition; otherwise
                    // the loop goes on to the other categories. For example, if only wlan0 exists
                    // with Wi-Fi on and the hotspot off, category 1 with wlan0 is chosen.
                    if (entry == 1) {
                        if (shouldUseFallback()) {
                            interfaceUid = entry;
                            interfaceName = workingInterface;
                            break;
                        }
                    } else {
                        interfaceUid = entry;
                        interfaceName = workingInterface;
                        break;
                    }
                }
            }

        }
        if (interfaceName != null) { // found it
            // Because && binds tighter than ||, counters are read when both the name and the
            // category match the previous call, or when both deltas are 0. Both deltas are 0 on
            // the first call and after a reset. Switching, say, from rndis0 to bt-pan with nonzero
            // deltas resets first, and the next call then takes a new baseline.
            if (interfaceName.equals(lastInterfaceName) && interfaceUid == lastInterfaceUid
                    || deltaRx == 0 && deltaTx == 0) {
                final String rxTetheringPath = "/sys/class/net/" + interfaceName + "/statistics/rx_bytes";
                final String txTetheringPath = "/sys/class/net/" + interfaceName + "/statistics/tx_bytes";
                final long rxTetheringBytes = TrafficReader.readLongFile(new File(rxTetheringPath));
                final long txTetheringBytes = TrafficReader.readLongFile(new File(txTetheringPath));

                if (counters == null) {
                    counters = new HashMap<Integer, Long>(2);
                }
                // Baseline is taken only when the map is empty, so the first reading yields deltas
                // of 0.
                if (counters.isEmpty()) {
                    counters.put(1, rxTetheringBytes);
                    counters.put(2, txTetheringBytes);
                }

                deltaRx = 0;
                deltaTx = 0;

                if (counters != null && counters.containsKey(1)) {
                    // Delta is the current counter minus the baseline; for example, a baseline of
                    // 1000 and a reading of 1500 give 500.
                    deltaRx = rxTetheringBytes - counters.get(1);
                }
                if (counters != null && counters.containsKey(2)) {
                    deltaTx = txTetheringBytes - counters.get(2);
                }

                final String dateString = DateUtil.formatDateTime(SystemInfo.getPrimaryCounter());

                final String[] tsvEntry = new String[6];
                tsvEntry[0] = dateString;
                tsvEntry[1] = interfaceName;
                tsvEntry[2] = Long.toString(rxTetheringBytes);
                tsvEntry[3] = Long.toString(txTetheringBytes);
                tsvEntry[4] = Long.toString(deltaRx);
                tsvEntry[5] = Long.toString(deltaTx);
                final List<String[]> data = new ArrayList<String[]>(1);
                data.add(tsvEntry);
            } else {
                // the interface changed since the last check
                resetCounters();
            }
            lastInterfaceName = interfaceName;
        } else {
            // no tethering interface (anymore)
            interfaceUid = 0;
            // The sentinel "unknown" never equals a real name, so the next detected interface is
            // read only because the reset deltas are 0.
            lastInterfaceName = "unknown";
            resetCounters();
        }
        // Remembered so the next call can detect a category change even when the interface name
        // stays the same.
        lastInterfaceUid = interfaceUid;
    }

}
