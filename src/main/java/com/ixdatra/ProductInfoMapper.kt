package com.ixdatra

import com.ixdatra.products.ProductSdk

/**
 * Maps [ProductSdk] instances to [ProductInfo] instances.
 */
internal object ProductInfoMapper {
  /**
   * Only name and version are copied; other product members are dropped.
   */
  fun toProductInfo(product: ProductSdk): ProductInfo =
      ProductInfo(product.name, product.version)
}
