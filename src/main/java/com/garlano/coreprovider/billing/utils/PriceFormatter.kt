/*
 * Turns a price in micros into a string for a locale. A blank currency code gives a plain number
 * with exactly two decimals. Any other code gives the locale's currency format using that
 * currency.
 */
package com.garlano.coreprovider.billing.utils

import com.garlano.coreprovider.billing.model.SkuPrice
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

object PriceFormatter {
    /** Formats a price from micros given a currency code and locale. */
    fun formatMicros(micros: Long, currencyCode: String, locale: Locale): String {
        // Scale 6 moves the decimal point six places, so 4990000 becomes 4.990000. The formatter
        // then rounds this to its own fraction digits.
        val big = BigDecimal.valueOf(micros, 6) // micros -> units
        val nf: NumberFormat
        if (currencyCode.isBlank()) {
            nf = NumberFormat.getNumberInstance(locale)
            nf.minimumFractionDigits = 2
            nf.maximumFractionDigits = 2
        } else {
            nf = NumberFormat.getCurrencyInstance(locale)
            // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
            // 4217. This call is outside the try, so the exception reaches the caller.
            nf.currency = Currency.getInstance(currencyCode)
        }
        val currency = nf.currency
        try {
            // When the currency's numeric code is 0, the symbol and a space are put before the
            // number, replacing the locale's prefixes and suffixes. Any failure, such as a
            // formatter that is not a DecimalFormat, leaves the locale format as it is.
            if (currency != null && currency.numericCode == 0) {
                val df = nf as DecimalFormat
                df.positivePrefix = currency.symbol + " "
                df.positiveSuffix = ""
                df.negativePrefix = currency.symbol + " -"
                df.negativeSuffix = ""
            }
        } catch (_: Throwable) {
            // If something goes wrong, just return default formatting
        }
        return nf.format(big)
    }

    fun formatSkuPrice(price: SkuPrice, locale: Locale): String {
        return formatMicros(price.priceMicros, price.currencyCode, locale)
    }
}
