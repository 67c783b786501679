package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

/**
 * Log categories. c2sLogTag is shared by InMemoryAdResultStore and GoogleBannerAdapter.
 */
public abstract class LogTags {
    public static final String logTag = Category.constructor_impl("NW-GOOGLE");
    public static final String c2sLogTag = Category.constructor_impl("NW-GOOGLE-C2S");
    public static final String warningLogTag = Category.constructor_impl("NW-GOOGLE-W");
}
