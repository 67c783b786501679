package com.tm.device.monitor;

import android.net.TrafficStats;

import com.tm.config.CoreMediator;
import com.tm.db.ByteCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public abstract class TrafficReader {

    /**
     * Reads and returns String content of the specified file <code>aFile</code>.
     *
     * @param aFile File to read
     * @return The text String of the specified file <code>aFile</code>
     */
    private static String readFileText(final File aFile) {
        // Returns "" for a null, missing or unreadable file. Lines are joined with the platform
        // separator, with none at the end. A read error returns whatever was read so far.
        StringBuilder contents = new StringBuilder();

        if (aFile == null) return "";
        if (aFile.exists() && aFile.canRead()) {
            BufferedReader reader = null;
            FileReader fr = null;
            try {
                fr = new FileReader(aFile);
                reader = new BufferedReader(fr);
                String line;
                boolean first = true;
                while ((line = reader.readLine()) != null) {
                    if (!first) contents.append(System.getProperty("line.separator"));
                    else first = false;
                    contents.append(line);
                }
            } catch (Exception ex) {
                CoreMediator.reportException(ex);
            } finally {
                // Both are closed, since the reader wraps fr.
                ByteCodec.closeQuietly(fr);
                ByteCodec.closeQuietly(reader);
            }
        }

        return contents.toString();
    }

    /***
     * Appends the network traffic statistics in bytes to the given
     * <code>aRequest</code> String builder.
     *
     * @param aRequest Pointer to the string builder to which the network traffic counters should
     *                 be appended.
     */
    public static void appendTrafficStats(StringBuilder aRequest) {
        // Output looks like
        // tcproc{sdkt{totalRx#totalTx}sdkm{mobileRx#mobileTx}lnp0{..}lnp1{..}ln2{..}...}.
        BufferedReader reader = null;
        String line = null;
        try {
            aRequest.append("tcproc{");
            // use android TrafficStats
            aRequest.append("sdkt{");
            aRequest.append(TrafficStats.getTotalRxBytes());
            aRequest.append("#");
            aRequest.append(TrafficStats.getTotalTxBytes());
            aRequest.append("}");
            // use android TrafficStats
            aRequest.append("sdkm{");
            aRequest.append(TrafficStats.getMobileRxBytes());
            aRequest.append("#");
            aRequest.append(TrafficStats.getMobileTxBytes());
            aRequest.append("}");

            reader = new BufferedReader(new FileReader("/proc/net/dev"));
            int l = 0;
            while ((line = reader.readLine()) != null) {
                // The first two lines of /proc/net/dev are column headers and are passed through
                // verbatim as lnp0 and lnp1.
                if (l < 2) {
                    aRequest.append("lnp");
                    aRequest.append(l);
                    aRequest.append("{");
                    aRequest.append(line);
                    aRequest.append("}");
                    l++;
                    continue;
                }
                int pos = line.indexOf(":");
                if (pos > 0) {
                    String title = line.substring(0, pos).trim();
                    // Example: "  eth0: 1234 5 0" becomes ln2{1234#5#0#eth0}. The counters are
                    // joined by '#' and the interface name goes last.
                    String values = line.substring(pos + 1).trim().replaceAll("\\s+", "#");
                    aRequest.append("ln");
                    aRequest.append(l);
                    aRequest.append("{");
                    aRequest.append(values);
                    aRequest.append("#");
                    aRequest.append(title);
                    aRequest.append("}");
                } else {
                    // Lines with no colon after the first character are kept verbatim under lne.
                    aRequest.append("lne");
                    aRequest.append(l);
                    aRequest.append("{");
                    aRequest.append(line);
                    aRequest.append("}");
                }
                l++;
            }
        } catch (Exception ex) {
            // line holds the last line read from the file. It is null if the failure happened
            // before reading. Output appended before the error stays in place.
            CoreMediator.reportException(ex);

            // the line that was being processed when the error occurred
            if (line != null) {
                aRequest.append("exl{");
                aRequest.append(line);
                aRequest.append("}");
            }

            aRequest.append("exm{");
            aRequest.append(ex.toString());
            aRequest.append("}");
        } finally {
            ByteCodec.closeQuietly(reader);
        }
        // Always appended, so the tcproc block is closed even after an error.
        aRequest.append("}");
    }

    /***
     * Reads the given file <code>aFile</code> and parses the long counter value
     * from the read string.
     *
     * @param aFile The handle to the file which contains a long number as string
     * @return The parsed long counter value
     */
    public static long readLongFile(final File aFile) {
        // Returns 0 when the file is missing or empty, the content is not a bare number, or aFile
        // is null (the resulting exception is caught).
        long counter = 0;

        try {
            if (aFile.exists()) {
                // read counter file content
                String counterStr = readFileText(aFile);
                if (counterStr != null && counterStr.length() > 0) {
                    // Surrounding whitespace or a second line makes parsing fail, and the result
                    // is then 0.
                    counter = Long.parseLong(counterStr);
                }
            }
        } catch (Exception ex) {
            CoreMediator.reportException(ex);
        }

        return counter;
    }
}
