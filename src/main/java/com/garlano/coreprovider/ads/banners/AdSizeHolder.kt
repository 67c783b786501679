package com.garlano.coreprovider.ads.banners

import com.google.android.gms.ads.AdSize

/**
 * The adaptive banner size captured for one screen width and orientation.
 */
internal class AdSizeHolder(val adSize: AdSize)
