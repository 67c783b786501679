package sdk.network

/**
 * Provides current system time in milliseconds.
 */
internal class CurrentTimeSupplier : () -> Long {
    /**
     * @return current time in milliseconds
     */
    override fun invoke(): Long = now()

    /**
     * @return current time in milliseconds
     */
    private fun now(): Long = System.currentTimeMillis()

    /**
     * One shared instance is enough because the class holds no state.
     */
    companion object {
        /**
         * Singleton instance.
         */
        val instance = CurrentTimeSupplier()
    }
}
