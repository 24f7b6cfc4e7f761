/*
 * Room database that holds the event table and is exposed as a single, lazily built instance for
 * the process.
 */
package com.drabenex.xmediator.healthcheck.infrastructure.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Event::class], version = 3, exportSchema = false)
abstract class HealthCheckDatabase : RoomDatabase() {

    abstract fun eventDao(): EventDao

    companion object {

        private const val DATABASE_NAME = "healthcheck_db"

        private var INSTANCE: HealthCheckDatabase? = null

        fun getInstance(context: Context): HealthCheckDatabase {
            // When an instance is already cached it is returned without taking the lock. Otherwise
            // the database is built under the companion object's lock.
            return INSTANCE ?: synchronized(this) {
                // Using applicationContext means no Activity is held.
                // fallbackToDestructiveMigration drops and recreates the tables when the stored
                // schema version differs and no migration exists, so any stored events are lost.
                val instance = Room.databaseBuilder(
                    context.applicationContext, HealthCheckDatabase::class.java, DATABASE_NAME
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
