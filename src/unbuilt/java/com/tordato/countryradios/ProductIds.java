package com.tordato.countryradios;

import java.util.List;

import kotlin.text.f0;

public final class ProductIds {
   public static final ProductIds instance = new ProductIds();
   // null when the id is blank
   public static final String subscriptionId = f0.C0("subscription") ? null : "subscription";
   /**
    * Evaluated once at class load, after subscriptionId, which it reads; the array can carry null
    * entries.
    */
   public static final List productIds = kotlin.collections.w.s(new String[]{"pro_upgrade", !f0.C0("pro_upgrade_sale") ? "pro_upgrade_sale" : null, subscriptionId});

   public final List getProductIds() {
      return productIds;
   }

   public final String getSubscriptionId() {
      return subscriptionId;
   }
}
