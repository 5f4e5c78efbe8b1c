package com.example.aiprophet.viewmodel

import com.example.aiprophet.data.UserEntity

/** 按手机号查找本地保存的用户。 */
internal suspend fun AuthViewModel.findUserByPhone(phoneNumber: String): UserEntity? {
    return userDao.getUserByPhoneNumber(phoneNumber)
}
