package io.vallelin.locs.annotations

/**
 * Marks a public entry point of the SDK (written from its use on AndroidValleLin).
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Sources
