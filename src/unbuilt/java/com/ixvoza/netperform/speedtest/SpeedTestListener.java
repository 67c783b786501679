package com.ixvoza.netperform.speedtest;

import android.webkit.WebView;

import com.ixvoza.netperform.speedtest.result.TaskResult;

/**
 * Used for the Speed Test callbacks.
 */

public interface SpeedTestListener {

    /** Possible reasons to skip a Speed Test.*/
    enum SkipReason {
        /**
         * These constants carry no explicit code, unlike CancelReason. Only their names and
         * declaration order identify them, so reordering changes ordinal().
         */
        SERVER_NOT_AVAILABLE,
        IN_ROAMING,
        DATA_COLLECTION_INACTIVE,
        MISSING_PERMISSIONS,
        DEACTIVATED_REMOTELY,
        NETWORK_NOT_CONNECTED
    }

    /** Possible reasons to cancel a Speed Test while running.*/
    enum CancelReason {
        /**
         * Codes 0 to 2 are the integer form used by toInteger and fromInteger. Renumbering breaks
         * the round trip for codes already passed or stored.
         */
        CANCELED_BY_USER(0),
        CANCELED_RADIO_OFF(1),
        CANCELED_ERROR(2);
        private final int code;
        /**Initializes the member variable code to the value provided as a parameter.*/
        CancelReason(final int code) {
            this.code = code;
        }
        /**Converts the Integer representation of CancelReason to its enum representation. Default: CancelReason.CANCELED_ERROR.*/
        public static CancelReason fromInteger(final int code) {
            // Any code other than 0 or 1 maps to CANCELED_ERROR, including negatives and unknown
            // values, so fromInteger never returns null.
            switch (code) {
            case 0:					return CANCELED_BY_USER;
            case 1:					return CANCELED_RADIO_OFF;
            default:				return CANCELED_ERROR;
            }
        }
        /**
         * Converts CancelReason to its Integer representation.
         *
         * @return code of CancelReason as integer value
         */
        public final int toInteger() {
            return code;
        }
    }

    /**
     * Returns the WebView used for rendering the speedtest.
     *
     * @return the WebView
     */
    WebView getWebView();

    /**
     * Called when the Speed Test could not be started.
     *
     * @param reason Skip reason
     */
    void onSpeedTestDidNotStart(SkipReason reason);

    /**
     * Called when the Speed Test was canceled.
     *
     * @param testID Identifier of the Speed Test
     * @param reason Cancel reason
     */
    void onSpeedtestDidCancel(String testID, CancelReason reason);

    /**
     * Called when all Speed Test tasks have finished.
     */
    void onSpeedtestDidFinish(String testID);

    /**
     * Called when the initialization of all Speed Test tasks is finished.
     */
    void onSpeedtestServerRequestDidFinish();

    /**
     * Called when the initialization of all Speed Test tasks is started.
     */
    void onSpeedtestServerRequestDidStart();

    /**
     * Called when a Speed Test task is still running.
     *
     * @param type Type of the active Speed Test task
     * @param progress Task progress (in percent)
     * @param value Slice of the total value of the associated metric
     */
    void onSpeedtestTask(SpeedTest.TaskType type, double progress, double value);

    /**
     * Called when one of the Speed Test tasks finished.
     *
     * @param type Type of the finished Speed Test task
     * @param result Result of the finished Speed Test task
     */
    void onSpeedtestTaskDidFinish(SpeedTest.TaskType type, TaskResult result);

    /**
     * Called when one of the Speed Test tasks started.
     *
     * @param type Type of the started Speed Test task
     */
    void onSpeedtestTaskDidStart(SpeedTest.TaskType type);

}
