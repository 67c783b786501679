package com.ironsource.adqualitysdk.sdk.bridge;

// A report the sender fetches by type and parameters; the identified form carries its own report id.
public abstract class ReportRequest {
    private final String type;
    private final String params;
    private boolean valid = true;

    protected ReportRequest(String type, String params) {
        this.type = type;
        this.params = params;
    }

    public final String getType() {
        return type;
    }

    public final String getParams() {
        return params;
    }

    public String getCacheKey() {
        return type + params;
    }

    public abstract String getReportId();

    public final void invalidate() {
        valid = false;
    }

    public final boolean isValid() {
        return valid;
    }

    public static final class Simple extends ReportRequest {
        public Simple(String type, String params) {
            super(type, params);
        }

        @Override
        public String getReportId() {
            return getParams();
        }
    }

    public static final class Identified extends ReportRequest {
        private final String uuid;

        public Identified(String type, String params, String uuid) {
            super(type, params);
            this.uuid = uuid;
        }

        @Override
        public String getCacheKey() {
            return super.getCacheKey() + uuid;
        }

        @Override
        public String getReportId() {
            return uuid;
        }
    }
}
