/*
 * Abstract base storing a name and version; @Keep exempts it from shrinking.
 */
package com.ixdatra.products

import androidx.annotation.Keep

@Keep
abstract class ProductSdk(val name: String, val version: String)
