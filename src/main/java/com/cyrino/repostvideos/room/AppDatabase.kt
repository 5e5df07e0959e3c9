/*
 * Gives the app one Room database file, down_info.db, with the DownInfo table. getInstance builds
 * it on first use and hands the same instance to every later caller.
 */
package com.cyrino.repostvideos.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [DownInfo::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun downloadInfoDao(): DownInfoDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /** The one database; the detail screen reads it on the main thread. */
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            // Checked again inside the lock so that two threads that both saw null build only one
            // database. Using applicationContext keeps the singleton from holding an activity.
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "down_info.db")
                .allowMainThreadQueries()
                .build()
                .also { instance = it }
        }
    }
}
