package io.ipinfo.device

/** The IP version a lookup is made over. */
enum class DataRequest {
    V4,
    V6,
}
