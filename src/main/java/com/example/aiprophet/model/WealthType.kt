/*
 * Holds counts of direct and indirect wealth with descriptions of the strongest positions.
 */
package com.example.aiprophet.model

data class WealthType(
    val directWealth: Int,
    val indirectWealth: Int,
    val strongPositions: List<String>  // 财星最旺处位置描述
)
