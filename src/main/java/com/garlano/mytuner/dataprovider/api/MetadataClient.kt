package com.garlano.mytuner.dataprovider.api

import android.app.Application
import com.squareup.moshi.Moshi

object MetadataClient {
    fun init(application: Application, apiKey: String, secret: String, moshi: Moshi) {}
}
