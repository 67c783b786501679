/*
 * Builds the product id list once, when the class loads, and exposes it together with the
 * subscription id through a singleton.
 */
package com.tordato.countryradios;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ProductIds {
   public static final ProductIds instance = new ProductIds();
   // null when the id is blank
   public static final String subscriptionId = StringsKt.isBlank("subscription") ? null : "subscription";
   /**
    * Reads subscriptionId, so it must be initialised after that field; listOfNotNull drops nulls,
    * so a blank id is omitted, and here the list is pro_upgrade, pro_upgrade_sale, subscription.
    */
   public static final List productIds = CollectionsKt.listOfNotNull(new String[]{"pro_upgrade", !StringsKt.isBlank("pro_upgrade_sale") ? "pro_upgrade_sale" : null, subscriptionId});

   public final List getProductIds() {
      return productIds;
   }

   public final String getSubscriptionId() {
      return subscriptionId;
   }
}
