/*
 * Pairs a resource type, held as text, with a count.
 */
package sdk.data.model.webbrowsing

data class ResourceTypeStat(
    val type: String,
    val count: Int
)
