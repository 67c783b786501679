/*
 * Supplies a Gson as a () -> Gson function by passing four VisibilityReporter classes to
 * GsonFactory.create. Every invoke makes a fresh create call rather than reusing an earlier
 * result.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.VisibilityReporter
import com.google.gson.Gson

internal object PingInfoSerializerGsonProvider: () -> Gson {
    override fun invoke(): Gson {
        return GsonFactory.create(
            listOf(
                VisibilityReporter.Visibility.Type1::class.java,
                VisibilityReporter.Visibility.Type2::class.java,
                VisibilityReporter.Visibility.Type3::class.java,
                VisibilityReporter.Event::class.java,
            )
        )
    }
}
