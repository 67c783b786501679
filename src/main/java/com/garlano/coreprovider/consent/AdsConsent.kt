package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.listeners.ConsentCompletionListener
import com.garlano.coreprovider.consent.listeners.ConsentInfoListener
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentDetails
import com.garlano.coreprovider.consent.tcfextensions.AdditionalConsentParser
import com.garlano.coreprovider.consent.tcfextensions.googleac.AdditionalConsent
import com.garlano.coreprovider.consent.tcfextensions.googleac.NoOpConsent
import com.garlano.coreprovider.preferences.ConsentPreferences
import com.garlano.iabtcf.model.ConsentStatus
import com.garlano.iabtcf.utils.IabTcfConsentReader
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Where the consent information request stands.
 */
enum class LoadState {
    IDLE,
    PRELOADING,
    FAILED,
    FINISHED
}

/**
 * Ads consent of the user: the consent platform's flow (implemented by subclasses) and the answer
 * stored by it under the IAB TCF keys.
 */
abstract class AdsConsent(application: Application) {

    protected val context: Application = application

    @Volatile
    protected var state: LoadState = LoadState.IDLE

    protected val listeners = CopyOnWriteArrayList<ConsentListener>()

    private val infoListeners = CopyOnWriteArrayList<ConsentInfoListener>()

    private val completionListeners = CopyOnWriteArrayList<ConsentCompletionListener>()

    private val done = AtomicBoolean(false)

    private var currentActivity: WeakReference<Activity>? = null

    /**
     * True once a consent form was asked for by loadConsentForm.
     */
    var consentFormLoaded: Boolean? = null
        private set

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                currentActivity = WeakReference(activity)
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivity?.get() === activity) currentActivity = null
            }
        })
    }

    abstract fun isConsentNeeded(): Boolean

    abstract fun isConsentStatusKnown(): Boolean

    abstract fun hasFinalConsent(): Boolean

    abstract fun isConsentRequired(): Boolean

    abstract fun requestConsentInfo(activity: Activity)

    abstract fun showForm(activity: Activity, limitAdPersonalization: Boolean)

    /**
     * True when the stored TCF purposes allow personalized ads.
     */
    val isPersonalized: Boolean
        get() = IabTcfConsentReader.getConsentStatus(context) == ConsentStatus.PERSONALIZED

    /**
     * The user's stored choice on personalized ads; null when none was stored.
     */
    val personalizedAdsConsent: Boolean?
        get() = ConsentPreferences(context).let { if (it.hasPersonalizedAdsSetting()) it.isPersonalizedAdsConsented else null }

    fun tcString(): String = IabTcfConsentReader.getTcString(context)

    /**
     * Google's additional consent string stored by the consent platform; null when there is none.
     */
    fun additionalConsent(): AdditionalConsent? =
        PreferenceManager.getDefaultSharedPreferences(context).getString(ADDITIONAL_CONSENT_KEY, null)
            ?.takeIf { it.isNotBlank() }
            ?.let { AdditionalConsentParser.parse(it) }

    /**
     * The stored answer as details.
     */
    fun consentDetails(): ConsentDetails = ConsentDetails(
        IabTcfConsentReader.getConsentStatus(context),
        tcString(),
        additionalConsent() ?: NoOpConsent,
        IabTcfConsentReader.getGdprApplies(context) == true
    )

    fun addListener(listener: ConsentListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: ConsentListener) {
        listeners.remove(listener)
    }

    fun addConsentInfoListener(listener: ConsentInfoListener) {
        infoListeners.addIfAbsent(listener)
    }

    /**
     * A listener added after the flow is done is told at once.
     */
    fun addCompletionListener(listener: ConsentCompletionListener) {
        val alreadyDone = synchronized(completionListeners) {
            completionListeners.addIfAbsent(listener)
            done.get()
        }
        if (alreadyDone) listener.onDone()
    }

    /**
     * Shows the consent form over the activity in front; does nothing when there is none.
     */
    fun loadConsentForm(limitAdPersonalization: Boolean) {
        val activity = currentActivity?.get() ?: return
        consentFormLoaded = true
        showForm(activity, limitAdPersonalization)
    }

    /**
     * Result of a consent information update. A successful one tells the info listeners, and,
     * when the consent is final, the consent listeners of the stored answer.
     */
    protected fun updateStatus(success: Boolean, locationGdpr: Boolean) {
        if (!success) {
            state = LoadState.FAILED
            return
        }
        infoListeners.forEach {
            it.onConsentInfoUpdated(locationGdpr, isConsentRequired(), isConsentNeeded())
        }
        if (hasFinalConsent()) {
            val details = consentDetails()
            listeners.forEach { it.onConsentUpdated(true, details) }
        }
    }

    /**
     * The flow is done: whoever awaits consent goes on.
     */
    protected fun onConsentFinished() {
        state = LoadState.FINISHED
        // A retried request finishes again; the waiting side is told once.
        val waiting = synchronized(completionListeners) {
            if (done.getAndSet(true)) emptyList() else completionListeners.toList()
        }
        waiting.forEach { it.onDone() }
    }

    protected fun onConsentFormShown(limitAdPersonalization: Boolean) {
        completionListeners.forEach { it.onAnswered(limitAdPersonalization, isPersonalized, false) }
    }

    companion object {
        private const val ADDITIONAL_CONSENT_KEY = "IABTCF_AddtlConsent"
    }
}
