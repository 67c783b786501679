/*
 * Runs each query block on the given dispatcher, suspending the caller until the block returns.
 */
package com.norvinia.library.data.storage.commons

import com.squareup.sqldelight.Transacter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class TransacterQueryRunner(
    private val transacter: Transacter,
    private val dispatcher: CoroutineDispatcher
) : QueryRunner {

    /**
     * withContext passes the block's result or its exception back to the caller.
     */
    override suspend fun <T> run(block: () -> T): T = withContext(dispatcher) {
        block()
    }
}
