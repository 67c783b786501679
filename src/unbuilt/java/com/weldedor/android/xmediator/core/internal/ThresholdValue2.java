/*
 * Models a threshold that is either a concrete double or Missing, and tests it against a
 * comparison operand. Each of the two variants defines its own equality, hashing and text form.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A threshold value: either a concrete [Number] or [Missing].
 */
public abstract class ThresholdValue2 {

    /**
     * The threshold is the left-hand side. Number(5) with LessThan 10 checks 5 < 10 and gives
     * true.
     */
    public final boolean matches(@NotNull Condition.Comparison.Operand operand) {
        ThresholdValue2 thiss = this;
        if (thiss instanceof Number) {
            double threshold = ((Number) thiss).value;
            switch (operand.operator) {
                case LessThan:
                    return threshold < operand.value;
                case LessThanOrEqual:
                    return threshold <= operand.value;
                case GreaterThan:
                    return threshold > operand.value;
                case GreaterThanOrEqual:
                    return threshold >= operand.value;
                case Equal:
                    // Uses primitive ==, so a NaN threshold is never Equal to anything, and
                    // NotEqual gives true.
                    return threshold == operand.value;
                case NotEqual:
                    return threshold != operand.value;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else if (thiss instanceof Missing) {
            // Missing fails every comparison, NotEqual included.
            return false;
        } else {
            // Reached only by a subclass other than Number or Missing.
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Stateless variant; equals treats every Missing instance as equal, so the shared instance is
     * just one of them.
     */
    public static final class Missing extends ThresholdValue2 {
        @NotNull
        public static final Missing instance = new Missing();

        @Override
        public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Missing)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // A constant hash matches equals, which holds for all Missing instances.
            return 691588379;
        }

        @NotNull
        @Override
        public String toString() {
            return "Missing";
        }
    }

    public static final class Number extends ThresholdValue2 {
        public final double value;

        public Number(double value) {
            this.value = value;
        }

        @Override
        public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Number)) {
                return false;
            }
            Number number = (Number) other;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike the
            // == used in matches.
            return Double.compare(value, number.value) == 0;
        }

        @Override
        public int hashCode() {
            // Agrees with equals because it hashes the same bits that Double.compare
            // distinguishes.
            return Double.hashCode(value);
        }

        @NotNull
        @Override
        public String toString() {
            return "Number(value=" + value + ")";
        }
    }
}
