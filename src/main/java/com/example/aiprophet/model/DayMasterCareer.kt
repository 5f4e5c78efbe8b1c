package com.example.aiprophet.model

// 日主事业方向数据类
data class DayMasterCareer(
    val dayMaster: BaziElement,          // 日主
    val careerTendency: String,          // 事业倾向
    val workStyle: String,               // 工作风格
    val advantages: String,              // 事业优势
    val challenges: String,              // 事业挑战
    val suggestions: String              // 事业建议
)
