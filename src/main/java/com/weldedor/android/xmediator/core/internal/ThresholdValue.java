/*
 * Models a threshold as either a float percentage or a long point count, each a nested immutable
 * subclass with value-based equality, hashing and text.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ThresholdValue {

    /**
     * Holds a float threshold with no range check, so any float, including negatives or NaN, is
     * accepted.
     */
    public static final class Percentage extends ThresholdValue {
        public final float value;

        public Percentage(float value) {
            super();
            this.value = value;
        }

        @Override
        public final boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            // A Percentage and a Points holding the same number never compare equal, since each
            // equals requires its own subclass.
            if (!(obj instanceof Percentage)) {
                return false;
            }
            // Float.compare treats two NaN values as equal and 0.0 and -0.0 as different, and
            // Float.hashCode below agrees with that.
            return Float.compare(this.value, ((Percentage) obj).value) == 0;
        }

        @Override
        public final int hashCode() {
            return Float.hashCode(this.value);
        }

        @Override
        @NotNull
        public final String toString() {
            return "Percentage(value=" + this.value + ")";
        }
    }

    /**
     * Holds a whole-number threshold as a long, and equality is plain numeric equality of the two
     * values.
     */
    public static final class Points extends ThresholdValue {
        public final long value;

        public Points(long value) {
            super();
            this.value = value;
        }

        @Override
        public final boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Points)) {
                return false;
            }
            return this.value == ((Points) obj).value;
        }

        @Override
        public final int hashCode() {
            return Long.hashCode(this.value);
        }

        @Override
        @NotNull
        public final String toString() {
            return "Points(value=" + this.value + ")";
        }
    }
}
