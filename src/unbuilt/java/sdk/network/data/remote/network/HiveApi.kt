/*
 * Exposes the backend calls for remote configuration, network info, device registration and
 * measurement upload, and returns each outcome as a Result. The HTTP work and the JSON encoding
 * are handed to HiveApiClient. Only getConfiguration looks at the status code itself, so it can
 * tell a new configuration apart from an unchanged one.
 */
package sdk.network.data.remote.network

import androidx.annotation.Keep
import java.net.HttpURLConnection
import sdk.data.DeviceRegistration
import sdk.data.model.network.NetworkInfo
import sdk.network.ApiResult
import sdk.network.ConfigUpdated
import sdk.network.ConfigurationNotModified
import sdk.network.JsonConverter
import sdk.network.data.remote.model.ConfigurationRequestDto
import sdk.network.data.remote.model.RegistrationSuccessDto
import sdk.network.data.remote.model.RemoteConfigurationDto

@Keep
object HiveApi {

    private const val CONFIGURATION_URL = "https://api.example/api/v1/configuration/timber"
    
    /**
     * postWithStatus already turns non-2xx responses into failures. The else branch therefore
     * catches only other 2xx codes: a 201 fails with "Unexpected HTTP 201". Because mapCatching is
     * used, a throw here or a JSON parse error becomes a failed Result rather than escaping.
     */
    fun getConfiguration(requestDto: ConfigurationRequestDto): Result<ApiResult> =
        HiveApiClient.postWithStatus(CONFIGURATION_URL, requestDto).mapCatching { rawResponse ->
            when (rawResponse.statusCode) {
                HttpURLConnection.HTTP_OK -> {
                    // A 200 with a null body is turned into a failure rather than being passed to
                    // the JSON parser.
                    val body = rawResponse.body
                        ?: throw RuntimeException("HTTP 200 with empty response body for remote config")
                    val dto = JsonConverter.fromJson(body, RemoteConfigurationDto::class.java)
                    ConfigUpdated(dto)
                }
                // A 204 reaches this point with a null body, and it means the caller should keep
                // its current configuration.
                HttpURLConnection.HTTP_NO_CONTENT -> ConfigurationNotModified
                else -> throw RuntimeException(
                    "Unexpected HTTP ${rawResponse.statusCode} for remote config"
                )
            }
        }

    private const val NETWORK_INFO_URL = "https://api.example/api/v1/network-info"

    /**
     * Succeeds only on a 2xx response whose body parses as NetworkInfo.
     */
    fun getNetworkInfo(): Result<NetworkInfo> =
        HiveApiClient.get(NETWORK_INFO_URL, NetworkInfo::class.java)

    private const val REGISTRATION_URL = "https://api.example/api/v1/registration/timber"
    fun registerDevice(
        registration: DeviceRegistration
    ): Result<RegistrationSuccessDto> {

        // The registration object is serialized to UTF-8 JSON, and the response body is parsed
        // into RegistrationSuccessDto.
        return HiveApiClient.post(
            url = REGISTRATION_URL,
            body = registration,
            responseClass = RegistrationSuccessDto::class.java
        )
    }
    private const val MEASUREMENT_UPLOAD_URL = "https://api.example/api/v1/measurement/timber"

    /**
     * The call blocks for the whole upload and does not switch dispatcher here. The result holds
     * the raw response text, or an empty string on 204.
     */
    suspend fun uploadEncryptedChunk(chunk: ByteArray): Result<String> {
        return HiveApiClient.postBinary(url = MEASUREMENT_UPLOAD_URL, body = chunk)
    }


}
