/*
 * Collects what the network modules share: the context, preferences, interceptors taken from the
 * network settings, a lenient Gson, the API key and the header maps built on it. The key, Gson,
 * encoder and header maps are lazy, so the package lookup and the builders run on first read and
 * their results are kept. The header maps chain, each one extending the one before.
 */
package io.vallelin.networkmodule.modules

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.vallelin.networkmodule.NetworkSettings
import io.vallelin.networkmodule.utils.EncoderHelper
import io.vallelin.utils.inet.MyInetAddressValidator
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

class SharedModule(context: Context,
                   sharedPreferences: SharedPreferences,
                   networkSettings: NetworkSettings,
                   debug: Boolean) {

  val context: Context = context
  /**
   * Read once at construction, so these fields keep the values the settings returned then.
   */
  val gzipInterceptor: Interceptor = networkSettings.gzipInterceptor
  val interceptors: List<Interceptor> = networkSettings.interceptors
  val networkSettings: NetworkSettings = networkSettings
  val sharedPreferences: SharedPreferences = sharedPreferences
  val debug: Boolean = debug

  // API key from the manifest meta-data, falling back to the one in the network settings
  val apiKeyString: String by lazy {
    try {
      context.applicationContext.packageManager
              .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
              .metaData
              ?.getString("io.vallelin.ApiKey", networkSettings.apiKey)
              ?: networkSettings.apiKey

    } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
      // When the package is not found the key becomes an empty string, and that value goes into
      // the x-api-key header.
      nameNotFoundException.printStackTrace()
      ""
    }
  }

  val gson: Gson by lazy {
    GsonBuilder().run {
      // Lenient parsing accepts loosely formed JSON, and NaN and Infinity are written instead of
      // rejected.
      setLenient()
      serializeSpecialFloatingPointValues()
      create()
    }
  }

  val encoderHelper: EncoderHelper by lazy {
    EncoderHelper(gson)
  }

  val encodedMapHeader: Map<String, String> by lazy {
    mapOf("x-data-enc" to "true", "x-api-key" to apiKeyString)
  }

  val locationHeaderMap: Map<String, String> by lazy {
    encodedMapHeader
  }

  val settingsHeadersMap: Map<String, String> by lazy {
    // Adding a Pair yields a new three-entry map of x-data-enc, x-api-key and x-settings-version;
    // a duplicate key would take the new value.
    locationHeaderMap + Pair("x-settings-version", "2.0")
  }

  fun provideBodyInterceptor(): HttpLoggingInterceptor {
    val interceptor = HttpLoggingInterceptor()
    // Without debug the level is NONE, so the interceptor logs nothing.
    interceptor.level = if (debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    return interceptor
  }

  fun provideHeaderInterceptor(): HttpLoggingInterceptor {
    val logging = HttpLoggingInterceptor()
    logging.level = if (debug) HttpLoggingInterceptor.Level.HEADERS else HttpLoggingInterceptor.Level.NONE
    return logging
  }

  fun provideMyInetAddressValidator(): MyInetAddressValidator {
    return MyInetAddressValidator.getInstance()
  }
}
