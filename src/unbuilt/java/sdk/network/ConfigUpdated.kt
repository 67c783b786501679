/*
 * Carries a freshly received remote configuration as an ApiResult, with equality and hash based
 * only on the wrapped config.
 */
package sdk.network

import sdk.network.data.remote.model.RemoteConfigurationDto

class ConfigUpdated(
    val config: RemoteConfigurationDto,
) : ApiResult() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact classes instead of using an is-check, so an instance of a subclass never
        // equals this one.
        if (other == null || this::class != other::class) return false
        if (config != (other as ConfigUpdated).config) return false
        return true
    }

    override fun hashCode(): Int {
        return config.hashCode()
    }

    override fun toString(): String {
        return "Updated(config=$config)"
    }
}
