/*
 * Groups stem, branch and cross relation results with an integer overall harmony score.
 */
package com.example.aiprophet.model

data class PillarRelationResult(
    val stemRelation: StemRelationResult,
    val branchRelation: BranchRelationResult,
    val crossRelation: CrossRelationResult,
    val overallHarmony: Int
)
