/*
 * Defines the Room database for chat messages, posts, charts and users, and hands out one shared
 * instance per process through a double-checked lock.
 */
package com.example.aiprophet.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Raising the version needs a matching migration in the builder; upgrading from any other version
 * wipes all four tables through the destructive fallback.
 */
@Database(entities = [ChatMessageEntity::class, PostEntity::class, ChartEntity::class, UserEntity::class], version = 10, exportSchema = false)
@TypeConverters(LocationConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun chatMessageDao(): ChatMessageDao
    abstract fun postDao(): PostDao
    abstract fun chartDao(): ChartDao
    abstract fun userDao(): UserDao

    companion object {
        /**
         * Volatile makes the assigned instance visible to threads that read it outside the lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // This second null check inside the lock keeps two threads that both saw null from
                // each building a database.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "aiprophet_database"
                )
                .addMigrations(DatabaseMigration.MIGRATION_9_10)
                .fallbackToDestructiveMigration() // 如果迁移失败，使用破坏性迁移
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
