/*
 * Declares the Room database over two entity tables, with one abstract DAO property that the
 * generated subclass supplies; its companion keeps a nullable, mutable instance field and runs its
 * init block once, when the companion is first loaded.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Database
import androidx.room.RoomDatabase
import com.weldedor.android.xmediator.core.internal.DataSource
import com.weldedor.android.xmediator.core.internal.Event
import com.weldedor.android.xmediator.core.internal.ImpressionDetailsEntity
import kotlinx.coroutines.c1
import kotlinx.coroutines.o0

/**
 * Raise version whenever an entity's columns change; exportSchema = false means Room writes no
 * schema file.
 */
@Database(entities = [Event::class, ImpressionDetailsEntity::class], version = 5, exportSchema = false)
internal abstract class XMediatorDatabase : RoomDatabase() {
    abstract val waterfallDao: DataSource

    companion object {
        var instance: XMediatorDatabase? = null

        init {
            // Creates a coroutine scope when the class is loaded
            o0.a(c1.b())
        }
    }
}
