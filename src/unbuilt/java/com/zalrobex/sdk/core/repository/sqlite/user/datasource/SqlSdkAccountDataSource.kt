/*
 * Keeps account info in the user database. save copies an AccountInfo into a fresh
 * AccountInfoEntity and writes it with createOrUpdate. get returns whatever getFirst yields for
 * the table.
 */
package com.zalrobex.sdk.core.repository.sqlite.user.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.user.UserOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.user.model.AccountInfoEntity
import com.zalrobex.weplansdk.AccountDataSource
import com.zalrobex.weplansdk.AccountInfo

class SqlSdkAccountDataSource(context: Context): UserOrmLiteBasicDataSource<AccountInfoEntity>(context, AccountInfoEntity::class.java),
    AccountDataSource {

    override fun save(data: AccountInfo) {
        // Save in Entity
        AccountInfoEntity().also {
            // The new entity holds nothing until update copies the fields of data into it.
            it.update(data)

            // Save in user database
            dao.createOrUpdate(it)
        }
    }

    override fun get(): AccountInfo? = getFirst()
}
