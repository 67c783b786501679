package com.drabenex.xmediator.core.domain.native_;

import com.weldedor.android.xmediator.core.internal.AdError2;
import com.weldedor.android.xmediator.core.internal.NativeAdLoader;
import com.weldedor.android.xmediator.core.internal.NativeShowSession;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the lifecycle state of a native ad.
 *
 * <p>Models the states from idle through loading, loaded, showing, and destroyed.
 */
public abstract class NativeAdState {
    /**
     * Initial state when no load has been requested.
     */
    public static final class Idle extends NativeAdState {
        /**
         * Idle and Destroyed have no shared instance, and no state overrides equals, so test the
         * state with instanceof rather than ==.
         */
        @Override
        @NotNull
        public final String toString() {
            return "Idle";
        }
    }

    /**
     * A native ad is being loaded.
     */
    public static final class Loading extends NativeAdState {
        /**
         * Only Loading's type is kept; the loader argument is not stored, so it cannot be read
         * back from this state.
         */
        public Loading(@NotNull NativeAdLoader loader) {
        }

        @Override
        @NotNull
        public final String toString() {
            return "Loading";
        }
    }

    /**
     * A native ad has been loaded and is ready to be shown.
     */
    public static final class Loaded extends NativeAdState {
        /**
         * Loaded is the only state that carries the dependencies a show needs.
         */
        @NotNull
        public final NativeAdDependencies dependencies;

        public Loaded(@NotNull NativeAdDependencies dependencies) {
            this.dependencies = dependencies;
        }

        /**
         * toString gives just the state name, not its dependencies, session or error, so logs show
         * only which state the ad is in.
         */
        @Override
        @NotNull
        public final String toString() {
            return "Loaded";
        }
    }

    /**
     * A native ad is currently being displayed.
     */
    public static final class Showing extends NativeAdState {
        /**
         * Showing keeps the session for as long as the ad is on screen.
         */
        @NotNull
        public final NativeShowSession session;

        public Showing(@NotNull NativeShowSession session) {
            this.session = session;
        }

        @Override
        @NotNull
        public final String toString() {
            return "Showing";
        }
    }

    /**
     * A native ad failed to load.
     */
    public static final class FailedToLoad extends NativeAdState {
        /**
         * The load error is not stored, so this state cannot report why the load failed.
         */
        public FailedToLoad(@NotNull AdError2 error) {
        }

        @Override
        @NotNull
        public final String toString() {
            return "FailedToLoad";
        }
    }

    /**
     * A native ad failed to show.
     */
    public static final class FailedToShow extends NativeAdState {
        /**
         * FailedToShow keeps the show error so it can still be read after the transition.
         */
        @NotNull
        public final NativeShowError error;

        public FailedToShow(@NotNull NativeShowError error) {
            this.error = error;
        }

        @Override
        @NotNull
        public final String toString() {
            return "FailedToShow";
        }
    }

    /**
     * The native ad has been destroyed.
     */
    public static final class Destroyed extends NativeAdState {
        @Override
        @NotNull
        public final String toString() {
            return "Destroyed";
        }
    }
}
