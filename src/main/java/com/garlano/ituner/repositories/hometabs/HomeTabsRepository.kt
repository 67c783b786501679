package com.garlano.ituner.repositories.hometabs

import android.app.Application
import com.squareup.moshi.Moshi

class HomeTabsRepository(private val application: Application, private val moshi: Moshi)
