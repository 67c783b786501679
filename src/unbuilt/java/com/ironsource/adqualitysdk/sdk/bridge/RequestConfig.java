package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class RequestConfig {
    private FieldProvider interceptor;
    private Config2 listener;
    private RequestSettings settings = new RequestSettings();

    /**
     * A builder class for constructing RequestConfig instances.
     */
    public static final class RequestConfigBuilder {
        private RequestConfig options = new RequestConfig();

        /**
         * Sets the position for the request configuration.
         *
         * @param position the position to set
         * @return this builder for chaining
         */
        public RequestConfigBuilder setLevel(int position) {
            options.settings.position = position;
            return this;
        }

        /**
         * Sets the offset for the request configuration.
         *
         * @param offset the offset to set
         * @return this builder for chaining
         */
        public RequestConfigBuilder setMaxCache(int offset) {
            options.settings.offset = offset;
            return this;
        }

        /**
         * Sets the offset to -1 or to Integer.MAX_VALUE.
         *
         * @param enabled true sets -1, false sets Integer.MAX_VALUE
         * @return this builder for chaining
         */
        public RequestConfigBuilder setCacheEnabled(boolean enabled) {
            options.settings.offset = enabled ? -1 : Integer.MAX_VALUE;
            return this;
        }

        /**
         * Sets the index for the request configuration.
         *
         * @param index the index to set
         * @return this builder for chaining
         */
        public RequestConfigBuilder setWidth(int index) {
            options.settings.index = index;
            return this;
        }

        /**
         * Sets the count for the request configuration.
         *
         * @param count the count to set
         * @return this builder for chaining
         */
        public RequestConfigBuilder setDelay(int count) {
            options.settings.count = count;
            return this;
        }

        /**
         * Sets the count to -1 or to Integer.MAX_VALUE.
         *
         * @param allowed true sets -1, false sets Integer.MAX_VALUE
         * @return this builder for chaining
         */
        public RequestConfigBuilder setSkippable(boolean allowed) {
            options.settings.count = allowed ? -1 : Integer.MAX_VALUE;
            return this;
        }

        /**
         * Sets the timeout to -1 or to Integer.MAX_VALUE.
         *
         * @param hidden true sets -1, false sets Integer.MAX_VALUE
         * @return this builder for chaining
         */
        public RequestConfigBuilder setHidden(boolean hidden) {
            options.settings.timeout = hidden ? -1 : Integer.MAX_VALUE;
            return this;
        }

        /**
         * Sets the priority limit for the request configuration.
         *
         * @param priority the priority to set
         * @return this builder for chaining
         */
        public RequestConfigBuilder setPriority(int priority) {
            options.settings.limit = priority;
            return this;
        }

        /**
         * Sets the priority limit to -1 or to Integer.MAX_VALUE.
         *
         * @param required true sets -1, false sets Integer.MAX_VALUE
         * @return this builder for chaining
         */
        public RequestConfigBuilder setRequired(boolean required) {
            options.settings.limit = required ? -1 : Integer.MAX_VALUE;
            return this;
        }

        /**
         * Sets the threshold for the request configuration.
         *
         * @param limit the threshold to set
         * @return this builder for chaining
         */
        public RequestConfigBuilder setLimit(int limit) {
            options.settings.threshold = limit;
            return this;
        }

        /**
         * Sets the threshold to -1 or to Integer.MAX_VALUE.
         *
         * @param enabled true sets -1, false sets Integer.MAX_VALUE
         * @return this builder for chaining
         */
        public RequestConfigBuilder setLimitEnabled(boolean enabled) {
            options.settings.threshold = enabled ? -1 : Integer.MAX_VALUE;
            return this;
        }

        /**
         * Sets whether the request configuration is enabled.
         *
         * @param enabled true to enable, false to disable
         * @return this builder for chaining
         */
        public RequestConfigBuilder setEnabled(boolean enabled) {
            options.settings.enabled = enabled;
            return this;
        }

        /**
         * Sets the timeout for the request configuration.
         *
         * @param timeout the timeout to set
         * @return this builder for chaining
         */
        public RequestConfigBuilder setTimeout(int timeout) {
            options.settings.timeout = timeout;
            return this;
        }

        /**
         * Sets the extra data for the request configuration.
         *
         * @param extra the extra data to set
         * @return this builder for chaining
         */
        public RequestConfigBuilder setExtra(Object extra) {
            options.settings.setExtra(extra);
            return this;
        }

        /**
         * Builds the RequestConfig with the provided listener, interceptor, configurations, and mode.
         *
         * @param listener the request listener
         * @param interceptor the request interceptor
         * @param configurations the list of configurations
         * @param mode the request mode
         * @return the constructed RequestConfig
         */
        public RequestConfig build(Config2 listener, FieldProvider interceptor, List configurations, int mode) {
            options.listener = listener;
            options.interceptor = interceptor;
            options.settings.setConfigurations(configurations);
            options.settings.setMode(mode);
            options.settings.setAdapterClass(listener.getClass());
            options.settings.setListenerClass(interceptor != null ? interceptor.getClass() : null);
            return options;
        }

        /**
         * Builds a RequestConfig without an interceptor.
         *
         * @param listener the request listener
         * @param configurations the list of configurations
         * @param mode the request mode
         * @return the constructed RequestConfig
         */
        public RequestConfig buildSimple(Config2 listener, List configurations, int mode) {
            return build(listener, null, configurations, mode);
        }
    }

    public RequestConfig() {
    }

    /**
     * Returns the listener.
     *
     * @return the Config2 instance
     */
    public Config2 getListener() {
        return this.listener;
    }

    /**
     * Returns the interceptor.
     *
     * @return the FieldProvider instance, or null if none was set
     */
    public FieldProvider getInterceptor() {
        return this.interceptor;
    }

    /**
     * Returns the list of configurations for the request.
     *
     * @return the list of configurations
     */
    public List getList() {
        return this.settings.getConfigurations();
    }

    public static boolean isAtLeast(int limit, int value) {
        return limit >= value;
    }

    /**
     * Checks if the specified limit is at least the required threshold.
     *
     * @param limit the limit to check
     * @return true if the limit meets or exceeds the threshold, false otherwise
     */
    public boolean isAtLeastMax(int limit) {
        return isAtLeast(limit, this.settings.getThreshold());
    }

    /**
     * Checks if the specified limit is at least the required priority level.
     *
     * @param limit the limit to check
     * @return true if the limit meets or exceeds the priority level, false otherwise
     */
    public boolean meetsThreshold(int limit) {
        return isAtLeast(limit, this.settings.getLimit());
    }

    /**
     * Checks if the specified count is at least the required count.
     *
     * @param count the count to check
     * @return true if the count meets or exceeds the required count, false otherwise
     */
    public boolean meetsCap(int count) {
        return isAtLeast(count, this.settings.getCount());
    }

    /**
     * Checks if the specified value is at least the required timeout.
     *
     * @param timeout the timeout to check
     * @return true if the timeout meets or exceeds the minimum, false otherwise
     */
    public boolean isAboveMinimum(int timeout) {
        return isAtLeast(timeout, this.settings.getTimeout());
    }

    /**
     * Checks if the specified value is at least the required position.
     *
     * @param count the value to check
     * @return true if the value meets or exceeds the position, false otherwise
     */
    public boolean meetsLimit(int count) {
        return isAtLeast(count, this.settings.getPosition());
    }

    /**
     * Returns the configured index if the given value is at least the offset.
     *
     * @param index the value to check
     * @return the configured index if the value meets the offset, 0 otherwise
     */
    public int getCount(int index) {
        if (isAtLeast(index, this.settings.getOffset())) {
            return this.settings.getIndex();
        }
        return 0;
    }

    /**
     * Returns whether the request configuration is enabled.
     *
     * @return true if enabled, false otherwise
     */
    public boolean isEnabled() {
        return this.settings.isEnabled();
    }

    /**
     * Returns the mode set when the configuration was built.
     *
     * @return the mode
     */
    public int getMaxCount() {
        return this.settings.getMode();
    }

    /**
     * Sets the primary class and returns the request settings.
     *
     * @param cls the class to set
     * @return the RequestSettings instance
     */
    public RequestSettings setPrimaryClass(Class cls) {
        this.settings.setViewClass(cls);
        return this.settings;
    }

    public static final class RequestSettings {
        private Class adapterClass;
        private int count;
        private boolean enabled;
        private Object extra;
        private int index;
        private int limit;
        private int mode;
        private int offset;
        private int position;
        private Class previousClass;
        private Class viewClass;
        private List configurations;
        private int timeout;
        private int threshold;
        public RequestSettings() {
            this.enabled = true;
            this.position = -1;
            this.offset = -1;
            this.index = -1;
            this.count = -1;
            this.timeout = Integer.MAX_VALUE;
            this.limit = Integer.MAX_VALUE;
            this.threshold = Integer.MAX_VALUE;
        }

        private List getConfigurations() {
            return this.configurations;
        }

        private void setConfigurations(List configurations) {
            this.configurations = configurations;
        }

        private int getOffset() {
            return this.offset;
        }

        private int getIndex() {
            return this.index;
        }

        private int getCount() {
            return this.count;
        }

        private int getLimit() {
            return this.limit;
        }

        private Class setViewClass(Class cls) {
            this.viewClass = cls;
            return this.viewClass;
        }

        private Class setAdapterClass(Class cls) {
            this.adapterClass = cls;
            return this.adapterClass;
        }

        private Class setListenerClass(Class cls) {
            this.previousClass = cls;
            return this.previousClass;
        }

        private int getTimeout() {
            return this.timeout;
        }

        private int getMode() {
            return this.mode;
        }

        private void setMode(int mode) {
            this.mode = mode;
        }

        private int getPosition() {
            return this.position;
        }

        private boolean isEnabled() {
            return this.enabled;
        }

        private int getThreshold() {
            return this.threshold;
        }

        private Object setExtra(Object obj) {
            this.extra = obj;
            return this.extra;
        }

        @Override // java.lang.Object
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            RequestSettings requestSettings = (RequestSettings) o;
            if (this.mode == requestSettings.mode && this.position == requestSettings.position && this.offset == requestSettings.offset && this.index == requestSettings.index && this.count == requestSettings.count && this.timeout == requestSettings.timeout && this.limit == requestSettings.limit && this.threshold == requestSettings.threshold && this.enabled == requestSettings.enabled) {
                Class cls = this.viewClass;
                if (cls != null ? cls.equals(requestSettings.viewClass) : requestSettings.viewClass == null) {
                    Class cls2 = this.adapterClass;
                    if (cls2 != null ? cls2.equals(requestSettings.adapterClass) : requestSettings.adapterClass == null) {
                        Class cls3 = this.previousClass;
                        if (cls3 != null ? cls3.equals(requestSettings.previousClass) : requestSettings.previousClass == null) {
                            List list = this.configurations;
                            if (list != null ? list.equals(requestSettings.configurations) : requestSettings.configurations == null) {
                                Object obj = this.extra;
                                return obj != null ? obj.equals(requestSettings.extra) : requestSettings.extra == null;
                            }
                            return false;
                        }
                        return false;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }

        @Override // java.lang.Object
        public int hashCode() {
            Class cls = this.viewClass;
            int hashCode = cls != null ? cls.hashCode() : 0;
            Class cls2 = this.adapterClass;
            int hashCode2 = ((hashCode * 31) + (cls2 != null ? cls2.hashCode() : 0)) * 31;
            Class cls3 = this.previousClass;
            int hashCode3 = (hashCode2 + (cls3 != null ? cls3.hashCode() : 0)) * 31;
            List list = this.configurations;
            int hashCode4 = ((((((((((((((((((hashCode3 + (list != null ? list.hashCode() : 0)) * 31) + this.mode) * 31) + this.position) * 31) + this.offset) * 31) + this.index) * 31) + this.count) * 31) + this.timeout) * 31) + this.limit) * 31) + this.threshold) * 31);
            boolean z = this.enabled;
            int i = z ? 1 : 0;
            int i2 = (hashCode4 + i) * 31;
            Object obj = this.extra;
            return i2 + (obj != null ? obj.hashCode() : 0);
        }
    }

}
