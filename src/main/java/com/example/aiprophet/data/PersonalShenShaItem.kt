/*
 * Holds one named, weighted item. meaning returns description, and a weight of zero or more counts
 * as good luck.
 */
package com.example.aiprophet.data

/**
 * 个人神煞条目；权重为负表示不利
 */
data class PersonalShenShaItem(
    val name: String,
    val weight: Double,
    val description: String,
    val branches: List<String> = emptyList()
) {
    val meaning: String get() = description
    val isGoodLuck: Boolean get() = weight >= 0
}

/**
 * 每日运势卡片显示的神煞，与 PersonalShenShaItem 是同一个概念
 */
typealias ShenShaInfo = PersonalShenShaItem
