/*
 * Mutable holder that pairs a RequestConfig with a FieldListStack and three hash sets for callers
 * to fill; build only sets the built flag and returns this same instance, copying or checking
 * nothing.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.HashSet;
import java.util.Set;

public final class RequestConfigBuilder {
    /**
     * Starts false and only build sets it; nothing here clears it or stops later changes to the
     * sets.
     */
    public boolean built;
    public RequestConfig config;
    public FieldListStack fieldStack;
    /**
     * The getters return these live sets, so a caller's additions change this builder directly;
     * duplicate elements are dropped by equals and hashCode.
     */
    public Set<Object> items;
    public Set<Object> values;
    public Set<FieldAccessor> accessors;

    public RequestConfigBuilder(RequestConfig requestConfig) {
        this.config = requestConfig;
        this.fieldStack = new FieldListStack();
        this.items = new HashSet();
        this.values = new HashSet();
        this.accessors = new HashSet();
    }

    public final RequestConfig getConfig() {
        return this.config;
    }

    public final FieldListStack getFieldStack() {
        return this.fieldStack;
    }

    public final Set<Object> getItems() {
        return this.items;
    }

    public final boolean isBuilt() {
        return this.built;
    }

    public final RequestConfigBuilder build() {
        this.built = true;
        return this;
    }

    public final Set<Object> getValues() {
        return this.values;
    }

    public final void addValue(Object obj) {
        this.values.add(obj);
    }

    public final Set<FieldAccessor> getAccessors() {
        return this.accessors;
    }

    public final void addAccessor(FieldAccessor fieldAccessor) {
        this.accessors.add(fieldAccessor);
    }
}
