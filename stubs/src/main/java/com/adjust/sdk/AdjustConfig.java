// Stand-in for the Adjust SDK's AdjustConfig (com.adjust.sdk:adjust-android, not served by the registry): the app
// token, environment, process name and log level handed to Adjust.initSdk.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final Context context;
    private final String appToken;
    private final String environment;
    private String processName;
    private LogLevel logLevel;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
