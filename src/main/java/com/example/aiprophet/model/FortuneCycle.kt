/*
 * Holds one fortune period label with its element, both as plain strings.
 */
package com.example.aiprophet.model

data class FortuneCycle(
    val period: String,  // 运势周期
    val element: String  // 五行属性
)
