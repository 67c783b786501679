/*
 * Abstract node holding one fixed value; evaluate ignores the context and session it is given and
 * wraps that value in a new ResultValue on each call.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class ValueWrapper extends BaseNode {
    public final Object value;

    public ValueWrapper(Object obj) {
        this.value = obj;
    }

    @Override
    public final ResultValue evaluate(ExecutionContext executionContext, Session session) {
        return new ResultValue(this.value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Needs the exact same runtime class, so two subclasses holding equal values are not
        // equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ValueWrapper valueWrapper = (ValueWrapper) obj;
        return this.value != null ? this.value.equals(valueWrapper.value) : valueWrapper.value == null;
    }

    @Override
    public int hashCode() {
        // A null value hashes to 0, which matches equals treating two null values as equal.
        return this.value != null ? this.value.hashCode() : 0;
    }

    @Override
    public String toString() {
        // The concatenation turns a null value into the text null.
        return "" + this.value;
    }
}
