/*
 * Room data-access interface for the user_entity table, whose SQL Room generates. Reads filter on
 * isActive = 1, so deactivateUser hides a row from lookups without deleting it; the single-column
 * updates change one field by id, and getAllActiveUsers emits a fresh list whenever rows change.
 */
package com.example.aiprophet.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {
    
    /**
     * Returns the new row id; an id of 0 counts as unset, so Room generates it.
     */
    @Insert
    suspend fun insertUser(user: UserEntity): Long
    
    @Update
    suspend fun updateUser(user: UserEntity)
    
    @Query("SELECT * FROM user_entity WHERE id = :userId AND isActive = 1")
    suspend fun getUserById(userId: Long): UserEntity?
    
    @Query("SELECT * FROM user_entity WHERE phoneNumber = :phoneNumber AND isActive = 1")
    suspend fun getUserByPhoneNumber(phoneNumber: String): UserEntity?
    
    @Query("SELECT * FROM user_entity WHERE isActive = 1 ORDER BY lastLoginTime DESC")
    fun getAllActiveUsers(): Flow<List<UserEntity>>
    
    @Query("UPDATE user_entity SET isActive = 0 WHERE id = :userId")
    suspend fun deactivateUser(userId: Long)
    
    @Query("UPDATE user_entity SET nickname = :nickname WHERE id = :userId")
    suspend fun updateNickname(userId: Long, nickname: String)
    
    @Query("UPDATE user_entity SET avatar = :avatar WHERE id = :userId")
    suspend fun updateAvatar(userId: Long, avatar: String)
    
    /**
     * lastLoginTime is text, so the DESC order in getAllActiveUsers compares strings, not dates.
     */
    @Query("UPDATE user_entity SET lastLoginTime = :lastLoginTime WHERE id = :userId")
    suspend fun updateLastLoginTime(userId: Long, lastLoginTime: String)
    
    @Query("UPDATE user_entity SET isVerified = :isVerified WHERE id = :userId")
    suspend fun updateVerificationStatus(userId: Long, isVerified: Boolean)
    
    @Query("UPDATE user_entity SET gender = :gender WHERE id = :userId")
    suspend fun updateGender(userId: Long, gender: String?)
    
    @Query("UPDATE user_entity SET birthDate = :birthDate WHERE id = :userId")
    suspend fun updateBirthDate(userId: Long, birthDate: String?)
    
    /**
     * Counts inactive rows too and returns a number, so callers test for greater than zero.
     */
    @Query("SELECT COUNT(*) FROM user_entity WHERE phoneNumber = :phoneNumber")
    suspend fun isPhoneNumberExists(phoneNumber: String): Int
}
