/*
 * Holds the typed stem and branch pairs for year, month, day and hour.
 */
package com.example.aiprophet.data

data class BaZi(
    val yearGan: TianGan,
    val yearZhi: DiZhi,
    val monthGan: TianGan,
    val monthZhi: DiZhi,
    val dayGan: TianGan,
    val dayZhi: DiZhi,
    val hourGan: TianGan,
    val hourZhi: DiZhi
)
