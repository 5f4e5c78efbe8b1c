/*
 * Stores one saved birth chart: person details, a birth place kept through the registered type
 * converter, eight stem and branch strings, a relationship label and a creation time.
 */
package com.example.aiprophet.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.aiprophet.model.LocationSelection

/**
 * The default createdAt is taken when the object is built, and it sets the DAO's newest-first
 * order.
 */
@Entity(tableName = "charts")
data class ChartEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    
    val name: String,
    val birthDateTimeStr: String,
    val genderStr: String,
    val lunarDate: String,
    val birthPlace: LocationSelection = LocationSelection(),
    
    // 四柱八字数据（以字符串形式存储）
    val yearStem: String,  // 年干
    val yearBranch: String, // 年支
    val monthStem: String,  // 月干
    val monthBranch: String, // 月支
    val dayStem: String,    // 日干
    val dayBranch: String,  // 日支
    val hourStem: String,   // 时干
    val hourBranch: String, // 时支
    
    // 关系类型
    val relationshipType: String = "其他",
    
    val createdAt: Long = System.currentTimeMillis()
)
