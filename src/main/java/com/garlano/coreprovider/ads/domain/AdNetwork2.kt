package com.garlano.coreprovider.ads.domain

/**
 * The ad SDK an ad unit, factory or paid value belongs to.
 */
enum class AdNetwork2 {
    ADMOB,
    X3M,
    CLOUDX,
    HUAWEI
}

/** Older names of [AdNetwork2], kept by the configuration and request classes. */
typealias AdNetwork = AdNetwork2
typealias AdSdkNetwork = AdNetwork2
typealias SdkNetwork = AdNetwork2
