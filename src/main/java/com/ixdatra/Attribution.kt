package com.ixdatra

import android.content.Context
import com.ixdatra.extensions.classExists

/**
 * Where the app comes from: the cross-platform framework it is built with (found by its
 * classes) and the UTM parameters it was installed with, when stored.
 */
internal data class Attribution(val framework: String?, val utm: String?) {
    companion object {
        private val frameworks = listOf(
            "io.flutter.embedding.engine.FlutterEngine" to "flutter",
            "com.facebook.react.ReactActivity" to "react-native",
            "com.unity3d.player.UnityPlayer" to "unity",
        )

        fun get(context: Context): Attribution = Attribution(
            framework = frameworks.firstOrNull { classExists(it.first) }?.second,
            utm = context.getSharedPreferences("com.ixdatra", Context.MODE_PRIVATE).getString("utm", null),
        )
    }
}
