package com.garlano.mytuner.dataprovider.db.objects

/**
 * An item backed by a row of the content database.
 */
interface DbItem
