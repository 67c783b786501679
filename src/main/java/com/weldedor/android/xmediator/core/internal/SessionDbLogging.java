/*
 * Constant category name for session database logging, held as a non-null public static string.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

/** Session Database Logging Categories */
public final class SessionDbLogging {
    @NotNull
    public static final String SESSION_DB_CATEGORY = "SEG-SESSION-DB";

}
