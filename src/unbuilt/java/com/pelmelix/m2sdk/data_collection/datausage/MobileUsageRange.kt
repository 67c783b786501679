package com.pelmelix.m2sdk.data_collection.datausage

/**
 * A traffic window whose usage is stored on a mobile signal (MNSI) record.
 */
class MobileUsageRange(recordId: Int, start: UsageSample, end: UsageSample) : UsageRange(
    recordId,
    start,
    end,
)
