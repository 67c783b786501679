/*
 * Stores a ulid, an rlp id and a creation time as one ORMLite row in temporal_id, read through the
 * TemporalId interface.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.TemporalId
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "temporal_id")
class TemporalIdEntity : TemporalId {

    @DatabaseField(columnName = Field.ID, allowGeneratedIdInsert = true, generatedId = true)
    var rowId: Int = 0

    @DatabaseField(columnName = Field.ULID)
    var ulid: String = ""

    @DatabaseField(columnName = Field.RLP_ID)
    var idRlp: String = ""

    @DatabaseField(columnName = Field.CREATION_TIMESTAMP)
    var creationTimestamp: Long = 0

    /**
     * Built on first access and then fixed, so changing creationTimestamp later does not change
     * creationDate.
     */
    private val lazyCreationDate: WeplanDate by lazy { WeplanDate(creationTimestamp) }

    override val creationDate: WeplanDate
        get() = lazyCreationDate

    /**
     * The interface names map onto the column fields: rlpId reads idRlp, and id reads ulid rather
     * than rowId.
     */
    override val rlpId: String
        get() = idRlp
    override val id: String
        get() = ulid

    object Field {
        const val ID = "_id"
        const val ULID = "ulid"
        const val RLP_ID = "rlp_id"
        const val CREATION_TIMESTAMP = "creation_timestamp"
    }

}
