package com.pelmelix.m2sdk.business.repositories

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

import com.pelmelix.m2sdk.business.models.DeviceInfo
import com.pelmelix.m2sdk.configuration.SdkConfiguration
import com.pelmelix.m2sdk.utils.PermissionUtils
import com.pelmelix.m2sdk.utils.PhoneOperatorProvider

import java.util.Locale

class MsisdnCollector {

    /**
     * Collects phone numbers (MSISDN) from all available subscriptions and processes them into E.164 international format.
     * Updates the provided DeviceInfo with a list of valid phone numbers, or null if no numbers were found.
     *
     * @param context Application context.
     * @param deviceInfo DeviceInfo object to update with the collected MSISDN list.
     */
    @SuppressLint("HardwareIds", "MissingPermission") // Permissions are checked internally
    fun collectMsisdnList(
        context: Context,
        deviceInfo: DeviceInfo
    ) {
        // Centralized check for phone permissions. If missing, do nothing.
        if (!PermissionUtils.hasPhonePermissions(context)) return

        // Either early return leaves msisdnList untouched rather than setting it to null.
        if (SdkConfiguration.getInstance().isMsisdnCollectionDisabled) return

        // This is the SubscriptionManager; the inner telephonyManager vals shadow it.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val rawPhoneNumbers = mutableListOf<String?>()

        // READ_PHONE_STATE is required
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // A null or empty subscription list leaves rawPhoneNumbers empty, so msisdnList
            // becomes null.
            val activeSubscriptions = telephonyManager.activeSubscriptionInfoList
            activeSubscriptions?.forEach { subscriptionInfo ->

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33+
                    // Specific check for READ_PHONE_NUMBERS if on API 33+
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
                        rawPhoneNumbers.add(telephonyManager.getPhoneNumber(subscriptionInfo.subscriptionId))
                    }
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) { // API 30-32 (Q is API 29)
                    // READ_PHONE_NUMBERS is also required here
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
                        // add returns a Boolean, so let is non-null whenever a manager exists; the
                        // fallback runs only when getTelephonyManager returns null.
                        if (PhoneOperatorProvider.getTelephonyManager(context, subscriptionInfo.subscriptionId)?.let {
                                rawPhoneNumbers.add(it.line1Number)
                            } == null) {
                            // Any failure here just means this subscription contributes nothing.
                            try {
                                // The default manager is not tied to this subscription, so several
                                // subscriptions can add the same number, and duplicates are kept.
                                val telephonyManager =
                                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                                rawPhoneNumbers.add(telephonyManager.line1Number)
                            } catch (e: Exception) {
                                // ignore if we can't get it
                            }
                        }
                    }
                } else { // API <= 29 (Q and older)
                    // For older APIs, READ_PHONE_NUMBERS is not a requirement.
                    // READ_PHONE_STATE is needed.
                    if (PhoneOperatorProvider.getTelephonyManager(context, subscriptionInfo.subscriptionId)?.let {
                            rawPhoneNumbers.add(it.line1Number)
                        } == null) {
                        try {
                            val telephonyManager =
                                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                            rawPhoneNumbers.add(telephonyManager.line1Number)
                        } catch (e: Exception) {
                            // ignore if we can't get it
                        }
                    }
                }
            }
        }

        // Transform and set list using filterNotNull()
        if (rawPhoneNumbers.isNotEmpty()) {

            // The result can be an empty list, not null, when numbers were read but none validated
            // or formatted.
            deviceInfo.msisdnList = rawPhoneNumbers
                .filterNotNull() // Remove null entries
                .mapNotNull { rawNumber ->
                    try {
                        // Use current country as default region for parsing
                        // Validate first
                        val countryCode = Locale.getDefault().country
                        // Checked before formatting so blank, digitless or short strings never
                        // reach formatNumberToE164.
                        if (!isValidCandidate(candidate = rawNumber)) {
                            return@mapNotNull null
                        }

                        // If valid, format to E164, which is an international format
                        PhoneNumberUtils.formatNumberToE164(rawNumber, countryCode)
                    } catch (e: Exception) {
                        // formatNumberToE164 may also return null, which mapNotNull drops the same
                        // way.
                        null // Exclude if formatting fails
                    }
                }
                .toList()

        } else {
            // If no raw numbers were found, set to null
            deviceInfo.msisdnList = null
        }

    }

    // Helper function for basic validation
    private fun isValidCandidate(candidate: String?): Boolean {
        // 1. Null or empty check
        if (candidate.isNullOrEmpty()) {
            return false
        }
        // 2. Blank check
        if (candidate.isBlank()) {
            return false
        }
        // 3. Basic structure check: must contain at least one digit
        if (!candidate.any { it.isDigit() }) {
            return false
        }
        // 4. Minimum length check
        if (candidate.length < 7) {
            // Length counts every character, including separators: "12-3-4 5" has 8 characters and
            // passes, while "555123" has 6 and fails.
            return false
        }
        return true
    }

    /**
     * Checks if the MSISDN list in the newDeviceInfo has changed compared to the saved one.
     * Assumes msisdnList in newDeviceInfo is already processed (transformed/nulled).
     * @param newDeviceInfo Current device information with its (potentially new/nulled) MSISDN list.
     * @param savedDeviceInfo Previously saved device information.
     * @return True if the MSISDN list has changed, false otherwise.
     */
    fun isMsisdnListChanged(newDeviceInfo: DeviceInfo, savedDeviceInfo: DeviceInfo? = null): Boolean {
        // If there's no saved info, it's considered a change (first time or reset)
        if (savedDeviceInfo == null) {
            // A missing saved record counts as a change even when the new list is null.
            return true
        }

        // Get the lists from both
        val currentList = savedDeviceInfo.msisdnList
        // List inequality compares elements in order, so a reordered list counts as changed, and
        // null differs from an empty list.
        val newList = newDeviceInfo.msisdnList

        // Equal lists (including both null) mean no change
        return currentList != newList

    }

}
