package com.garlano.ituner.ad.listener

interface AdListener2 {
    fun onAdEvent(event: AdEventListener2)
}
