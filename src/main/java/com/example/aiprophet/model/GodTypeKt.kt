@file:JvmName("GodTypeKt")

package com.example.aiprophet.model

/**
 * 扩展函数，用于分析地支特性
 */

/**
 * 分析地支在八字中的十神
 */
fun BaziPillar.getBranchGodType(): GodType {
    val stemElement = this.stem.element
    val branchElement = this.branch.element
    
    // 计算地支对本柱天干的生克关系
    return when {
        branchElement.controls(stemElement) -> {
            // 地支克天干
            if (this.branch.ordinal % 2 == 0) GodType.OFFICIAL else GodType.SEVEN_KILLING  // 阳支=正官，阴支=七杀
        }
        stemElement.controls(branchElement) -> {
            // 天干克地支
            if (this.branch.ordinal % 2 == 0) GodType.DIRECT_WEALTH else GodType.INDIRECT_WEALTH  // 阳支=正财，阴支=偏财
        }
        branchElement.generates(stemElement) -> {
            // 地支生天干
            if (this.branch.ordinal % 2 == 0) GodType.DIRECT_PRINT else GodType.INDIRECT_PRINT  // 阳支=正印，阴支=偏印
        }
        stemElement.generates(branchElement) -> {
            // 天干生地支
            if (this.branch.ordinal % 2 == 0) GodType.FOOD_GOD else GodType.HURTING_OFFICER  // 阳支=食神，阴支=伤官
        }
        branchElement == stemElement -> {
            // 同类
            if (this.branch.ordinal % 2 == 0) GodType.DIRECT_OFFICER else GodType.INDIRECT_OFFICER
        }
        else -> GodType.OFFICIAL // 默认
    }
}

/**
 * 判断地支对日主是否有利
 */
fun BaziPillar.isBranchGodFavorable(): Boolean {
    // The element comes from this pillar's own stem.
    val dayMasterElement = this.stem.element
    val branchElement = this.branch.element
    
    // 简化判断：按天干五行是否为木火区分
    return when {
        // 天干为木或火时，金水土有利
        dayMasterElement == BaziElement.WOOD || dayMasterElement == BaziElement.FIRE -> {
            branchElement == BaziElement.METAL || branchElement == BaziElement.WATER || branchElement == BaziElement.EARTH
        }
        // 其余情况，木火有利
        else -> {
            branchElement == BaziElement.WOOD || branchElement == BaziElement.FIRE
        }
    }
}
