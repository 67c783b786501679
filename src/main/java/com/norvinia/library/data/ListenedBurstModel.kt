package com.norvinia.library.data

import com.norvinia.library.models.DateTime
import com.squareup.sqldelight.ColumnAdapter

/**
 * A row of the listenedBurstModel table: a burst the user heard and when.
 */
data class ListenedBurstModel(
    val id: String,
    val date_text: DateTime
) {
    class Adapter(
        val date_textAdapter: ColumnAdapter<DateTime, String>
    )
}
