package com.drabenex.xmediator.core.domain.native_;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Errors that can occur when attempting to show a native ad.
 */
public abstract class NativeShowError {
    /** Show attempted before a load has been requested. */
    public static final class NotRequested extends NativeShowError {
        /**
         * Errors without data share one INSTANCE each; none overrides equals, so comparing with ==
         * only works when code uses these shared instances.
         */
        @NotNull
        public static final NotRequested INSTANCE = new NotRequested();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.NotRequested";
        }
    }

    /** Show attempted while the ad is still loading. */
    public static final class Loading extends NativeShowError {
        @NotNull
        public static final Loading INSTANCE = new Loading();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.Loading";
        }
    }

    /** The ad is no longer available. */
    public static final class NoLongerAvailable extends NativeShowError {
        @NotNull
        public static final NoLongerAvailable INSTANCE = new NoLongerAvailable();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.NoLongerAvailable";
        }
    }

    /** The ad failed to load successfully. */
    public static final class FailedToLoad extends NativeShowError {
        @NotNull
        public static final FailedToLoad INSTANCE = new FailedToLoad();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.FailedToLoad";
        }
    }

    /** Show was blocked. */
    public static final class Blocked extends NativeShowError {
        @NotNull
        public static final Blocked INSTANCE = new Blocked();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.Blocked";
        }
    }

    /** Show was capped. */
    public static final class Capped extends NativeShowError {
        /**
         * Capped has no shared INSTANCE, so each use makes a new object and == between two Capped
         * values is false; use instanceof. Its toString always reports ruleId=null.
         */
        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.Capped(ruleId=null)";
        }
    }

    /**
     * Display failed. The optional {@code adapterCode} carries the adapter's error code.
     */
    public static final class FailedToShow extends NativeShowError {
        /**
         * Null when the adapter gave no code; the no-argument constructor always leaves it null.
         */
        @Nullable
        public final Integer adapterCode;

        public FailedToShow() {
            this.adapterCode = null;
        }

        public FailedToShow(@Nullable Integer adapterCode) {
            this.adapterCode = adapterCode;
        }

        /**
         * A null code prints as text, for example
         * "NativeShowError.FailedToShow(adapterCode=null)"; a code of 3 prints "adapterCode=3".
         */
        @Override
        @NotNull
        public final String toString() {
            // Two FailedToShow errors with the same code are still different objects, so compare
            // adapterCode, not the errors.
            return "NativeShowError.FailedToShow(adapterCode=" + adapterCode + ")";
        }
    }

    /** The native ad was destroyed. */
    public static final class Destroyed extends NativeShowError {
        @NotNull
        public static final Destroyed INSTANCE = new Destroyed();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.Destroyed";
        }
    }

    /** An unexpected error occurred during show. */
    public static final class Unexpected extends NativeShowError {
        @NotNull
        public static final Unexpected INSTANCE = new Unexpected();

        @Override
        @NotNull
        public final String toString() {
            return "NativeShowError.Unexpected";
        }
    }
}
