/*
 * Room database over both tables, built once and shared through getInstance; the companion also
 * exposes a coroutine scope on the IO dispatcher for running suspend DAO calls.
 */
package com.drabenex.xmediator.core.infrastructure.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

@Database(entities = [WaterfallResultEntity::class, ImpressionDetailsEntity::class], version = 1, exportSchema = false)
internal abstract class XMediatorDatabase : RoomDatabase() {
    abstract fun waterfallResultDao(): WaterfallResultsDao

    companion object {
        private const val DATABASE_NAME = "xmediator_db"
        val scope = CoroutineScope(Dispatchers.IO)

        @Volatile
        private var INSTANCE: XMediatorDatabase? = null

        /**
         * The volatile read skips the lock once the database is built, and the second check inside
         * synchronized stops two threads from building separate instances. Using
         * applicationContext avoids holding onto an Activity. A schema version change drops and
         * recreates the tables.
         */
        fun getInstance(context: Context): XMediatorDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: (Room.databaseBuilder(
                context.applicationContext,
                XMediatorDatabase::class.java,
                DATABASE_NAME
            ).fallbackToDestructiveMigration()
                .build()
                .also { INSTANCE = it })
        }
    }
}
