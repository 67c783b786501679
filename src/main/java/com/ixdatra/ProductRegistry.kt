package com.ixdatra

import android.content.Context
import android.content.pm.PackageManager
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.extensions.getCompatApplicationInfo
import com.ixdatra.products.ProductSdk

/**
 * Registry to store the [ProductSdk] found within the application.
 */
internal object ProductRegistry {
  /**
   * Guards loading so only the first call does the work, even if it found nothing.
   */
  private val loadGuard = AtomicFlag()

  /**
   * Stays empty until loading runs, and also when no entry resolves.
   */
  var products: List<ProductSdk> = emptyList()
    private set

  /**
   * Loads the [ProductSdk] by looking for entries in the application meta data. Looks for
   * entries with a string value of `ixdatra-product`, whose keys are the product class names.
   */
  fun loadProducts(context: Context) {
    // Let it slide if it's not first try.
    if (!loadGuard.set()) return

    // Reflection may fail; entries that can't be resolved are skipped.
    val classMap = getProductClassNames(context)
        .distinct()
        .mapNotNull { runCatching { Class.forName(it) }.getOrNull() }

    // Get instance.
    val products = classMap
        .mapNotNull { runCatching { it.getField("INSTANCE").get(null) as ProductSdk }.getOrNull() }

    products.forEach { sdk -> IxdatraLog.i("${sdk.name} SDK - Version ${sdk.version}") }
    // Assigned once, so readers see either the empty list or the full result.
    ProductRegistry.products = products
  }

  /** Returns the meta data keys marked as products, or an empty list if they can't be read. */
  private fun getProductClassNames(context: Context): List<String> =
      runCatching {
        // Any failure here, including absent meta data, gives an empty list.
        val metaData = context.packageManager
            .getCompatApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData
        // Only keys whose value equals the marker are taken; other meta data is ignored.
        metaData
            .keySet()
            .filter { metaData.getStringCompat(it) == "ixdatra-product" }
      }.getOrNull() ?: emptyList()
}
