package com.example.aiprophet.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 命盘基础信息
 */
@Parcelize
data class ChartInfo(
    val id: Long,
    val name: String,
    val gender: Gender,
    val relationshipType: String  // 关系类型文本
) : Parcelable
