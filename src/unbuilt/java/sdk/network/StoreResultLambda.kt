package sdk.network

/** Hands the result to the deferred repository starter. */
private class StoreResultLambda(
    private val result: SntpResult
) {
    /**
     * Starts the deferred repository with the held SNTP result.
     */
    suspend fun invoke() {
        DeferredRepositoryStarter.start(result)
    }
}
