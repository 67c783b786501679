package io.ipinfo.device.utils

/**
 * The value appended to a query before it is hashed into its `h` signature. Nothing in the SDK sets it,
 * so it stays empty.
 */
object ConfigHolder {
    @Volatile
    private var value: String = ""

    fun getCurrentValue(): String = value
}
