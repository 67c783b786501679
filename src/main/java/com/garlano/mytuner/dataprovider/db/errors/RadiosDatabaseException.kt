/*
 * Unchecked exception for database failures, with an optional message and cause.
 */
package com.garlano.mytuner.dataprovider.db.errors

class RadiosDatabaseException(message: String? = null, cause: Throwable? = null)
    : RuntimeException(message, cause)
