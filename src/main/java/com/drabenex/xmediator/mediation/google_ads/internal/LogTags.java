/*
 * Tag strings the adapter code passes to XMediatorLogger; the result store and banner adapter use
 * c2sLogTag.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class LogTags {
    public static final String logTag = "NW-GOOGLE";
    public static final String c2sLogTag = "NW-GOOGLE-C2S";
    public static final String warningLogTag = "NW-GOOGLE-W";
}
