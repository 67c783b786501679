package com.garlano.android

import java.lang.ref.WeakReference

/**
 * Invokes [block] on the referenced object only if it's not null.
 *
 * Returns the referenced object or null.
 */
inline fun <T> WeakReference<T>.safeAlso(block: (T) -> Unit): T? {
    // The referent is read once into a local, so the block always gets the same object that passed
    // the null check.
    val ret: T = get() ?: return null
    ret.let(block)
    return ret
}

/**
 * Invokes [block] on the referenced object only if it's not null.
 *
 * Returns the referenced object or null.
 */
inline fun <T> WeakReference<T>.safeApply(block: T.() -> Unit): T? {
    val ret: T = get() ?: return null
    ret.apply(block)
    return ret
}

/**
 * Invokes [block] on the referenced object only if it's not null.
 *
 * Returns the function's result or null.
 */
inline fun <T, R : Any> WeakReference<T>.safeLet(block: (T) -> R?): R? {
    // Null comes back both when the referent was collected and when block itself returns null;
    // callers can't tell these apart.
    return get()?.let(block)
}

/**
 * Invokes [block] on the referenced object only if it's not null.
 *
 * Returns the function's result or null.
 */
inline fun <T, R : Any> WeakReference<T>.safeRun(block: T.() -> R?): R? {
    return get()?.run(block)
}

/**
 * Returns the referenced object or null if it's null or false when checked by [predicate].
 */
inline fun <T : Any> WeakReference<T>.safeTakeIf(predicate: (T) -> Boolean): T? {
    // A single get() call feeds both the predicate and the result, so a collection in between
    // can't change the answer.
    val ret = get() ?: return null
    return if (predicate(ret)) ret else null
}

/**
 * Returns the referenced object or null if it's null or true when checked by [predicate].
 */
inline fun <T : Any> WeakReference<T>.safeTakeUnless(predicate: (T) -> Boolean): T? {
    val ret = get() ?: return null
    return if (predicate(ret)) null else ret
}

/**
 * Invokes [block] on the object referenced by [receiver] only if it's not null.
 *
 * Returns the function's result or null.
 */
inline fun <T, R : Any> safeWith(receiver: WeakReference<T>, block: T.() -> R?): R? {
    return receiver.get()?.run(block)
}

/**
 * Invokes [block] on the referenced object only if it's not null.
 */
inline fun <T> WeakReference<T>.safeRunUnit(block: (T) -> Unit) {
    // Same single read as the others, but nothing is returned, so callers can't chain on the
    // referent.
    val ret = this.get() ?: return
    block(ret)
}

/**
 * Creates a weak reference to the receiver.
 */
inline fun <T> T.getWeak(): WeakReference<T> = weak()

/**
 * Creates a weak reference to the receiver.
 */
inline fun <T> T.weak(): WeakReference<T> = WeakReference(this)
