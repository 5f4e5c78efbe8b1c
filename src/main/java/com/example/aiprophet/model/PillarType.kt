package com.example.aiprophet.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 八字结构类型枚举
 */
@Parcelize
enum class PillarType : Parcelable {
    YEAR,    // 年柱
    MONTH,   // 月柱
    DAY,     // 日柱
    HOUR,    // 时柱
    /**
     * These two are fortune periods, not the four birth-chart pillars above.
     */
    MAJOR_FORTUNE, // 大运
    YEAR_FORTUNE;  // 流年
}
