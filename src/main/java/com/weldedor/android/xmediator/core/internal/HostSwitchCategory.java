/*
 * Supplies the fixed log tag "HOST-SWITCH" as a public constant, with no other state or behaviour.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class HostSwitchCategory {

    @NotNull
    public static final String hostSwitchTag = "HOST-SWITCH";
}
