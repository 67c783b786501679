package com.criteo.publisher.advancednative

import androidx.annotation.Keep
import com.criteo.publisher.annotation.Internal
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.net.URL

/**
 * Keep and the explicit Json name hold the class and its "imageUrl" key stable under code
 * shrinking. Outside the module, instances come only from create.
 */
@Keep
@JsonClass(generateAdapter = true)
data class CriteoMedia internal constructor(
    @Internal("AdMob Adapter")
    @Json(name = "imageUrl")
    val imageUrl: URL,
) {

    /**
     * Provides a friendly static factory method to create CriteoMedia without the `new` keyword.
     */
    companion object {

        /**
         * Create media based on the image at the given URL.
         *
         * @param imageUrl [URL] to the image
         */
        @JvmStatic
        fun create(imageUrl: URL): CriteoMedia = CriteoMedia(imageUrl)
    }
}
