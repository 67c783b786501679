package com.norvinia.library.data

import com.norvinia.library.models.DateTime
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface ListenedBurstModelQueries : Transacter {
    fun <T : Any> selectAllFromLast30Days(mapper: (id: String, date_text: DateTime) -> T): Query<T>

    fun selectAllFromLast30Days(): Query<ListenedBurstModel>

    fun insertListenedBurst(id: String, date_text: DateTime)

    fun deleteExpiredListenedBurst()
}
