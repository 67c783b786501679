/*
 * Turns lines of the form key;host;serverCount;label into HostEntry objects keyed by their key,
 * keeping input order and dropping lines whose key is missing or not a number.
 */
package com.tm.v.d.hosts;

import com.tm.config.CoreMediator;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HostParser {
    private static HostEntry parseEntry(String line) {
        // The -1 limit keeps empty trailing fields, so 'k;h;1;' still has four parts and an empty
        // label.
        String[] splitLine = line.split(";", -1);
        if (splitLine.length > 3) {
            try {
                int key = parseIntOrDefault(splitLine[0]);
                String host = splitLine[1];
                int serverCount = parseIntOrDefault(splitLine[2]);
                String label = splitLine[3];
                return new HostEntry(key, host, serverCount, label);
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }
        // Lines with fewer than four fields, or that fail to build, yield a key -1 entry, which
        // the caller discards.
        return new HostEntry();
    }

    public static LinkedHashMap<Integer, HostEntry> parseEntries(String[] hostEntries) {
        // With an empty reference map, a 'copy' host is kept as that literal text.
        return parseEntriesWithCopy(hostEntries, new LinkedHashMap());
    }

    public static LinkedHashMap<Integer, HostEntry> parseEntriesWithCopy(String[] hostEntries, Map<Integer, HostEntry> copyRefMap) {
        LinkedHashMap<Integer, HostEntry> entries = new LinkedHashMap<>();
        if (hostEntries != null && hostEntries.length > 0) {
            String[] lines = hostEntries;
            int count = hostEntries.length;

            for(int i = 0; i < count; ++i) {
                String line = lines[i];
                HostEntry entry = parseEntry(line);
                if (entry.key >= 0) {
                    // A url of exactly 'copy' takes the url of the reference entry with the same
                    // key. A repeated key replaces the earlier entry but keeps its first position
                    // in the map.
                    if (entry.url.equals("copy") && copyRefMap.containsKey(entry.key)) {
                        entry.setUrl(copyRefMap.get(entry.key).url);
                    }

                    entries.put(entry.key, entry);
                }
            }
        }

        return entries;
    }

    private static int parseIntOrDefault(String value) {
        if (value != null && value.length() > 0) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -1;
        }
    }
}
