/*
 * Enumerates the ten god types with Chinese labels and derives one from a day master and either
 * another stem or a branch, by comparing element relations and yin-yang. The stem overload of
 * `fromRelation` is the core table. The branch overload either applies the same table to the
 * branch itself or defers to the branch's first hidden stem. `isFavorable` splits the types by
 * whether the chart is strong. The BaziPillar extensions below judge a pillar's branch against
 * that pillar's own stem, using the parity of the branch ordinal instead of yin-yang, and apply a
 * fixed element rule for favorability.
 */
package com.example.aiprophet.model

enum class GodType(
    val chineseName: String,
    val description: String
) {
    DIRECT_OFFICER("比肩", "同性同五行"),  // 比肩
    INDIRECT_OFFICER("劫财", "异性同五行"),  // 劫财
    FOOD_GOD("食神", "我生者同性"),  // 食神
    HURTING_OFFICER("伤官", "我生者异性"),  // 伤官
    INDIRECT_WEALTH("偏财", "我克者同性"),  // 偏财
    DIRECT_WEALTH("正财", "我克者异性"),  // 正财
    SEVEN_KILLING("七杀", "克我者同性"),  // 七杀
    OFFICIAL("正官", "克我者异性"),  // 正官
    INDIRECT_PRINT("偏印", "生我者同性"),  // 偏印
    DIRECT_PRINT("正印", "生我者异性");  // 正印
    
    /**
     * Wealth and print types use two characters so that 偏财/正财 and 偏印/正印 stay distinguishable,
     * since their first characters coincide.
     */
    val shortName: String
        get() = when (this) {
            DIRECT_OFFICER -> "比"
            INDIRECT_OFFICER -> "劫"
            FOOD_GOD -> "食"
            HURTING_OFFICER -> "伤"
            INDIRECT_WEALTH -> "偏财"
            DIRECT_WEALTH -> "正财"
            SEVEN_KILLING -> "杀"
            OFFICIAL -> "官"
            INDIRECT_PRINT -> "偏印"
            DIRECT_PRINT -> "正印"
        }
    
    // 判断十神对命局的影响
    fun isFavorable(isStrong: Boolean): Boolean {
        // Partitions the ten types. When strong, the six output, wealth and control types are
        // favorable; when weak, the other four (the print and same-element types) are. No type is
        // favorable in both cases.
        return if (isStrong) {
            // 身强时，喜泄、耗、克
            this == FOOD_GOD || this == HURTING_OFFICER || 
            this == DIRECT_WEALTH || this == INDIRECT_WEALTH || 
            this == OFFICIAL || this == SEVEN_KILLING
        } else {
            // 身弱时，喜生、扶
            this == DIRECT_PRINT || this == INDIRECT_PRINT || 
            this == DIRECT_OFFICER || this == INDIRECT_OFFICER
        }
    }
    
    companion object {
        // 五行性质推断十神
        fun fromRelation(dayMaster: HeavenlyStem, otherStem: HeavenlyStem): GodType {
            val dayElement = dayMaster.element
            val otherElement = otherStem.element
            val dayYinYang = dayMaster.yinYang
            val otherYinYang = otherStem.yinYang
            
            // Identical elements match the first pair of branches, and every distinct element pair
            // satisfies exactly one of the four generate/control directions, so the yin-yang
            // comparison alone chooses within each pair. Example: day master WOOD and other stem
            // EARTH with the same `yinYang` gives INDIRECT_WEALTH, because WOOD controls EARTH;
            // with differing `yinYang` it gives DIRECT_WEALTH.
            return when {
                // 同五行，同阴阳
                dayElement == otherElement && dayYinYang == otherYinYang -> DIRECT_OFFICER  // 比肩
                
                // 同五行，异阴阳
                dayElement == otherElement && dayYinYang != otherYinYang -> INDIRECT_OFFICER  // 劫财
                
                // 我生者，同阴阳
                dayElement.generates(otherElement) && dayYinYang == otherYinYang -> FOOD_GOD  // 食神
                
                // 我生者，异阴阳
                dayElement.generates(otherElement) && dayYinYang != otherYinYang -> HURTING_OFFICER  // 伤官
                
                // 生我者，同阴阳
                otherElement.generates(dayElement) && dayYinYang == otherYinYang -> INDIRECT_PRINT  // 偏印
                
                // 生我者，异阴阳
                otherElement.generates(dayElement) && dayYinYang != otherYinYang -> DIRECT_PRINT  // 正印
                
                // 克我者，同阴阳
                otherElement.controls(dayElement) && dayYinYang == otherYinYang -> SEVEN_KILLING  // 七杀
                
                // 克我者，异阴阳
                otherElement.controls(dayElement) && dayYinYang != otherYinYang -> OFFICIAL  // 正官
                
                // 我克者，同阴阳
                dayElement.controls(otherElement) && dayYinYang == otherYinYang -> INDIRECT_WEALTH  // 偏财
                
                // 我克者，异阴阳
                dayElement.controls(otherElement) && dayYinYang != otherYinYang -> DIRECT_WEALTH  // 正财

                else -> OFFICIAL  // 默认为正官
            }
        }
        
        // 从地支五行判断十神
        fun fromRelation(dayMaster: HeavenlyStem, branch: EarthlyBranch): GodType {
            // A branch with no hidden stems is judged by its own element and `yinYang`, through a
            // table identical to the stem overload.
            val hiddenStems = branch.hiddenStems
            if (hiddenStems.isEmpty()) {
                val dayElement = dayMaster.element
                val branchElement = branch.element
                val dayYinYang = dayMaster.yinYang
                val branchYinYang = branch.yinYang
                
                return when {
                    // 同五行，同阴阳
                    dayElement == branchElement && dayYinYang == branchYinYang -> DIRECT_OFFICER  // 比肩
                    
                    // 同五行，异阴阳
                    dayElement == branchElement && dayYinYang != branchYinYang -> INDIRECT_OFFICER  // 劫财
                    
                    // 我生者，同阴阳
                    dayElement.generates(branchElement) && dayYinYang == branchYinYang -> FOOD_GOD  // 食神
                    
                    // 我生者，异阴阳
                    dayElement.generates(branchElement) && dayYinYang != branchYinYang -> HURTING_OFFICER  // 伤官
                    
                    // 生我者，同阴阳
                    branchElement.generates(dayElement) && dayYinYang == branchYinYang -> INDIRECT_PRINT  // 偏印
                    
                    // 生我者，异阴阳
                    branchElement.generates(dayElement) && dayYinYang != branchYinYang -> DIRECT_PRINT  // 正印
                    
                    // 克我者，同阴阳
                    branchElement.controls(dayElement) && dayYinYang == branchYinYang -> SEVEN_KILLING  // 七杀
                    
                    // 克我者，异阴阳
                    branchElement.controls(dayElement) && dayYinYang != branchYinYang -> OFFICIAL  // 正官
                    
                    // 我克者，同阴阳
                    dayElement.controls(branchElement) && dayYinYang == branchYinYang -> INDIRECT_WEALTH  // 偏财
                    
                    // 我克者，异阴阳
                    dayElement.controls(branchElement) && dayYinYang != branchYinYang -> DIRECT_WEALTH  // 正财

                    else -> OFFICIAL  // 默认为正官
                }
            }
            
            // 使用藏干的主要十神
            val mainHiddenStem = hiddenStems.first()
            // Only the first entry of `hiddenStems` counts; any further hidden stems do not affect
            // the result.
            return fromRelation(dayMaster, mainHiddenStem)
        }
    }
}

/**
 * 扩展函数，用于分析地支特性
 */

/**
 * 分析地支在八字中的十神
 */
fun BaziPillar.getBranchGodType(): GodType {
    // Relates the branch to this pillar's own stem rather than to a day master, and never reads
    // either `yinYang`.
    val stemElement = this.stem.element
    val branchElement = this.branch.element
    
    // 计算地支对本柱天干的生克关系
    return when {
        // Cases are checked in this order: branch controls stem, stem controls branch, branch
        // generates stem, stem generates branch, same element. An even branch ordinal takes the
        // first option of each pair. Example: stem WOOD with branch METAL gives OFFICIAL at
        // ordinal 0 and SEVEN_KILLING at ordinal 1.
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
    // Depends only on the two elements. A WOOD or FIRE stem favors METAL, WATER or EARTH branches,
    // so FIRE over EARTH is true. Any other stem favors only WOOD or FIRE branches, so METAL over
    // EARTH is false, and a METAL branch under a METAL stem is false as well.
    val stemElement = this.stem.element
    val branchElement = this.branch.element
    
    // 简化判断：按天干五行是否为木火区分
    return when {
        // 天干为木或火时，金水土有利
        stemElement == BaziElement.WOOD || stemElement == BaziElement.FIRE -> {
            branchElement == BaziElement.METAL || branchElement == BaziElement.WATER || branchElement == BaziElement.EARTH
        }
        // 其余情况，木火有利
        else -> {
            branchElement == BaziElement.WOOD || branchElement == BaziElement.FIRE
        }
    }
}
