/*
 * Mutable per-request settings and delivery state kept in public fields, with a package-private
 * listener, a RequestType enum with numeric codes, and chainable presets that switch the request
 * to incidents or speed-test codes.
 */
package com.tm.message;

public final class RequestConfig {
    public boolean enabled = true;
    public String tag = "";
    public String description = "";
    /**
     * Defaults to 101; incidents() and speedTest() both change it to 102.
     */
    public int requestCode = 101;
    public int subCode = 0;
    public RequestType type = RequestType.DAILY;

    public boolean retry = false;
    public boolean active = true;
    public int retryCount = 0;
    public String sessionId = null;
    public boolean sent = false;
    public int attempts = 0;
    public long timestamp = 0;
    public int errorCount = 0;
    /**
     * Package-private, and null when the no-argument constructor is used.
     */
    MessageListener listener;

    public RequestConfig(MessageListener listener) {
        super();
        this.listener = listener;
    }

    public RequestConfig() {
        this(null);
    }

    public enum RequestType {
        UNKNOWN(-1), DAILY(1), SPEEDTEST(2), AUTOSPEEDTEST(3), INCIDENTS(4), DEBUG(5), APP_UPDATE(6), OPT_IN(7), OPT_OUT(8),

        HEART_BEAT_ON(9), HEART_BEAT_ACTIVE(10), HEART_BEAT_OFF(11), ANONYMISATION_ON(12), ANONYMISATION_OFF(13), TAG_SERVICE_REQUEST(14),

        ANONYMISATION_UPDATE(15);

        public int code = -1;

        RequestType(final int code) {
            this.code = code;
        }

        /**
         * Maps codes 1 to 15 back to their constants; anything else, including UNKNOWN's own -1,
         * gives UNKNOWN. For example fromCode(4) is INCIDENTS and fromCode(0) is UNKNOWN.
         */
        public static RequestType fromCode(final int code) {
            switch (code) {
                case 1:
                    return DAILY;
                case 2:
                    return SPEEDTEST;
                case 3:
                    return AUTOSPEEDTEST;
                case 4:
                    return INCIDENTS;
                case 5:
                    return DEBUG;
                case 6:
                    return APP_UPDATE;
                case 7:
                    return OPT_IN;
                case 8:
                    return OPT_OUT;
                case 9:
                    return HEART_BEAT_ON;
                case 10:
                    return HEART_BEAT_ACTIVE;
                case 11:
                    return HEART_BEAT_OFF;
                case 12:
                    return ANONYMISATION_ON;
                case 13:
                    return ANONYMISATION_OFF;
                case 14:
                    return TAG_SERVICE_REQUEST;
                case 15:
                    return ANONYMISATION_UPDATE;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Returns this so the preset can be chained right after construction.
     */
    public final RequestConfig incidents() {
        requestCode = 102;
        subCode = 26200;
        type = RequestType.INCIDENTS;
        return this;
    }

    /**
     * Unlike incidents(), this leaves subCode as it was, so a config first set up by incidents()
     * keeps 26200.
     */
    public final RequestConfig speedTest() {
        requestCode = 102;
        type = RequestType.SPEEDTEST;
        return this;
    }
}
