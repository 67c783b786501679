package com.garlano.mytuner.dataprovider.api

import java.util.concurrent.Future

object ApiClient2 {
    class RegisterDevice(val language: String?)

    fun registerDevice(appCodename: String, appVersion: String): Future<RegisterDevice?>? = null
}
