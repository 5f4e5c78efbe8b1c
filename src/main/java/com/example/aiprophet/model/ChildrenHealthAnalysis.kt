package com.example.aiprophet.model

/**
 * 子女健康分析
 */
data class ChildrenHealthAnalysis(
    val sonHealth: String,                    // 儿子健康特点
    val daughterHealth: String,               // 女儿健康特点
    val healthWarnings: List<String>          // 健康警示
)
