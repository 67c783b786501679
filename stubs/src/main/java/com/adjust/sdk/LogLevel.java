// Stand-in for the Adjust SDK's LogLevel (com.adjust.sdk:adjust-android, not served by the registry).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
