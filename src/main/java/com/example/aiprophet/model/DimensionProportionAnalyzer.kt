/*
 * Scores eight fixed life dimensions from a Bazi chart, converts the scores to percentages and
 * attaches a stock interpretation to each dimension. analyzeDimensionProportion first flattens the
 * chart into a BaziDataForAnalysis. calculateDimensionWeights then runs the additive rules in a
 * fixed order, applies an optional multiplicative luck-cycle factor, and normalizes the result.
 * Interpretation texts are chosen from the normalized percentages. Each call builds its own
 * mutable weight map, so no scoring state is kept between calls.
 */
package com.example.aiprophet.model

import kotlin.math.roundToInt

object DimensionProportionAnalyzer {
    /**
     * This list fixes the key set of every weight map. Its size of eight also sets the equal split
     * of 12.5 each in normalizeWeights.
     */
    private val dimensions = listOf("个人性格", "事业发展", "婚姻爱情", "朋友兄弟", "子女", "财运财富", "父母", "健康")
    
    /**
     * Each dimension has three texts picked by percentage band: index 0 above 20, index 1 above
     * 10, and index 2 otherwise.
     */
    private val dimensionInterpretations = mapOf(
        "个人性格" to listOf("您的自我意识较强，倾向于独立思考", "您性格温和，容易受外界影响", "您具有独特的个性魅力，引人注目"),
        "事业发展" to listOf("事业将是您人生的主要舞台", "您将在专业领域取得显著成就", "职场发展需更多耐心和规划"),
        "婚姻爱情" to listOf("感情生活丰富多彩，需用心经营", "婚姻是您的重要人生课题", "您将遇到深具缘分的伴侣"),
        "朋友兄弟" to listOf("人际关系网络广阔，朋友众多", "兄弟朋友在人生中扮演重要角色", "需注意人际关系的平衡"),
        "子女" to listOf("子女缘分深厚，晚年幸福", "子女教育需投入较多精力", "您与子女关系密切"),
        "财运财富" to listOf("财富管理是您的重要课题", "您有较强的理财能力", "需注意财务风险控制"),
        "父母" to listOf("家庭关系和谐，父母影响深远", "您与父母缘分深厚", "家庭是您的重要支持"),
        "健康" to listOf("健康管理需特别关注", "您有较强的生命力", "需注意劳逸结合")
    )
    
    /**
     * 根据八字信息分析各领域权重
     */
    fun analyzeDimensionProportion(chart: BaziChart, currentAge: Int? = null, luckCycles: List<LuckCycle> = emptyList(), config: BaziConfig = BaziConfig()): DimensionProportionAnalysis {
        // 构建八字数据用于分析
        val baziData = buildBaziDataFromChart(chart, currentAge, luckCycles)
        
        // 计算各维度权重
        val dimensionWeights = calculateDimensionWeights(baziData, config)
        
        // 生成解读文本
        val interpretations = generateInterpretations(dimensionWeights)
        
        // 生成当前大运信息
        val currentLuckInfo = generateCurrentLuckInfo(baziData)
        
        // currentLuckCycleInfo is filled in whether or not the dynamic luck adjustment is enabled.
        // It is null when there is no age, there are no cycles, or no cycle covers the age.
        return DimensionProportionAnalysis(
            dimensionWeights = dimensionWeights,
            interpretations = interpretations,
            currentLuckCycleInfo = currentLuckInfo
        )
    }
    
    /**
     * 从八字图表构建八字数据用于分析
     */
    private fun buildBaziDataFromChart(chart: BaziChart, currentAge: Int?, luckCycles: List<LuckCycle>): BaziDataForAnalysis {
        // 提取十神信息
        val tenGods = mutableListOf<String>()
        
        // 使用BaziPillar的getStemGodType方法来获取十神
        val dayMaster = chart.dayPillar.stem
        // The day pillar is included, so its stem is compared with itself as day master. tenGods
        // always ends up with four names in year, month, day, hour order.
        listOf(chart.yearPillar, chart.monthPillar, chart.dayPillar, chart.hourPillar).forEach { pillar ->
            val godType = pillar.getStemGodType(dayMaster)
            // Duplicate names are kept on purpose, because addTenGodScores counts occurrences.
            tenGods.add(godType.chineseName)
        }
        
        // 提取宫位影响
        val palaceImpact = mapOf(
            "year" to false,
            "month" to false,
            "day" to false,
            "hour" to false
        )
        
        // 提取五行旺衰
        val wuxingStrength = mapOf(
            "金" to "休",
            "木" to "休",
            "水" to "休",
            "火" to "休",
            "土" to "休"
        )
        
        // 提取用神和忌神
        val useGod = emptyList<String>()
        
        // Both god lists are empty here, so the +2 and −1 branches of addGodAdjustments never fire
        // for data built by this method.
        val avoidGod = emptyList<String>()
        
        // 确定日主和强弱
        val dayMasterElement = chart.dayPillar.stem.element.chineseName
        // The literal "weak" is what handleSpecialDimensions compares against, so the two strings
        // must stay in step.
        val dayMasterStrength = if (chart.isBodyStrong()) "strong" else "weak"
        
        // 确定性别
        val gender = if (chart.gender == Gender.MALE) 0 else 1
        
        // Every palace is marked false, so addPalaceEffects always uses the full boost with
        // penalty 1.0. Every element is rated "休". Gender is 0 only for MALE and 1 for anything
        // else.
        return BaziDataForAnalysis(
            tenGods = tenGods,
            palaceImpact = palaceImpact,
            wuxingStrength = wuxingStrength,
            useGod = useGod,
            avoidGod = avoidGod,
            dayMaster = dayMasterElement,
            dayMasterStrength = dayMasterStrength,
            gender = gender,
            currentAge = currentAge,
            luckCycles = luckCycles
        )
    }
    
    /**
     * 计算各维度权重
     */
    private fun calculateDimensionWeights(baziData: BaziDataForAnalysis, config: BaziConfig): Map<String, Double> {
        // Seeding every dimension with 0.0 lets the later `weights[dim]!!` reads succeed. A config
        // mapping that names a dimension outside this list would throw NullPointerException at
        // those reads.
        val weights = dimensions.associateWith { 0.0 }.toMutableMap()
        
        // ========== 规则1：十神 → 强弱定基座 ==========
        addTenGodScores(weights, baziData, config)
        
        // ========== 规则2：宫位 → 基座加成 ==========
        addPalaceEffects(weights, baziData, config)
        
        // ========== 规则3：五行 → 微调维度 ==========
        addWuxingAdjustments(weights, baziData, config)
        
        // ========== 规则4：用神/忌神 → 修正 ==========
        addGodAdjustments(weights, baziData, config)
        
        // ========== 规则5：特殊维度处理 ==========
        handleSpecialDimensions(weights, baziData, config)
        
        // 动态大运调整
        if (config.enableDynamicLuckAdjustment) {
            // The factor runs after all additive rules, so it scales the accumulated score. It
            // runs before normalization, so boosting one dimension shrinks the others'
            // percentages.
            applyLuckCycleAdjustments(weights, baziData)
        }
        
        // 归一化处理
        return normalizeWeights(weights)
    }
    
    /**
     * 添加十神得分
     */
    private fun addTenGodScores(weights: MutableMap<String, Double>, baziData: BaziDataForAnalysis, config: BaziConfig) {
        // 十神对应维度映射（使用配置中的映射）
        val tenGodMapping = config.tenGodMapping.toMutableMap()
        
        // 根据性别调整婚姻映射
        tenGodMapping["婚姻爱情"] = if (baziData.gender == 0) {
            // toMutableMap works on a copy, so the config is left unchanged while the marriage
            // entry is overridden. Example for a male chart with tenGods [正财, 正财, 七杀, 比肩]: 婚姻爱情
            // gains 2.0 from 正财 and 0 from 偏财.
            listOf("正财", "偏财")
        } else {
            listOf("正官", "七杀")
        }
        
        // 统计十神数量
        val godCount = baziData.tenGods.groupingBy { it }.eachCount()
        
        // 为每个维度添加十神得分
        tenGodMapping.forEach { (dim, gods) ->
            gods.forEach { god ->
                weights[dim] = weights[dim]!! + godCount.getOrDefault(god, 0).toDouble()
            }
        }
    }
    
    /**
     * 添加宫位效应
     */
    private fun addPalaceEffects(weights: MutableMap<String, Double>, baziData: BaziDataForAnalysis, config: BaziConfig) {
        // 宫位对应维度映射
        val palaceMapping = mapOf(
            "个人性格" to listOf("day"),
            "事业发展" to listOf("month"),
            "婚姻爱情" to listOf("day"),
            "朋友兄弟" to listOf("month"),
            "子女" to listOf("hour"),
            "财运财富" to listOf("day", "hour"),
            "父母" to listOf("year"),
            "健康" to emptyList()
        )
        
        // 为每个维度添加宫位效应
        palaceMapping.forEach { (dim, palaces) ->
            palaces.forEach { palace ->
                val penalty = if (baziData.palaceImpact[palace] == true) 0.7 else 1.0
                // The boost defaults to 1.0 and is multiplied by 0.7 for an impacted palace. 财运财富
                // lists two palaces and so gains twice; 健康 gains nothing. Example: a day boost of
                // 1.5 adds 1.5 each to 个人性格, 婚姻爱情 and 财运财富.
                weights[dim] = weights[dim]!! + config.palaceBoost.getOrDefault(palace, 1.0) * penalty
            }
        }
    }
    
    /**
     * 添加五行调整
     */
    private fun addWuxingAdjustments(weights: MutableMap<String, Double>, baziData: BaziDataForAnalysis, config: BaziConfig) {
        // 五行对应维度映射（使用配置中的映射）
        val dimensionWuxing = config.elementMapping.toMutableMap()
        
        // 日主强弱调整
        dimensionWuxing["个人性格"] = listOf(baziData.dayMaster)
        // Personality and health are rescored from the day master's own element only, replacing
        // whatever the config mapped for them.
        dimensionWuxing["健康"] = listOf(baziData.dayMaster)
        
        // 为每个维度添加五行调整
        dimensionWuxing.forEach { (dim, elements) ->
            elements.forEach { element ->
                val strength = baziData.wuxingStrength[element] ?: "休"
                // An unknown element counts as "休", and a strength missing from the score table
                // adds 1.0. Example: if "休" scores 0.5, each mapped element adds 0.5.
                weights[dim] = weights[dim]!! + config.wuxingStrengthScore.getOrDefault(strength, 1.0)
            }
        }
    }
    
    /**
     * 添加用神/忌神调整
     */
    private fun addGodAdjustments(weights: MutableMap<String, Double>, baziData: BaziDataForAnalysis, config: BaziConfig) {
        // 五行对应维度映射（用于用神/忌神调整，使用配置中的映射）
        val dimensionElements = config.elementMapping.toMutableMap()
        
        // 日主调整
        dimensionElements["个人性格"] = listOf(baziData.dayMaster)
        // Same day-master override as the wuxing step. Because useGod is checked first, an element
        // in both lists gets +2 and no −1.
        dimensionElements["健康"] = listOf(baziData.dayMaster)
        
        // 为每个维度添加用神/忌神调整
        dimensionElements.forEach { (dim, elements) ->
            elements.forEach { element ->
                if (baziData.useGod.contains(element)) {
                    // 用神加分
                    weights[dim] = weights[dim]!! + 2.0
                } else if (baziData.avoidGod.contains(element)) {
                    // 忌神减分
                    weights[dim] = weights[dim]!! - 1.0
                }
            }
        }
    }
    
    /**
     * 处理特殊维度
     */
    private fun handleSpecialDimensions(weights: MutableMap<String, Double>, baziData: BaziDataForAnalysis, config: BaziConfig) {
        // 健康维度特殊处理
        if (config.enableSpecialHealthRules) {
            // 根据日主强弱
            if (baziData.dayMasterStrength == "weak") {
                // A weak day master adds a flat 2.0 to health. A strong one adds nothing here.
                weights["健康"] = weights["健康"]!! + 2.0
            }
            
            // 根据十神特殊组合
            val illnessGods = listOf("七杀", "偏印")
            // Each occurrence of 七杀 or 偏印 adds 0.5. Example: one 七杀 and two 偏印 add 1.5 to health.
            illnessGods.forEach { god ->
                val godCount = baziData.tenGods.count { it == god }
                weights["健康"] = weights["健康"]!! + godCount * 0.5
            }
        }
    }
    
    /**
     * 应用大运调整
     */
    private fun applyLuckCycleAdjustments(weights: MutableMap<String, Double>, baziData: BaziDataForAnalysis) {
        // Without an age or any cycles, the weights pass through unchanged.
        if (baziData.currentAge == null || baziData.luckCycles.isEmpty()) {
            return
        }
        
        // 找到当前大运
        val currentLuck = baziData.luckCycles.find { luck ->
            baziData.currentAge in luck.startAge..luck.endAge
        }
        
        // find returns the first cycle whose inclusive age range contains the age. If ranges
        // overlap, the cycle earlier in the list wins.
        if (currentLuck != null) {
            // 根据大运的十神调整相关维度
            val tenGodMapping = mapOf(
                "正官" to "事业发展",
                "七杀" to "事业发展",
                "正财" to "财运财富",
                "偏财" to "财运财富",
                "比肩" to "朋友兄弟",
                "劫财" to "朋友兄弟",
                "食神" to "子女",
                "伤官" to "子女",
                "正印" to "父母",
                "偏印" to "父母"
            )
            
            // Only these ten gods map to a dimension. Any other tenGod leaves every weight
            // untouched.
            val affectedDimension = tenGodMapping[currentLuck.tenGod]
            if (affectedDimension != null) {
                // 应用大运效果
                val effectFactor = when (currentLuck.effect) {
                    "boost" -> 1.2
                    "weaken" -> 0.8
                    else -> 1.0
                }
                // The factor is multiplicative. Example: 事业发展 at 10.0 with "boost" becomes 12.0. A
                // zero score stays zero, and an unrecognised effect multiplies by 1.0.
                weights[affectedDimension] = weights[affectedDimension]!! * effectFactor
            }
        }
    }
    
    /**
     * 归一化权重
     */
    private fun normalizeWeights(weights: Map<String, Double>): Map<String, Double> {
        // Scores can go negative through the −1 avoid-god adjustment, so the total can be zero or
        // below.
        val total = weights.values.sum()
        // A non-positive total would divide by zero or flip signs, so an equal 12.5 per dimension
        // is returned instead.
        if (total <= 0) {
            // 平均分配
            return dimensions.associateWith { 100.0 / dimensions.size }
        }
        
        // 归一化到0-100
        return weights.mapValues { (_, value) ->
            val normalized = value / total * 100
            // 四舍五入到1位小数
            (normalized * 10).roundToInt() / 10.0
        }
    }
    
    /**
     * 生成解读文本
     */
    private fun generateInterpretations(weights: Map<String, Double>): Map<String, String> {
        // Thresholds are strict, so exactly 20.0 gets the second text. Example: 3 out of a total
        // of 7 gives 42.857, which rounds to 42.9 and takes the first text. Rounded values need
        // not sum to exactly 100.
        return weights.mapValues { (dim, weight) ->
            val interpretations = dimensionInterpretations[dim] ?: emptyList()
            
            // 根据权重值选择解读
            val interpretation = when {
                // The generic fallback sentence is used only when a dimension has no entry, or too
                // few entries, in dimensionInterpretations.
                weight > 20 -> interpretations.getOrNull(0) ?: "此领域在您人生中扮演重要角色"
                weight > 10 -> interpretations.getOrNull(1) ?: "此领域在您人生中扮演重要角色"
                else -> interpretations.getOrNull(2) ?: "此领域在您人生中扮演重要角色"
            }
            
            // 添加权重数值
            "$interpretation (占比${String.format("%.1f", weight)}%)"
        }
    }
    
    /**
     * 生成当前大运信息
     */
    private fun generateCurrentLuckInfo(baziData: BaziDataForAnalysis): String? {
        // Uses the same guards and the same first-match lookup as applyLuckCycleAdjustments, so
        // the text describes the same cycle that was used for scoring.
        if (baziData.currentAge == null || baziData.luckCycles.isEmpty()) {
            return null
        }
        
        // 找到当前大运
        val currentLuck = baziData.luckCycles.find { luck ->
            baziData.currentAge in luck.startAge..luck.endAge
        }
        
        return currentLuck?.let {
            // These effect keys must match the "boost" and "weaken" checks in
            // applyLuckCycleAdjustments. Any other value is described as neutral.
            val effectText = when (it.effect) {
                "boost" -> "增强相关领域"
                "weaken" -> "减弱相关领域"
                else -> "中性影响"
            }
            
            "当前大运影响 (${it.startAge}-${it.endAge}岁):\n主导五行: ${it.element}, 十神: ${it.tenGod}\n效果: $effectText"
        }
    }
}
