package com.garlano.ituner.media.service2.auto

import android.app.Application

class AutoModeHelper(private val application: Application) {
    fun start() {}

    companion object {
        fun isAutoMode(): Boolean = false
    }
}
