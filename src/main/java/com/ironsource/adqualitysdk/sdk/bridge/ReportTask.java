/*
 * Runs after an activity is destroyed: if the owning reporter's enabled flag is set, sends one
 * decoded event through its listener and then clears the flag, so later destroy events send
 * nothing until a revenue report sets it again.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

public final class ReportTask extends Task3 {

    public static int counter = 0;
    public static int counterB = 1;
    /**
     * Provides access to the reporter whose flag and listener run() uses.
     */
    public ActivityLifecycleWatcher watcher;

    /**
     * keyA through keyD are the four 16-bit key words decodePairs mixes into every round.
     */
    public static char keyA = '\u4024';
    public static char keyB = '\u4f99';
    public static char keyC = '\ufc35';
    public static char keyD = '\ubb64';

    public ReportTask(ActivityLifecycleWatcher activityLifecycleWatcher) {
        watcher = activityLifecycleWatcher;
    }

    // Decrypts the input two chars at a time with a 16-round TEA-style cipher.
    public static String decodePairs(String input, int blockCount) {
        char[] src = input != null ? input.toCharArray() : null;

        synchronized (SharedState.lock) {
            char[] output = new char[src.length];
            SharedState.counter = 0;
            char[] block = new char[2];

            while (SharedState.counter < src.length) {
                block[0] = src[SharedState.counter++];
                block[1] = src[SharedState.counter++];

                // 16 × 0x9E37 = 0x9E370, whose low 16 bits are 0xE370 = 58224, so sum starts at
                // the total for all rounds and steps back down by delta each round; only its low
                // 16 bits affect the char results.
                int delta = 0x9E37;
                int sum = 58224;

                for (int round = 0; round < 16; round++) {
                    block[1] = (char) (block[1]
                            - (((block[0] << 4) + keyC) ^ (block[0] + sum) ^ ((block[0] >>> 5) + keyD)));
                    block[0] = (char) (block[0]
                            - (((block[1] << 4) + keyA) ^ (block[1] + sum) ^ ((block[1] >>> 5) + keyB)));
                    sum -= delta;
                }

                // counter has already moved two past this pair, hence the -2 and -1.
                output[SharedState.counter - 2] = block[0];
                output[SharedState.counter - 1] = block[1];
            }

            return new String(output, 0, blockCount);
        }
    }

    @Override public final void run() {
        // When the flag is clear the task does nothing, so repeated activity destructions without
        // a new revenue report send no further events.
        if (MediationRevenueReporter.isEnabled(watcher.owner)) {
            counterB = (counter + 103) % 128;
            MediationRevenueReporter.getReporter(watcher.owner).sendEvent(decodePairs("", 24 - TextUtils.indexOf("", "", 0)).intern());
            MediationRevenueReporter.setEnabled(watcher.owner, false);
            counter = (counterB + 47) % 128;
        }
    }
}
