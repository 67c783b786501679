/*
 * Lets suspending callers run a blocking query block and get its result.
 */
package com.norvinia.library.data.storage.commons

internal interface QueryRunner {
    suspend fun <T> run(block: () -> T): T
}
