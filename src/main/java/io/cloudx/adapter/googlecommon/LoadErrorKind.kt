package io.cloudx.adapter.googlecommon

/** Category of an ad load error. */
internal enum class LoadErrorKind {
    APP_ID_MISSING,

    INVALID_REQUEST,

    /**
     * Catch-all for errors that are neither of the two named kinds.
     */
    OTHER,
}
