/*
 * Stores an account id and its creation time as one ORMLite row in account_info, exposed through
 * WeplanAccount. The creation time is kept as epoch millis and rebuilt into a WeplanDate on each
 * read. Invoking the entity with a date stamps that time, while update copies both fields from
 * another account.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.AccountExtra
import com.zalrobex.weplansdk.WeplanAccount
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "account_info")
class AccountInfoEntity : WeplanAccount, Function1<WeplanDate, AccountInfoEntity> {

    @DatabaseField(columnName = Field.ID, generatedId = true, allowGeneratedIdInsert = true)
    var id: Int = 0

    @DatabaseField(columnName = Field.USER_ACCOUNT)
    override var weplanAccountId: String = ""
        private set

    @DatabaseField(columnName = Field.CREATION_TIMESTAMP)
    private var creationTimestamp: Long = 0L

    override fun getCreationDate(): WeplanDate = WeplanDate(creationTimestamp)

    /**
     * Returns this same instance, so the call can be chained before a save.
     */
    override fun invoke(date: WeplanDate): AccountInfoEntity = apply {
        creationTimestamp = date.millis
    }

    fun update(account: WeplanAccount): AccountInfoEntity = apply {
        weplanAccountId = account.weplanAccountId
        creationTimestamp = account.getCreationDate().millis
    }

    /**
     * Only the account id changes here, and the stored creation time is kept.
     */
    fun updateExtra(accountExtra: AccountExtra){
        weplanAccountId = accountExtra.weplanAccountId
    }

    object Field {
        const val ID = "_id"
        const val USER_ACCOUNT = "user_account"
        const val CREATION_TIMESTAMP = "creation_timestamp"
    }
}
