package com.quabebex.client.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.quabebex.client.datacollectors.collectNetworkRegistrationInfo
import com.quabebex.client.datacollectors.determineNetworkOverride
import com.quabebex.client.models.CustomCellInfo
import com.quabebex.client.models.NetworkRegistrationData
import com.quabebex.client.models.SensorData

import java.io.IOException
import java.util.UUID

import kotlinx.serialization.json.Json

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Determines the network override status based on cell information and network registration information.
 *
 * @param context The application context.
 * @param cellInfo A list of custom cell information.
 * @param networkRegistrationInfo Optional data representing the network registration information.
 * @return A string indicating the network override status if conditions are met;
 *         returns `null` if no override is determined.
 */
@RequiresApi(Build.VERSION_CODES.R)
fun getNetworkOverrideInfoIfPossible(
    context: Context,
    cellInfo: List<CustomCellInfo>,
    networkRegistrationInfo: NetworkRegistrationData?
): String? {
    // Returns null unless all of these hold: permission is granted, at least one LTE cell is
    // registered, and registration info is present.
    if (ContextCompat.checkSelfPermission(
            /* context = */ context,
            /* permission = */ Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
    ) {
        if (cellInfo.isNotEmpty()) {
            // Check if any registered LTE cell exists.
            val anyRegisteredLte = cellInfo.any { it is CustomCellInfo.Lte && it.isRegistered }
            if (anyRegisteredLte) {
                if (networkRegistrationInfo != null) {
                    return determineNetworkOverride(cellInfo, networkRegistrationInfo)
                }
            }
        }
    }
    return null
}


/**
 * Retrieves the network registration information if the necessary permissions are granted.
 *
 * @param context The application context.
 * @return The network registration data if the READ_PHONE_STATE permission is granted; otherwise, null.
 */
@RequiresApi(Build.VERSION_CODES.R)
fun getNetworkRegistrationInfoIfPossible(context: Context): NetworkRegistrationData? {
    // Check for the READ_PHONE_STATE permission.
    var networkRegistrationInfo: NetworkRegistrationData? = null
    // Permission is checked on every call, so revoking it makes the next call return null.
    if (ContextCompat.checkSelfPermission(
            /* context = */ context,
            /* permission = */ Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
    ) {
        // Collect network registration info if READ_PHONE_STATE permission is granted.
        networkRegistrationInfo = collectNetworkRegistrationInfo(context)
    }
    return networkRegistrationInfo
}


/**
 * Posts serialized sensor data as a JSON payload to the ingest API.
 *
 * @param serializedData The sensor data in serialized JSON format.
 * @param successCallback Lambda function called with the response body when the request succeeds.
 * @param errorCallback Lambda function called with an [IOException] when an error occurs.
 */
fun postSensorData(
    serializedData: String,
    successCallback: (String) -> Unit,
    errorCallback: (IOException) -> Unit
) {
    // A new client is built for every post, so posts share no connections.
    val client = OkHttpClient()
    val mediaType = "application/json; charset=utf-8".toMediaType()
    val requestBody = serializedData.toRequestBody(mediaType)
    // A fresh UUID is used for each request, so this header never repeats between posts.
    val headValue = UUID.randomUUID().toString() // Random uuid.

    val call = client.newCall(
        Request.Builder()
            .url("https://data.sdk-ingest.example/ingest/v1/sdk/measurement")
            .header(name = "Tg-Sdk-Head", value = headValue)
            .post(body = requestBody)
            .build()
    )

    // The call is routed through Firebase Performance so it is traced. This returns at once, and
    // the callbacks run later on an OkHttp worker thread.
    FirebasePerfOkHttpClient.enqueue(
        call,
        object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.localizedMessage
                errorCallback(IOException("Error posting sensor data", e))
            }

            override fun onResponse(call: Call, response: Response) {
                // The response is closed after the body is read, even if a callback throws.
                response.use {
                    // Non-2xx responses go to errorCallback with the status and body text.
                    // successCallback is not called for them.
                    if (!response.isSuccessful) {
                        val failResponse = response.body?.string()
                        errorCallback(IOException("Unexpected code $response with error Failed Response: $failResponse"))
                    } else {
                        val successResponse = response.body?.string()
                        // A missing body is replaced by a placeholder, so successCallback always
                        // gets a non-null string.
                        successCallback(successResponse ?: "No data returned")
                    }
                }
            }
        }
    )
}

/**
 * Serializes the provided [SensorData] instance into a JSON string.
 *
 * @param sensorData The [SensorData] object containing measurement details.
 * @return A JSON string representation of [sensorData].
 */
fun serializeSensorData(sensorData: SensorData): String {
    // The default Json configuration leaves out properties that still hold their default values.
    return Json.encodeToString(SensorData.serializer(), sensorData)
}
