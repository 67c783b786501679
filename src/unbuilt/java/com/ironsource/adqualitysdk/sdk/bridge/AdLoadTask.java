/*
 * Last step of the chain started by AdCallback2. It walks the loader's
 * configFetch.requestTask.callback references back to that callback, builds a report JSON from its
 * settings and the event source, and hands it to the EcpmEstimate under a decoded key. It flushes
 * the estimate when the callback asks for it. fullReport is passed through to ReportJsonBuilder
 * unchanged.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.ViewConfiguration;

public final class AdLoadTask extends Task3 {
    public static int stateA;
    public static int stateB = 1;
    /**
     * Round keys for this class's decryptString. They need at least 18 entries whenever data is
     * non-empty.
     */
    public static int[] decodeKeys = {};
    public ConfigFetchCallback loader;
    public boolean fullReport;

    public AdLoadTask(ConfigFetchCallback loader, boolean fullReport) {
        this.loader = loader;
        this.fullReport = fullReport;
    }

    // Decodes an obfuscated string constant with a 16-round block cipher.
    public static String decryptString(int[] data, int length) {
        synchronized (CryptoUtil.lock) {
            char[] block = new char[4];
            char[] result = new char[data.length << 1];
            int[] keys = (int[]) decodeKeys.clone();
            CryptoUtil.stateA = 0;

            while (CryptoUtil.stateA < data.length) {
                int position = CryptoUtil.stateA;
                block[0] = (char) (data[position] >> 16);
                block[1] = (char) data[position];
                block[2] = (char) (data[position + 1] >> 16);
                block[3] = (char) data[position + 1];
                CryptoUtil.stateB = (block[0] << 16) + block[1];
                CryptoUtil.stateC = (block[2] << 16) + block[3];
                CryptoUtil.reverseInts(keys);

                for (int round = 0; round < 16; round++) {
                    CryptoUtil.stateB ^= keys[round];
                    CryptoUtil.stateC = CryptoUtil.tTransform(CryptoUtil.stateB) ^ CryptoUtil.stateC;
                    int swap = CryptoUtil.stateB;
                    CryptoUtil.stateB = CryptoUtil.stateC;
                    CryptoUtil.stateC = swap;
                }

                int swap = CryptoUtil.stateB;
                CryptoUtil.stateB = CryptoUtil.stateC;
                CryptoUtil.stateC = swap ^ keys[16];
                CryptoUtil.stateB ^= keys[17];
                block[0] = (char) (CryptoUtil.stateB >>> 16);
                block[1] = (char) CryptoUtil.stateB;
                block[2] = (char) (CryptoUtil.stateC >>> 16);
                block[3] = (char) CryptoUtil.stateC;
                CryptoUtil.reverseInts(keys);
                position = CryptoUtil.stateA;
                result[position << 1] = block[0];
                result[(position << 1) + 1] = block[1];
                result[(position << 1) + 2] = block[2];
                result[(position << 1) + 3] = block[3];
                CryptoUtil.stateA = position + 2;
            }

            return new String(result, 0, length);
        }
    }

    @Override
    public final void run() {
        // These assignments only move the static counters and do not affect the report.
        stateA = (AdLoadTask.stateB + 103) % 128;
        EcpmEstimate estimate = SdkConfig.getEcpmEstimate(this.loader.configFetch.requestTask.callback.sdkConfig);
        String reportKey = decryptString(new int[]{}, (ViewConfiguration.getFadingEdgeLength() >> 16) + 7).intern();
        AdCallback2 adCallback = this.loader.configFetch.requestTask.callback;
        String adName;
        // useAdName false reports a null name; true with a non-null adName uses it; true with a
        // null adName falls back to a decoded default.
        if (adCallback.useAdName) {
            int counter = AdLoadTask.stateB;
            stateA = (counter + 31) % 128;
            adName = adCallback.adName;
            if (adName != null) {
                counter += 101;
                stateA = counter % 128;
            } else {
                adName = decryptString(new int[]{}, (ViewConfiguration.getLongPressTimeout() >> 16) + 4).intern();
            }
        } else {
            adName = null;
        }

        EventSource eventSource = SdkConfig.getEventSource(this.loader.configFetch.requestTask.callback.sdkConfig);
        new EventContextWrapper(SdkConfig.getEventContext(this.loader.configFetch.requestTask.callback.sdkConfig));
        SdkConfig.getEventContext(this.loader.configFetch.requestTask.callback.sdkConfig);
        // The report JSON combines the chosen name, the event source, fullReport and the device
        // settings of the same SdkConfig.
        estimate.report(reportKey, ReportJsonBuilder.buildReportJson(adName, eventSource, this.fullReport, SdkConfig.getDeviceSettings(this.loader.configFetch.requestTask.callback.sdkConfig)));
        // Flushing happens only after the report has been handed to the estimate.
        if (this.loader.configFetch.requestTask.callback.flushAfter) {
            SdkConfig.getEcpmEstimate(this.loader.configFetch.requestTask.callback.sdkConfig).flush();
        }

    }
}
