/*
 * Declares the database entry point: transactions plus listened-burst queries.
 */
package com.norvinia

import com.norvinia.library.data.ListenedBurstModelQueries
import com.squareup.sqldelight.Transacter

interface Database: Transacter {
    val listenedBurstModelQueries: ListenedBurstModelQueries
}
