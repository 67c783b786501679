package com.zalrobex.sdk.core.repository.sqlite.user

import android.content.Context
import com.zalrobex.sdk.core.database.user.UserDatabaseHelper
import com.zalrobex.sdk.core.repository.sqlite.OrmLiteBasicDataSource

/**
 * Ties an OrmLite data source for RAW to the user database, taking its helper from
 * UserDatabaseHelper.getInstance with the given context.
 */
abstract class UserOrmLiteBasicDataSource<RAW>(context: Context, typeParameterClass: Class<RAW>): OrmLiteBasicDataSource<RAW>(typeParameterClass, UserDatabaseHelper.getInstance(context))
