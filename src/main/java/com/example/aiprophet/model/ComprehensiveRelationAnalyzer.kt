/*
 * Compares two pillars three ways: stem against stem, branch against branch, and across, where one
 * pillar's stem is paired with the other's branch. Each comparison asks the relation helpers for
 * the flags it needs and wraps them in a result object. The stem and branch flags then feed one
 * harmony score in the range 0 to 100, which is returned together with all three results. All
 * functions live on a stateless object, so calls can come in any order.
 */
package com.example.aiprophet.model

/**
 * 综合关系分析器
 * 整合天干地支的所有关系分析
 */
object ComprehensiveRelationAnalyzer {
    
    /**
     * 分析两个柱之间的完整关系
     */
    fun analyzePillarRelation(
        pillar1: BaziPillar,
        pillar2: BaziPillar
    ): PillarRelationResult {
        // The stem and branch results must exist before the harmony step, because that step reads
        // their flags.
        val stemRelation = analyzeStemRelation(pillar1.stem, pillar2.stem)
        val branchRelation = analyzeBranchRelation(pillar1.branch, pillar2.branch)
        val crossRelation = analyzeCrossRelation(pillar1, pillar2)
        
        return PillarRelationResult(
            stemRelation = stemRelation,
            branchRelation = branchRelation,
            crossRelation = crossRelation,
            overallHarmony = calculateOverallHarmony(stemRelation, branchRelation, crossRelation)
        )
    }
    
    /**
     * 分析天干关系
     */
    private fun analyzeStemRelation(stem1: HeavenlyStem, stem2: HeavenlyStem): StemRelationResult {
        return StemRelationResult(
            isHe = HeavenlyStemRelations.isHeRelation(stem1, stem2),
            isChong = HeavenlyStemRelations.isChongRelation(stem1, stem2),
            isKe = HeavenlyStemRelations.isKeRelation(stem1, stem2),
            isSheng = false,
            heElement = HeavenlyStemRelations.getHeElement(stem1, stem2)
        )
    }
    
    /**
     * 分析地支关系
     */
    private fun analyzeBranchRelation(branch1: EarthlyBranch, branch2: EarthlyBranch): BranchRelationResult {
        return BranchRelationResult(
            isLiuChong = EarthlyBranchRelations.isLiuChong(branch1, branch2),
            isLiuHe = EarthlyBranchRelations.isLiuHe(branch1, branch2),
            isSanHePartial = EarthlyBranchRelations.isSanHePartial(branch1, branch2),
            isSanXing = EarthlyBranchRelations.isSanXing(branch1, branch2),
            isLiuHai = EarthlyBranchRelations.isLiuHai(branch1, branch2),
            liuHeElement = EarthlyBranchRelations.getLiuHeElement(branch1, branch2)
        )
    }
    
    /**
     * 分析交叉关系（一个人的天干与另一个人的地支）
     */
    private fun analyzeCrossRelation(pillar1: BaziPillar, pillar2: BaziPillar): CrossRelationResult {
        // Each element pair is plain text in the form "<stem element>-<branch element>", built
        // from the element enum names once in each direction.
        return CrossRelationResult(
            stem1BranchElement2 = "${pillar1.stem.element.name}-${pillar2.branch.element.name}",
            stem2BranchElement1 = "${pillar2.stem.element.name}-${pillar1.branch.element.name}",
            powerBalance = calculatePowerBalance(pillar1, pillar2)
        )
    }
    
    /**
     * 计算整体和谐度
     */
    private fun calculateOverallHarmony(
        stemRelation: StemRelationResult,
        branchRelation: BranchRelationResult,
        crossRelation: CrossRelationResult
    ): Int {
        // Starts from a neutral 50 and applies at most one stem adjustment and at most one branch
        // adjustment.
        var harmony = 50
        
        // 天干关系影响
        when {
            // when takes only the first true branch, so a pair that is both He and Ke gets +20,
            // not +10.
            stemRelation.isHe -> harmony += 20
            stemRelation.isSheng -> harmony += 10
            stemRelation.isChong -> harmony -= 15
            stemRelation.isKe -> harmony -= 10
        }
        
        // 地支关系影响
        when {
            // Branch checks follow the same first-match rule, in this order of priority. For
            // example, He stems with LiuChong branches give 50 + 20 - 20 = 50.
            branchRelation.isLiuHe -> harmony += 15
            branchRelation.isSanHePartial -> harmony += 10
            branchRelation.isLiuChong -> harmony -= 20
            branchRelation.isSanXing -> harmony -= 15
            branchRelation.isLiuHai -> harmony -= 10
        }
        
        // 限制范围
        return harmony.coerceIn(0, 100)
    }
    
    /**
     * 计算力量平衡
     */
    private fun calculatePowerBalance(pillar1: BaziPillar, pillar2: BaziPillar): String {
        // 简化版：固定返回力量平衡
        return "力量相对平衡"
    }
}
