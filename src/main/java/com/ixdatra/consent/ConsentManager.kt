package com.ixdatra.consent

import android.content.Context
import androidx.core.content.edit
import com.ixdatra.IxdatraLog
import com.ixdatra.TcfConsentMapper
import com.ixdatra.consent.models.ConsentData
import com.ixdatra.consent.models.ConsentSource
import com.ixdatra.getObject
import com.ixdatra.putObject
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds the user's consent (set by the app, or read from an IAB TC string), stores it in the
 * SDK's preferences and tells the listeners when it changes.
 */
object ConsentManager {
    private const val KEY_CONSENT = "consent"

    private val listeners = CopyOnWriteArraySet<(ConsentData) -> Unit>()

    @Volatile
    private var cached: ConsentData? = null

    private fun prefs(context: Context) =
        context.getSharedPreferences("com.ixdatra", Context.MODE_PRIVATE)

    fun get(context: Context): ConsentData? =
        cached ?: prefs(context).getObject(KEY_CONSENT, ConsentData::class)?.also { cached = it }

    fun canCollectPersonalData(context: Context): Boolean =
        get(context)?.canCollectPersonalData(context) == true

    fun addListener(listener: (ConsentData) -> Unit) {
        listeners.add(listener)
    }

    fun set(context: Context, granted: Boolean) {
        update(context, ConsentData(granted = granted, source = ConsentSource.EXTERNAL))
    }

    fun setIabString(context: Context, value: String) {
        update(context, TcfConsentMapper.toConsentData(value))
    }

    /** Drops the in-memory consent, reads it again and tells the listeners. */
    fun invalidate(context: Context) {
        cached = null
        get(context)?.let { notifyListeners(it) }
    }

    private fun update(context: Context, data: ConsentData) {
        val previous = get(context)
        cached = data
        prefs(context).edit { putObject(KEY_CONSENT, data, ConsentData::class) }
        if (data.isEqual(previous)) return
        IxdatraLog.d("Consent changed: granted = ${data.granted}, source = ${data.source}")
        notifyListeners(data)
    }

    private fun notifyListeners(data: ConsentData) {
        listeners.forEach { runCatching { it(data) } }
    }
}
