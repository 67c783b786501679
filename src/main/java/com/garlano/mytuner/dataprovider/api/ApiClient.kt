package com.garlano.mytuner.dataprovider.api

import android.app.Application
import com.squareup.moshi.Moshi

object ApiClient {
    lateinit var moshi: Moshi
        private set

    fun init(application: Application, moshi: Moshi) {
        this.moshi = moshi
    }
}
