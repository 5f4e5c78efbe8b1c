/*
 * Holds the schema step from database version 9 to 10, which creates the posts table. Its SQL must
 * match the posts definition Room validates on open, or validation reports a mismatch.
 */
package com.example.aiprophet.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DatabaseMigration {
    /**
     * Version 10 adds the community posts table.
     */
    val MIGRATION_9_10 = object : Migration(9, 10) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // IF NOT EXISTS lets this step run without error when a posts table is already
            // present.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS `posts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`userId` TEXT NOT NULL, `userName` TEXT NOT NULL, `userAvatar` TEXT, `content` TEXT NOT NULL, " +
                    "`imageUrl` TEXT, `likes` INTEGER NOT NULL, `comments` INTEGER NOT NULL, " +
                    "`isFounderPost` INTEGER NOT NULL, `category` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)"
            )
        }
    }
}
