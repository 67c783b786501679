// Stand-in for the Smaato SDK (not served): called members only; records the privacy settings, shows no ads.
package com.smaato.sdk.core.log;

public enum LogLevel { DEBUG, INFO, WARNING, ERROR }
