@file:JvmName("DnsHealthProbeKt")

package io.cloudx.sdk.internal.httpclient

/** Only a [DnsHealthProbe] verdict of `SUSPECT_DISJOINT` or `SUSPECT_SLOW` warrants hedging. */
internal val ResolverVerdict.warrantsHedge: Boolean
    get() = this == ResolverVerdict.SUSPECT_DISJOINT || this == ResolverVerdict.SUSPECT_SLOW

/** True for any of the `SUSPECT_*` verdicts. */
internal val ResolverVerdict.isSuspect: Boolean
    get() = this == ResolverVerdict.SUSPECT_DISJOINT ||
        this == ResolverVerdict.SUSPECT_SLOW ||
        this == ResolverVerdict.SUSPECT_FAILED
