package com.example.aiprophet.model

// 交叉关系结果
data class CrossRelationResult(
    val stem1BranchElement2: String,
    val stem2BranchElement1: String,
    val powerBalance: String
)
