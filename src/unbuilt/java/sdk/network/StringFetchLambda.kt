/*
 * Holds an owner and an input so that run can later pass both to
 * IdentityManager.registerIfChanged.
 */
package sdk.network

class StringFetchLambda(
    private val owner: IdentityManager,
    private val input: String,
) {
    suspend fun run() {
        IdentityManager.registerIfChanged(owner, input)
    }
}
