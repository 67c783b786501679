/*
 * Defines the built-in asset lists and a fixed ladder of seven renditions. debugUrls holds one
 * asset and prodUrls holds three, each on a different host. The ladder runs from 240p to 2160p,
 * and its bitrate values rise from 600_000 to 35_000_000. JvmName pins the generated Java class
 * name to DefaultConfigKt.
 */
@file:JvmName("DefaultConfigKt")

package com.obrazo.sdk.speedtestvideo.config

internal val debugUrls =
    listOf(
        AssetUrl(
            name = "speedtest-video-cloudflare-debug",
            displayName = "Speedtest Video Cloudflare Debug",
            url = "https://videoqoe.stvidtest.net/20210329/portrait-debug",
        )
    )

internal val prodUrls =
    listOf(
        AssetUrl(
            name = "speedtest-video-cloudflare",
            displayName = "Speedtest Video Cloudflare",
            url = "https://videoqoe.stvidtest.net/20230101/portrait",
        ),
    AssetUrl(
            name = "speedtest-video-fastly",
            displayName = "Speedtest Video Fastly",
            url = "https://videoqoe-fastly.stvidtest.net/20230101/portrait",
        ),
        AssetUrl(
            name = "speedtest-video-akamai",
            displayName = "Speedtest Video Akamai",
            url = "https://videoqoe-akamai.stvidtest.net/20230101/portrait",
        )
    )

/**
 * This is the same list as debugUrls, so DefaultConfig() picks the debug asset unless a url is
 * passed.
 */
internal val defaultUrls = debugUrls

internal val rendition240p = Rendition("240p", "240p", "240p", Resolution(240, 426), 600_000, listOf())
internal val rendition360p = Rendition("360p", "360p", "360p", Resolution(360, 640), 1_000_000, listOf())
internal val rendition480p = Rendition("480p", "480p", "480p", Resolution(480, 842), 2_500_000, listOf())
internal val rendition720p = Rendition("720p", "720p", "720p", Resolution(720, 1280), 5_000_000, listOf())
internal val rendition1080p = Rendition("1080p", "1080p", "1080p", Resolution(1080, 1920), 8_000_000, listOf())
internal val rendition1440p = Rendition("1440p", "1440p", "1440p", Resolution(1440, 2560), 16_000_000, listOf())
/**
 * This is the only rendition whose second argument differs from its name.
 */
internal val rendition2160p = Rendition("2160p", "4K", "2160p", Resolution(2160, 3840), 35_000_000, listOf())

/**
 * Kept in ascending order, lowest resolution and bitrate first.
 */
internal val renditions = listOf(
    rendition240p,
    rendition360p,
    rendition480p,
    rendition720p,
    rendition1080p,
    rendition1440p,
    rendition2160p
)
