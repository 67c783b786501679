/*
 * Exception raised for ad revenue in a currency that gets ignored.
 */
package com.garlano.ituner.ad.usecase

class IgnoredCurrencyException(currencyCode: String) : Exception("Ignored currency code $currencyCode")
