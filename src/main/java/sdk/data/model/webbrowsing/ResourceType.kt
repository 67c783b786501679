package sdk.data.model.webbrowsing

/**
 * Type of a loaded resource.
 */
enum class ResourceType {
    HTML,
    CSS,
    JAVASCRIPT,
    IMAGE,
    FONT,
    JSON,
    XML,
    MEDIA,
    /**
     * Fallback for resources that match none of the types above.
     */
    OTHER
}
