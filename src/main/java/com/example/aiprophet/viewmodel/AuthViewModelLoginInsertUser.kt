package com.example.aiprophet.viewmodel

import com.example.aiprophet.model.User

/** 插入新建的用户记录，返回其 ID。 */
internal suspend fun AuthViewModel.insertNewUser(newUser: User): Long {
    return userDao.insertUser(newUser.toEntity())
}
