/*
 * Scores a BaZi chart's wealth outlook and renders it as a Chinese text report. analyze is the
 * entry point: it derives wealth-star counts, treasury branches and ten-god combinations from the
 * chart, then feeds those results into the balance, pattern and strategy choices, and adds five
 * per-year forecasts scored with impactMatrix. generateReport takes the chart and a finished
 * WealthAnalysis and only formats them. The object keeps no mutable state of its own; its only
 * shared data is the read-only impact matrix.
 */
package com.example.aiprophet.model

import java.util.Calendar

/**
 * impactMatrix below is read only by calculateWealthEffect: rows are looked up by
 * dayMaster.element.chineseName and columns by getCycleElement's result, and a missing pair scores
 * 0.0. It is not symmetric: a 木 day with a 火 year scores 0.8, a 火 day with a 木 year 1.0.
 */
object BaziWealthAnalyzer {
    // 五行生克影响矩阵 (行为日主五行，列为流年五行)
    private val impactMatrix = mapOf(
        "木" to mapOf(
            "木" to 0.2,   // 比劫
            "火" to 0.8,   // 食伤
            "土" to -0.5,  // 财星
            "金" to -1.0,  // 官杀
            "水" to 0.5    // 印星
        ),
        "火" to mapOf(
            "木" to 1.0,
            "火" to 0.1,   // 比劫
            "土" to 0.7,   // 食伤
            "金" to -0.8,
            "水" to -1.2
        ),
        "土" to mapOf(
            "木" to -0.7,
            "火" to 0.6,   // 印星
            "土" to 0.3,   // 比劫
            "金" to 0.9,   // 食伤
            "水" to -0.4
        ),
        "金" to mapOf(
            "木" to -1.0,
            "火" to -0.9,
            "土" to 0.8,   // 印星
            "金" to 0.2,   // 比劫
            "水" to 1.1    // 食伤
        ),
        "水" to mapOf(
            "木" to 0.6,
            "火" to -1.1,
            "土" to -0.3,
            "金" to 1.0,   // 印星
            "水" to 0.4    // 比劫
        )
    )

    /**
     * The steps run in dependency order: evaluateBalance needs the wealth counts, and
     * identifyPrimaryPattern and generateStrategy need the combos and treasuries found first.
     * analyzeWealthType and identifyCombos each call GodTypeAnalyzer.analyzeGodTypes on the chart
     * separately.
     */
    fun analyze(chart: BaziChart): WealthAnalysis {
        // 1. 基础能量评估
        val wealthType = analyzeWealthType(chart)
        val treasuries = findTreasuries(chart)
        val keyCombos = identifyCombos(chart)
        val balance = evaluateBalance(chart, wealthType)

        // 2. 命局格局判断
        val primaryPattern = identifyPrimaryPattern(keyCombos, treasuries)

        // 3. 大运流年分析
        val fortuneCycles = analyzeFortuneCycles(chart)

        // 4. 生成策略
        val strategy = generateStrategy(chart, primaryPattern, treasuries)

        return WealthAnalysis(
            wealthType = wealthType,
            treasuries = treasuries,
            keyCombos = keyCombos,
            balance = balance,
            primaryPattern = primaryPattern,
            fortuneCycles = fortuneCycles,
            strategy = strategy
        )
    }

    private fun analyzeWealthType(chart: BaziChart): WealthType {
        // 使用GodTypeAnalyzer进行十神分析
        val godTypeAnalysis = GodTypeAnalyzer.analyzeGodTypes(chart)

        // 解释财星能量（简化版）
        return WealthType(
            directWealth = countTenGod(godTypeAnalysis, GodType.DIRECT_WEALTH),
            indirectWealth = countTenGod(godTypeAnalysis, GodType.INDIRECT_WEALTH),
            strongPositions = checkStrongPositions(chart, godTypeAnalysis)
        )
    }

    /**
     * Energy becomes a count by multiplying by 4, truncating and capping at 4. For example,
     * totalEnergy 0.8 gives 3, and 1.2 gives 4.8, capped to 4. An energy of 0.5 or below, or a
     * missing entry, gives 0. Because of that threshold, the smallest non-zero count is 2 (0.51 ×
     * 4 = 2.04).
     */
    private fun countTenGod(godTypeAnalysis: GodTypeAnalysis, target: GodType): Int {
        // 计算十神能量（超过0.5算作存在，最多4处）
        val detail = godTypeAnalysis.godTypeDetails[target]
        return if (detail != null && detail.totalEnergy > 0.5) { // 简化处理
            (detail.totalEnergy * 4).toInt().coerceAtMost(4)
        } else {
            0
        }
    }

    /**
     * The labels name the month pillar, but the decision uses only each wealth star's total energy
     * above 1.0, so zero, one or both labels can be returned.
     */
    private fun checkStrongPositions(chart: BaziChart, godTypeAnalysis: GodTypeAnalysis): List<String> {
        val positions = mutableListOf<String>()

        // 检查月柱是否有财星（简化实现）
        val directWealth = godTypeAnalysis.godTypeDetails[GodType.DIRECT_WEALTH]
        val indirectWealth = godTypeAnalysis.godTypeDetails[GodType.INDIRECT_WEALTH]

        if (directWealth != null && directWealth.totalEnergy > 1.0) {
            positions.add("月柱正财")
        }
        if (indirectWealth != null && indirectWealth.totalEnergy > 1.0) {
            positions.add("月柱偏财")
        }

        return positions
    }

    private fun findTreasuries(chart: BaziChart): List<String> {
        val treasuries = mutableListOf<String>()
        val dayMaster = chart.dayPillar.stem
        // A stem outside the ten gives "未知", which matches no branch below and yields an empty
        // list. Only one storage branch is checked per element, with 火 and 土 both looking for 戌,
        // so the list holds at most one entry. A branch found in several pillars is still added
        // once. For example, day stem 壬 with 辰 in any pillar gives ["辰(水库)"].
        val dayMasterWuXing = when (dayMaster.chinese) {
            "甲", "乙" -> "木"
            "丙", "丁" -> "火"
            "戊", "己" -> "土"
            "庚", "辛" -> "金"
            "壬", "癸" -> "水"
            else -> "未知"
        }

        // 收集所有地支
        val branches = listOf(
            chart.yearPillar.branch.chinese,
            chart.monthPillar.branch.chinese,
            chart.dayPillar.branch.chinese,
            chart.hourPillar.branch.chinese
        )

        // 检查四库
        when (dayMasterWuXing) {
            "木" -> if (branches.contains("未")) treasuries.add("未(木库)")
            "火" -> if (branches.contains("戌")) treasuries.add("戌(火库)")
            "金" -> if (branches.contains("丑")) treasuries.add("丑(金库)")
            "水" -> if (branches.contains("辰")) treasuries.add("辰(水库)")
            "土" -> if (branches.contains("戌")) treasuries.add("戌(土库)")
        }
        return treasuries
    }

    /**
     * Each combo is decided only by whether a GodType is a key in godTypeDetails, whatever its
     * energy. The three checks are independent, so any subset of the labels can be returned.
     */
    private fun identifyCombos(chart: BaziChart): List<String> {
        val combos = mutableListOf<String>()

        // 使用GodTypeAnalyzer分析十神组合
        val godTypeAnalysis = GodTypeAnalyzer.analyzeGodTypes(chart)
        val godTypes = godTypeAnalysis.godTypeDetails.keys

        // 食伤生财
        if ((godTypes.contains(GodType.FOOD_GOD) || godTypes.contains(GodType.HURTING_OFFICER)) &&
            (godTypes.contains(GodType.DIRECT_WEALTH) || godTypes.contains(GodType.INDIRECT_WEALTH))) {
            combos.add("食伤生财")
        }

        // 比劫夺财（无官星制约）
        if ((godTypes.contains(GodType.DIRECT_OFFICER) || godTypes.contains(GodType.INDIRECT_OFFICER)) &&
            (godTypes.contains(GodType.DIRECT_WEALTH) || godTypes.contains(GodType.INDIRECT_WEALTH)) &&
            !godTypes.contains(GodType.OFFICIAL)) {
            combos.add("比劫夺财")
        }

        // 财生官杀
        if ((godTypes.contains(GodType.DIRECT_WEALTH) || godTypes.contains(GodType.INDIRECT_WEALTH)) &&
            (godTypes.contains(GodType.SEVEN_KILLING) || godTypes.contains(GodType.OFFICIAL))) {
            combos.add("财生官杀")
        }

        return combos
    }

    /**
     * Branches are tried in order, so strength is tested before the count. Strong with 3 stars
     * gives "能扛厚财" and strong with 2 gives "主动求财". Weak with 4 gives "财多压身", and weak with 3 falls
     * through to "需借力得财".
     */
    private fun evaluateBalance(chart: BaziChart, wealthType: WealthType): String {
        val isBodyStrong = chart.isBodyStrong()
        val wealthCount = wealthType.directWealth + wealthType.indirectWealth

        return when {
            isBodyStrong && wealthCount > 2 -> "能扛厚财"
            isBodyStrong -> "主动求财"
            wealthCount > 3 -> "财多压身"
            else -> "需借力得财"
        }
    }

    /**
     * The first matching rule wins, so "食伤生财" outranks a treasury, which outranks the other two
     * combos; a chart with both "比劫夺财" and "财生官杀" is labelled "漏财型". generateStrategy matches on
     * the text before the colon, so changing those prefixes changes the strategy.
     */
    private fun identifyPrimaryPattern(keyCombos: List<String>, treasuries: List<String>): String {
        return when {
            "食伤生财" in keyCombos -> "生财型：技能变现"
            treasuries.isNotEmpty() -> "聚财型：资产囤积"
            "比劫夺财" in keyCombos -> "漏财型：合作风险"
            "财生官杀" in keyCombos -> "权财型：财富换地位"
            else -> "平稳型：稳定积累"
        }
    }

    private fun analyzeFortuneCycles(chart: BaziChart): List<CycleAnalysis> {
        val cycles = mutableListOf<CycleAnalysis>()
        val dayMaster = chart.dayMaster
        // The year comes from the default Calendar, so the five forecast years move with the
        // system clock. The offset i is passed on so the advice can name each year relative to
        // now.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)

        // 未来5年流年分析
        for (i in 0 until 5) {
            val year = currentYear + i
            val cycleElement = getCycleElement(year)
            val effect = calculateWealthEffect(dayMaster, cycleElement, chart)
            val advice = generateWealthAdvice(effect, cycleElement, i)
            cycles.add(
                CycleAnalysis(
                    period = "${year}年",
                    element = cycleElement,
                    effect = effect,
                    advice = advice
                )
            )
        }
        return cycles
    }

    private fun getCycleElement(year: Int): String {
        // 简化流年五行计算：1984年是甲子年，六十甲子循环
        // 这里使用简单公式：(year - 1984) % 60，然后映射到五行
        // 实际应用中应使用更准确的天干地支计算
        val ganzhiTable = listOf(
            "甲子", "乙丑", "丙寅", "丁卯", "戊辰", "己巳", "庚午", "辛未", "壬申", "癸酉", // 甲子旬
            "甲戌", "乙亥", "丙子", "丁丑", "戊寅", "己卯", "庚辰", "辛巳", "壬午", "癸未", // 甲戌旬
            "甲申", "乙酉", "丙戌", "丁亥", "戊子", "己丑", "庚寅", "辛卯", "壬辰", "癸巳", // 甲申旬
            "甲午", "乙未", "丙申", "丁酉", "戊戌", "己亥", "庚子", "辛丑", "壬寅", "癸卯", // 甲午旬
            "甲辰", "乙巳", "丙午", "丁未", "戊申", "己酉", "庚戌", "辛亥", "壬子", "癸丑", // 甲辰旬
            "甲寅", "乙卯", "丙辰", "丁巳", "戊午", "己未", "庚申", "辛酉", "壬戌", "癸亥"  // 甲寅旬
        )
        val baseYear = 1984
        // Only the stem of the looked-up pair decides the element. For example, 2024 gives index
        // 40, "甲辰", so 木, and 2025 gives 41, "乙巳", also 木.
        val index = (year - baseYear) % 60
        val ganzhi = ganzhiTable[index]
        val stem = ganzhi.first()
        return when (stem) {
            '甲', '乙' -> "木"
            '丙', '丁' -> "火"
            '戊', '己' -> "土"
            '庚', '辛' -> "金"
            '壬', '癸' -> "水"
            else -> "土"
        }
    }

    /**
     * Example: a 金 day master, a 水 year and a weak body give base 1.1 × 1.2 = 1.32, then × 5 =
     * 6.6, plus the 1.3 bonus = 7.9, which generateWealthAdvice rates as excellent. A day element
     * missing from the matrix gives a base of 0.0, leaving only the bonus.
     */
    private fun calculateWealthEffect(dayMaster: HeavenlyStem, cycleElement: String, chart: BaziChart): Double {
        val dayElement = dayMaster.element.chineseName
        val baseEffect = impactMatrix[dayElement]?.get(cycleElement) ?: 0.0

        // 基于身强身弱调整
        val isBodyStrong = chart.isBodyStrong()
        // The multiplier depends only on the year's element and body strength, not on the day
        // master, and the first matching case wins. A strong body in a 水 or 木 year, or any 火 year,
        // keeps the base value.
        val adjustedEffect = when {
            // 身强遇财：获利增强
            isBodyStrong && (cycleElement == "土" || cycleElement == "金") -> baseEffect * 1.5
            // 身弱遇财：压力过大
            !isBodyStrong && (cycleElement == "水" || cycleElement == "木") -> baseEffect * 1.2
            // 身弱遇印：有助但不足
            !isBodyStrong && (cycleElement == "土" || cycleElement == "金") -> baseEffect * 0.5
            else -> baseEffect
        }

        // 基于流年类型增加权重（机遇运程）
        val investmentBonus = calculateInvestmentOpportunity(cycleElement, dayElement)

        // 最终影响值 = 基础影响 × 5 + 机遇加成
        return (adjustedEffect * 5 + investmentBonus).coerceIn(-10.0, 10.0)
    }

    /**
     * Each pair is matched in both directions, so 木 with 火 scores 2.0 whichever one is the day
     * element. Every other combination, including the same element twice, gets -0.5.
     */
    private fun calculateInvestmentOpportunity(cycleElement: String, dayElement: String): Double {
        return when {
            // 木遇火（食伤）- 技术创新爆发年
            (dayElement == "木" && cycleElement == "火") ||
            (dayElement == "火" && cycleElement == "木") -> 2.0

            // 火遇土（食伤）- 跨界投资机遇
            (dayElement == "火" && cycleElement == "土") ||
            (dayElement == "土" && cycleElement == "火") -> 1.8

            // 土遇金（食伤）- 品牌溢价期
            (dayElement == "土" && cycleElement == "金") ||
            (dayElement == "金" && cycleElement == "土") -> 1.5

            // 金遇水（食伤）- 资源流通机遇
            (dayElement == "金" && cycleElement == "水") ||
            (dayElement == "水" && cycleElement == "金") -> 1.3

            // 水遇木（食伤）- 创意经济爆发
            (dayElement == "水" && cycleElement == "木") ||
            (dayElement == "木" && cycleElement == "水") -> 1.0

            // 克制性运程（官杀）- 风险预警
            else -> -0.5
        }
    }

    private fun generateWealthAdvice(effect: Double, cycleElement: String, yearOffset: Int): String {
        // Offsets 0 and 1 get names; from 2 on the text is ordinal, e.g. 2 gives "第3年".
        val yearDesc = when (yearOffset) {
            0 -> "当前年"
            1 -> "明年"
            else -> "第${yearOffset + 1}年"
        }

        // Thresholds are checked from the top and each is inclusive, so 7.0 is excellent, 6.0
        // good, -4.0 weak and -4.1 poor.
        return when {
            effect >= 7.0 -> "${yearDesc}财运极佳，${cycleElement}运带来重大投资机遇。适合进行房产、股票等大额投资，把握财富增长黄金期。"
            effect >= 4.0 -> "${yearDesc}财运良好，${cycleElement}运助力财富稳步增长。可考虑稳健投资，如基金定投、债券配置。"
            effect >= 0.0 -> "${yearDesc}财运平稳，${cycleElement}运影响中性。宜保守理财，控制支出，避免高风险投资。"
            effect >= -4.0 -> "${yearDesc}财运较弱，${cycleElement}运带来财务压力。需谨慎理财，避免投资，重点防范破财风险。"
            else -> "${yearDesc}财运不佳，${cycleElement}运冲击财库。严格控制开支，暂停所有投资计划，专注资金安全。"
        }
    }

    private fun generateStrategy(chart: BaziChart, primaryPattern: String, treasuries: List<String>): WealthStrategy {
        val isBodyStrong = chart.isBodyStrong()
        // core and assetAllocation are vals assigned once in each branch of the first when, so
        // both are always set. The other three start empty and stay empty unless a rule below
        // fills them.
        val core: String
        val assetAllocation: String
        var recommend = ""
        var warning = ""
        var treasuryAdvice = ""

        when {
            isBodyStrong -> {
                core = "主动投资"
                assetAllocation = "60%进取型+40%稳健型"
            }
            else -> {
                core = "保值优先"
                assetAllocation = "30%进取型+70%稳健型"
            }
        }

        when {
            // At most one of recommend and warning is set per pattern; "权财型" and "平稳型" leave both
            // empty.
            primaryPattern.contains("生财型") -> recommend = "技术/创意产业投资"
            primaryPattern.contains("聚财型") -> recommend = "不动产+贵金属配置"
            primaryPattern.contains("漏财型") -> warning = "避免担保和人情借贷"
        }

        // treasuryAdvice is set exactly when findTreasuries found a branch.
        if (treasuries.isNotEmpty()) {
            treasuryAdvice = "逢冲年变现50%置产"
        }

        return WealthStrategy(
            core = core,
            assetAllocation = assetAllocation,
            recommend = recommend,
            warning = warning,
            treasuryAdvice = treasuryAdvice
        )
    }

    fun generateReport(chart: BaziChart, analysis: WealthAnalysis): String {
        val dayMaster = chart.getDayStem()
        val isBodyStrong = chart.isBodyStrong()

        // trimIndent removes the smallest indentation shared by the non-blank lines. The replace
        // gives each further forecast line leading spaces; without it those lines would start at
        // column 0, the shared indentation would be zero and no indentation would be stripped.
        // Empty lists print as "无" via ifEmpty, and an empty warning does the same via takeIf. An
        // empty recommend prints nothing after its label, and an empty treasuryAdvice leaves a
        // line with no text.
        return """
         === 八字财富分析报告 ===
         
         【财富能量总评】
         日主：${dayMaster.chinese}${dayMaster.element.chineseName}（${if (isBodyStrong) "身强" else "身弱"}）
         财富格局：${analysis.primaryPattern}
         身财平衡：${analysis.balance}
         
         【财星分布分析】
         正财：${analysis.wealthType.directWealth}处显性财源
         偏财：${analysis.wealthType.indirectWealth}处投资机遇
         财库：${analysis.treasuries.joinToString().ifEmpty { "无" }}
         关键位置：${analysis.wealthType.strongPositions.joinToString().ifEmpty { "无" }}
         
         【财富格局特征】
         关键组合：${analysis.keyCombos.joinToString().ifEmpty { "无特殊组合" }}
         
         【大运财务指引】
         ${formatCycles(analysis.fortuneCycles).replace("\n", "\n         ")}
         
         【终身财务策略】
         核心策略：${analysis.strategy.core}
         资产配置：${analysis.strategy.assetAllocation}
         特别建议：${analysis.strategy.recommend}
         风险警示：${analysis.strategy.warning.takeIf { it.isNotEmpty() } ?: "无"}
         ${analysis.strategy.treasuryAdvice}
         
         === 报告结束 ===
         """.trimIndent()
    }

    /**
     * Each forecast becomes one line, with the effect rounded to one decimal by String.format in
     * the default locale, e.g. 7.9 becomes "7.9分". analyzeFortuneCycles always supplies five
     * entries, so the placeholder appears only for an analysis built elsewhere.
     */
    private fun formatCycles(cycles: List<CycleAnalysis>): String {
        return if (cycles.isEmpty()) {
            "无大运数据"
        } else {
            cycles.joinToString("\n") {
                "- ${it.period} (${it.element}运): ${"%.1f".format(it.effect)}分 → ${it.advice}"
            }
        }
    }
}
