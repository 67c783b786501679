/*
 * Suspends to update the identity manager's identity, passing null.
 */
package sdk.network

class IdentityManagerContinuation(private val identityManager: IdentityManager) {
    suspend fun invokeSuspend(): Any? {
        return identityManager.updateIdentity(null)
    }
}
