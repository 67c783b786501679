/*
 * Lists call kinds: Wi-Fi, VoIP, regular, or NONE.
 */
package sdk.data.model.voice

enum class CallType {
    WIFI_CALL,
    VOIP_CALL,
    REGULAR_CALL,
    NONE
}
