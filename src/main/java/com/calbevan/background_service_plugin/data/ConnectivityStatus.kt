/*
 * Enumerates network connection kinds as lowercase constants, including none and other.
 */
package com.calbevan.background_service_plugin.data

enum class ConnectivityStatus { bluetooth, wifi, ethernet, mobile, none, vpn, other }
