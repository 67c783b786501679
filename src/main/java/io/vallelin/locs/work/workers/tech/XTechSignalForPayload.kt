package io.vallelin.locs.work.workers.tech

// Values that stand for "no data available" in primitive fields. Fields holding these values are
// dropped from the payload.
const val DEFAULT_INT = -1
/**
 * Long.nullIfDefault spells out the same -1L as its default instead of using this constant.
 */
const val DEFAULT_LONG = -1L

// BluetoothClass major device class value that carries no information; filtered out.
const val BT_CLASS_USELESS_VALUE = 7936

// BluetoothClass major device class value used when the type is unknown.
const val BT_CLASS_DEFAULT_INT = 0

/**
 * Checks whether `this` integer value matches [default] or any of the provided [defaults],
 * returning null if it does.
 *
 * @param default the default value
 * @param defaults further default values
 *
 * @return [Int] or null if default
 */
fun Int.nullIfDefault(default: Int = DEFAULT_INT, vararg defaults: Int): Int? {
    // The vararg comes after default, so extra values need default passed first:
    // 7936.nullIfDefault(BT_CLASS_DEFAULT_INT, BT_CLASS_USELESS_VALUE) gives null,
    // 5.nullIfDefault() gives 5.
    return if (defaults.plus(default)
                    .contains(this)) null else this
}

/**
 * Checks whether `this` long value matches the provided [default], returning null if it
 * does.
 *
 * @param default the default value
 *
 * @return [Long] or null if default
 */
fun Long.nullIfDefault(default: Long = -1L): Long? =
        if (this == default) null else this

/**
 * Checks whether `this` string is empty, returning null if it is.
 *
 * @return [String] or null if empty
 */
fun String.nullIfEmpty(): String? = if (isEmpty()) null else this

/**
 * Checks whether `this` collection is empty, returning null if it is.
 *
 * @return [Collection] or null if empty
 */
fun <T> Collection<T>.nullIfEmpty(): Collection<T>? = if (isEmpty()) null else this
