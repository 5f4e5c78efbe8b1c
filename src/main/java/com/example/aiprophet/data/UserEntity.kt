package com.example.aiprophet.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 用户实体 - 存储用户基本信息
 */
@Entity(tableName = "user_entity")
data class UserEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    
    val phoneNumber: String,              // 手机号
    val nickname: String?,                // 用户昵称
    val avatar: String?,                  // 用户头像
    val background: String?,               // 背景
    val gender: String?,                   // 性别
    val birthDate: String?,               // 出生日期
    val isActive: Boolean,                // 是否激活
    val isVerified: Boolean,              // 是否已验证
    val createTime: String,               // 创建时间
    val lastLoginTime: String             // 最后登录时间
)
