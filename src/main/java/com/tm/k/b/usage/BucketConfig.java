package com.tm.k.b.usage;

/**
 * Class sets configuration for history buckets
 */
public final class BucketConfig
{
    /**
     * Minimum bucket value
     */
    public int minimum = 1;

    /**
     * Bucket size
     */
    public int step = 1;
}
