/*
 * Carries a user's profile and account flags and maps them to and from the UserEntity storage
 * shape. toEntity writes gender as its enum name and each date as LocalDateTime text, and
 * fromEntity reads them back with Gender.valueOf and LocalDateTime.parse, so the two conversions
 * must change together. createTime and lastLoginTime default to the moment the object is built.
 */
package com.example.aiprophet.model

import com.example.aiprophet.data.UserEntity
import java.time.LocalDateTime

/**
 * 用户领域模型
 * 对应数据库的 User Entity，用于业务逻辑
 */
data class User(
    val id: Long = 0,
    val phoneNumber: String,
    val nickname: String? = null,
    val avatar: String? = null,
    val background: String? = null,
    val gender: Gender? = null,
    val birthDate: LocalDateTime? = null,
    val isActive: Boolean = true,
    val isVerified: Boolean = false,
    val createTime: LocalDateTime = LocalDateTime.now(),
    val lastLoginTime: LocalDateTime = LocalDateTime.now()
) {
    /**
     * 转换为数据库Entity
     */
    fun toEntity(): UserEntity {
        // The id expression always yields id itself, so 0 stays 0. Each date becomes ISO-8601 text
        // that fromEntity can parse back.
        return UserEntity(
            id = id.takeIf { it != 0L } ?: 0L,
            phoneNumber = phoneNumber,
            nickname = nickname,
            avatar = avatar,
            background = background,
            gender = gender?.name,
            birthDate = birthDate?.toString(),
            isActive = isActive,
            isVerified = isVerified,
            createTime = createTime.toString(),
            lastLoginTime = lastLoginTime.toString()
        )
    }

    companion object {
        /**
         * 从数据库Entity创建领域模型
         */
        fun fromEntity(entity: UserEntity): User {
            // Gender.valueOf throws on a stored name with no matching constant, and
            // LocalDateTime.parse throws on malformed or non-ISO text.
            return User(
                id = entity.id,
                phoneNumber = entity.phoneNumber,
                nickname = entity.nickname,
                avatar = entity.avatar,
                background = entity.background,
                gender = entity.gender?.let { Gender.valueOf(it) },
                birthDate = entity.birthDate?.let { LocalDateTime.parse(it) },
                isActive = entity.isActive,
                isVerified = entity.isVerified,
                createTime = LocalDateTime.parse(entity.createTime),
                lastLoginTime = LocalDateTime.parse(entity.lastLoginTime)
            )
        }
    }
}
