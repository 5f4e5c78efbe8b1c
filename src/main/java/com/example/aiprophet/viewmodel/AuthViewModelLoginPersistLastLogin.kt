package com.example.aiprophet.viewmodel

import com.example.aiprophet.data.UserEntity

import java.time.LocalDateTime

/** 更新本地已有用户记录的最近登录时间。 */
internal suspend fun AuthViewModel.persistLastLogin(existingEntity: UserEntity, now: LocalDateTime) {
    userDao.updateLastLoginTime(existingEntity.id, now.toString())
}
