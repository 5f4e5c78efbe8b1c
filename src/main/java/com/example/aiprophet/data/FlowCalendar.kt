package com.example.aiprophet.data

/**
 * 流年、流月、流日的干支
 */
data class FlowCalendar(
    val yearGan: TianGan,
    val yearZhi: DiZhi,
    val monthGan: TianGan,
    val monthZhi: DiZhi,
    val dayGan: TianGan,
    val dayZhi: DiZhi
)
