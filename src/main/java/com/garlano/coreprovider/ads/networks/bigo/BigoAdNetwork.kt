/*
 * Groups the Bigo entry points for preparation, initialization, consent, additional consent and
 * do-not-sell under one object; each one takes a Context from the caller.
 */
package com.garlano.coreprovider.ads.networks.bigo

import android.content.Context
import com.garlano.coreprovider.consent.tcfextensions.googleac.AdditionalConsent

object BigoAdNetwork {


    fun prepare(context: Context) {

    }

    fun setAdditionalConsent(context: Context, additionalConsent: AdditionalConsent) {
    }

    fun initialize(context: Context) {
    }

    fun setDoNotSell(context: Context) {
    }

    fun setConsent(context: Context, hasConsent: Boolean) {
    }
}
