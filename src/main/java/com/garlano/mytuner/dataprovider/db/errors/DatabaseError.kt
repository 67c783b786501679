package com.garlano.mytuner.dataprovider.db.errors

/**
 * Result of checking the database copy on the device before a session is opened.
 */
enum class DatabaseError {
    NO_ERRORS,
    DB_MISSING,
    WRONG_SCHEMA,
    SETTINGS_ERROR,
    OTHER
}
