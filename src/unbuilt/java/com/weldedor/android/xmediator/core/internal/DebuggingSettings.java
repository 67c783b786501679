/*
 * Immutable pair of test and verbose flags with value equality, hashing and text form based on
 * both.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DebuggingSettings {
    public final boolean test;
    public final boolean verbose;

    public DebuggingSettings(boolean test, boolean verbose) {
        this.test = test;
        this.verbose = verbose;
    }

    @Override
    public final boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DebuggingSettings)) {
            return false;
        }
        DebuggingSettings debuggingSettings = (DebuggingSettings) obj;
        return this.test == debuggingSettings.test && this.verbose == debuggingSettings.verbose;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so (test true, verbose false)
        // hashes to 31 * 1231 + 1237 = 39398.
        return Boolean.hashCode(this.verbose) + (Boolean.hashCode(this.test) * 31);
    }

    @Override
    @NotNull
    public final String toString() {
        StringBuilder sb = new StringBuilder("DebuggingSettings(test=");
        sb.append(this.test);
        sb.append(", verbose=");
        return JobResult.appendBooleanChar(sb, this.verbose, ')');
    }
}
