/*
 * Declares the log tag constant, visible only inside this file.
 */
package com.garlano.ituner.billing

private const val TAG = "BillingUseCase"
