/*
 * Lists ExitReason values in three static sets named for crash, user and system reasons, and
 * builds a fourth set from those three. Eight reasons go in the crash set, two in the user set and
 * two in the system set.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ExitReasonGroups {
    @NotNull
    public static final Set<ExitReason> crashReasons = kotlin.collections.h1.k(
        ExitReason.CRASH,
        ExitReason.CRASH_NATIVE,
        ExitReason.ANR,
        ExitReason.LOW_MEMORY,
        ExitReason.EXCESSIVE_RESOURCE_USAGE,
        ExitReason.DEPENDENCY_DIED,
        ExitReason.SIGNALED,
        ExitReason.INITIALIZATION_FAILURE
    );

    @NotNull
    public static final Set<ExitReason> userReasons = kotlin.collections.h1.k(
        ExitReason.USER_REQUESTED,
        ExitReason.USER_STOPPED
    );

    @NotNull
    public static final Set<ExitReason> systemReasons = kotlin.collections.h1.k(
        ExitReason.PERMISSION_CHANGE,
        ExitReason.OTHER
    );

    /**
     * This field reads the three sets above, so it must stay declared after them. Static fields
     * initialize in declaration order, so moving it earlier would make it read null fields.
     */
    @NotNull
    public static final Set<ExitReason> allReasons = kotlin.collections.i1.n(kotlin.collections.i1.n(crashReasons, userReasons), systemReasons);

}
