// Stand-in for the Smaato SDK (not served): called members only; records the privacy settings, shows no ads.
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

public final class Config {
    public static ConfigBuilder builder() { return new ConfigBuilder(); }

    public static final class ConfigBuilder {
        public ConfigBuilder setHttpsOnly(boolean httpsOnly) { return this; }
        public ConfigBuilder setLogLevel(LogLevel level) { return this; }
        public Config build() { return new Config(); }
    }
}
