/*
 * Turns a BaziChart into a HealthAnalysis made of fixed Chinese-language text. Element counts,
 * god-type energies, branch pairings, body strength and the stem element of a calendar year each
 * pick canned phrases by threshold. analyzeHealth is the only public entry point, and it calls
 * seven private section builders, each of which reads the chart on its own. The class keeps no
 * fields, so sections share no state and can be built in any order. The luck sections also read
 * the current year from the system calendar, so the same chart gives different text in different
 * years.
 */
package com.example.aiprophet.service

import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.BaziElement
import com.example.aiprophet.model.DayMasterVitality
import com.example.aiprophet.model.EarthlyBranch
import com.example.aiprophet.model.GodType
import com.example.aiprophet.model.GodTypeEnergyCalculator
import com.example.aiprophet.model.HealthAdvice
import com.example.aiprophet.model.HealthAnalysis
import com.example.aiprophet.model.HealthElementBalance
import com.example.aiprophet.model.HeavenlyStem
import com.example.aiprophet.model.LuckImpact
import com.example.aiprophet.model.ShiShenHealth
import com.example.aiprophet.model.ShiShenHealthTips
import com.example.aiprophet.model.SpecialRelationships
import java.util.Calendar

/**
 * 健康分析器
 * 基于八字四柱进行健康分析
 */
class HealthAnalyzer {

    /**
     * 分析八字命盘的健康状况
     */
    fun analyzeHealth(baziChart: BaziChart): HealthAnalysis {
        // Each section is built independently from the same chart, so countElements and
        // calculateGodTypeEnergies are recomputed by several builders. Changing one section's
        // thresholds does not affect the others.
        return HealthAnalysis(
            elementBalance = analyzeElementBalance(baziChart),
            shiShenHealth = analyzeShiShenHealth(baziChart),
            specialRelationships = detectSpecialRelationships(baziChart),
            dayMasterVitality = analyzeDayMasterVitality(baziChart),
            luckImpact = analyzeLuckImpact(baziChart),
            healthAdvice = generateHealthAdvice(baziChart),
            shiShenHealthTips = generateShiShenHealthTips(baziChart)
        )
    }

    /**
     * 分析五行平衡与健康
     */
    private fun analyzeElementBalance(baziChart: BaziChart): HealthElementBalance {
        // Counts of 4 or more are reported as excess and a count of 0 as missing, while 1 to 3 add
        // nothing. For counts 木4, 火2, 土1, 金1, 水0, this yields "木过旺" and "水缺失" with one health line
        // each. Entries follow the iteration order of the map that countElements returns.
        val elementCounts = countElements(baziChart)

        // 分析过旺和缺失的五行
        val imbalances = mutableListOf<String>()
        val healthImpacts = mutableListOf<String>()

        elementCounts.forEach { (element, count) ->
            when {
                count >= 4 -> {
                    imbalances.add("${element.chineseName}过旺")
                    // 添加过旺对应的健康状况
                    healthImpacts.add(getElementExcessHealth(element.chineseName))
                }
                count == 0 -> {
                    imbalances.add("${element.chineseName}缺失")
                    // 添加缺失对应的健康状况
                    healthImpacts.add(getElementDeficiencyHealth(element.chineseName))
                }
                else -> {
                    // 五行适中，不添加健康影响
                }
            }
        }

        // Both the conclusion and the impact text fall back to a fixed sentence when nothing is
        // out of range, so neither field is ever empty.
        val conclusion = if (imbalances.isNotEmpty()) {
            "您的命盘中存在以下五行失衡：${imbalances.joinToString("、")}。五行失衡可能影响相应的身体系统，需要通过调理来达到平衡状态。"
        } else {
            "您的命盘五行相对平衡，这有利于身体各系统的协调运作。"
        }

        val healthImpact = if (healthImpacts.isNotEmpty()) {
            // Impact lines are joined with newlines, one line per imbalanced element, in the same
            // order as the imbalances list.
            healthImpacts.joinToString("\n")
        } else {
            "整体健康状况良好，各脏腑功能协调。"
        }

        // 构建详细的五行分布信息
        val elementsMap = mutableMapOf<String, Int>()
        // The distribution is re-keyed by Chinese name, so it keeps every element the chart
        // reports, including those with a count of 0.
        elementCounts.forEach { (element, count) ->
            elementsMap[element.chineseName] = count
        }

        return HealthElementBalance(
            distribution = elementsMap,
            imbalanceAnalysis = conclusion,
            healthImpact = healthImpact
        )
    }

    /**
     * 获取五行缺失的健康影响
     */
    private fun getElementDeficiencyHealth(element: String): String {
        // This is keyed on the Chinese element name. Any other name returns an empty string, which
        // is still added as an empty line to healthImpacts.
        return when (element) {
            "木" -> "肝气不舒，容易抑郁，眼睛疲劳，筋骨不利。"
            "火" -> "心气不足，精神不振，血液循环不佳，面色苍白。"
            "土" -> "脾胃虚弱，消化不良，肌肉无力，免疫力下降。"
            "金" -> "肺气不足，呼吸系统较弱，容易感冒，皮肤干燥。"
            "水" -> "肾气不足，容易疲劳，腰膝酸软，记忆力减退。"
            else -> ""
        }
    }

    /**
     * 获取五行过旺的健康影响
     */
    private fun getElementExcessHealth(element: String): String {
        // Mirrors the deficiency table with the same keys and the same empty-string fallback for
        // unknown names.
        return when (element) {
            "木" -> "肝火旺盛，容易急躁，眼睛干涩，筋骨紧张。"
            "火" -> "心火过旺，容易失眠，血压偏高，情绪激动。"
            "土" -> "脾胃湿热，消化迟缓，肌肉僵硬，痰湿内生。"
            "金" -> "肺燥过盛，呼吸急促，皮肤干燥，大肠燥结。"
            "水" -> "肾水过盛，容易水肿，腰部冷痛，精神萎靡。"
            else -> ""
        }
    }

    /**
     * 分析十神与健康的关系
     */
    private fun analyzeShiShenHealth(baziChart: BaziChart): ShiShenHealth {
        // Each god-type pair shares one threshold. A truncated energy of 30 or more counts as
        // strong, 1 to 29 as weak, and 0 or below adds nothing. Which side, strength or weakness,
        // a pair lands on differs between the pairs.
        val godTypeEnergies = GodTypeEnergyCalculator.calculateGodTypeEnergies(baziChart)
        val healthStrengths = mutableListOf<String>()
        val healthWeaknesses = mutableListOf<String>()
        val analysis = StringBuilder()

        godTypeEnergies.forEach { (godType, energy) ->
            val energyValue = energy.totalEnergy.toInt()
            when (godType) {
                GodType.DIRECT_PRINT, GodType.INDIRECT_PRINT -> {
                    if (energyValue >= 30) {
                        healthStrengths.add("印星旺盛，身体恢复能力强，免疫力好")
                    } else if (energyValue > 0) {
                        healthWeaknesses.add("印星不足，体质较弱，需要加强营养")
                    }
                }
                GodType.DIRECT_OFFICER, GodType.INDIRECT_OFFICER -> {
                    if (energyValue >= 30) {
                        healthStrengths.add("比劫有力，体力充沛，抗压能力强")
                    } else if (energyValue > 0) {
                        healthWeaknesses.add("比劫不足，体力不济，容易疲劳")
                    }
                }
                GodType.FOOD_GOD, GodType.HURTING_OFFICER -> {
                    if (energyValue >= 30) {
                        healthWeaknesses.add("食伤过旺，容易思虑过度，神经衰弱")
                    } else if (energyValue > 0) {
                        healthStrengths.add("食伤适中，思维活跃，精神状态良好")
                    }
                }
                GodType.DIRECT_WEALTH, GodType.INDIRECT_WEALTH -> {
                    if (energyValue >= 30) {
                        healthWeaknesses.add("财星过旺，容易劳累过度，注意休息")
                    } else if (energyValue > 0) {
                        healthStrengths.add("财星适中，工作生活平衡，身心健康")
                    }
                }
                GodType.OFFICIAL, GodType.SEVEN_KILLING -> {
                    if (energyValue >= 30) {
                        healthWeaknesses.add("官杀过重，精神压力大，容易焦虑")
                    } else if (energyValue > 0) {
                        healthStrengths.add("官杀适中，自律性强，生活规律")
                    }
                }
            }
        }

        // The prefix is always written. If both lists stay empty, the analysis is just this prefix
        // with no following sentence.
        analysis.append("根据您的十神配置分析：")
        if (healthStrengths.isNotEmpty()) {
            analysis.append("健康优势包括${healthStrengths.joinToString("，")}。")
        }
        if (healthWeaknesses.isNotEmpty()) {
            analysis.append("需要注意的方面包括${healthWeaknesses.joinToString("，")}。")
        }

        return ShiShenHealth(
            analysis = analysis.toString(),
            strengths = healthStrengths,
            weaknesses = healthWeaknesses
        )
    }

    /**
     * 分析五行对应的健康风险
     */
    private fun analyzeElementHealthRisks(baziChart: BaziChart): Map<String, String> {
        // Uses a threshold of 3 or more for excess, lower than the 4 used in
        // analyzeElementBalance, and 0 for missing. Counts of 1 or 2 leave that element out of the
        // map.
        val risks = mutableMapOf<String, String>()
        val elementCounts = countElements(baziChart)

        elementCounts.forEach { (element, count) ->
            when (element.chineseName) {
                "木" -> {
                    if (count >= 3) {
                        risks["木"] = "肝胆系统、眼睛、筋骨、情绪调节需注意"
                    } else if (count == 0) {
                        risks["木"] = "肝气不舒，容易抑郁，眼睛疲劳"
                    }
                }
                "火" -> {
                    if (count >= 3) {
                        risks["火"] = "心脏、血液循环、小肠、精神状态需调理"
                    } else if (count == 0) {
                        risks["火"] = "心气不足，精神不振，血液循环不佳"
                    }
                }
                "土" -> {
                    if (count >= 3) {
                        risks["土"] = "脾胃消化、肌肉、四肢、免疫系统需加强"
                    } else if (count == 0) {
                        risks["土"] = "脾胃虚弱，消化不良，肌肉无力"
                    }
                }
                "金" -> {
                    if (count >= 3) {
                        risks["金"] = "肺部、呼吸系统、皮肤、大肠功能需要关注"
                    } else if (count == 0) {
                        risks["金"] = "呼吸系统较弱，容易感冒，皮肤干燥"
                    }
                }
                "水" -> {
                    if (count >= 3) {
                        risks["水"] = "肾脏、膀胱、泌尿系统、腰背部需要保养"
                    } else if (count == 0) {
                        risks["水"] = "肾气不足，容易疲劳，腰膝酸软"
                    }
                }
            }
        }

        return risks
    }

    /**
     * 检测特殊关系（冲、刑、害）
     */
    private fun detectSpecialRelationships(baziChart: BaziChart): SpecialRelationships {
        // Takes the four branches in year, month, day and hour order and checks every unordered
        // pair once (six pairs) against the clash and harm tables.
        val relationships = mutableListOf<String>()
        val healthWarnings = mutableListOf<String>()

        // 提取地支
        val branches = listOf(
            baziChart.yearPillar.branch,
            baziChart.monthPillar.branch,
            baziChart.dayPillar.branch,
            baziChart.hourPillar.branch
        )

        // 检测地支相冲
        val chongPairs = mapOf(
            "子" to "午", "丑" to "未", "寅" to "申",
            "卯" to "酉", "辰" to "戌", "巳" to "亥"
        )

        for (i in branches.indices) {
            for (j in i+1 until branches.size) {
                val branch1 = branches[i].chinese
                val branch2 = branches[j].chinese
                // Each table holds a pair in one direction only, so both lookups are needed to
                // match either order. For branches 午 then 子, chongPairs["午"] is null, but
                // chongPairs["子"] equals "午".
                if (chongPairs[branch1] == branch2 || chongPairs[branch2] == branch1) {
                    relationships.add("$branch1${branch2}相冲")
                    // A warning is added once per matching pair, so repeated clashes produce
                    // repeated identical warnings.
                    healthWarnings.add("地支相冲容易导致身体不稳定，注意情绪波动和突发疾病")
                }
            }
        }

        // 检测地支相刑
        val xingGroups = listOf(
            listOf("寅", "巳", "申"), // 三刑
            listOf("丑", "戌", "未"), // 三刑
            listOf("子", "卯")       // 二刑
        )

        for (group in xingGroups) {
            // Counts matching positions, not distinct branches. Two 寅 pillars alone reach size 2
            // and produce "寅, 寅相刑", joined with the default ", " separator.
            val foundBranches = branches.filter { it.chinese in group }
            if (foundBranches.size >= 2) {
                relationships.add("${foundBranches.joinToString { it.chinese }}相刑")
                healthWarnings.add("地支相刑容易导致慢性疾病，需要长期调理")
            }
        }

        // 检测地支相害
        val haiPairs = mapOf(
            "子" to "未", "丑" to "午", "寅" to "巳",
            "卯" to "辰", "申" to "亥", "酉" to "戌"
        )

        for (i in branches.indices) {
            for (j in i+1 until branches.size) {
                val branch1 = branches[i].chinese
                val branch2 = branches[j].chinese
                // Uses the same symmetric two-way lookup as the clash loop above.
                if (haiPairs[branch1] == branch2 || haiPairs[branch2] == branch1) {
                    relationships.add("$branch1${branch2}相害")
                    healthWarnings.add("地支相害容易导致暗疾，需要定期体检")
                }
            }
        }

        // 如果没有发现特殊关系，添加默认信息
        if (relationships.isEmpty()) {
            // The fallback is added only when no clash, punishment or harm was found, so both
            // lists always hold at least one entry.
            relationships.add("地支关系和谐")
            healthWarnings.add("地支配置良好，有利于身体健康")
        }

        return SpecialRelationships(
            relationships = relationships,
            healthWarnings = healthWarnings
        )
    }

    /**
     * 分析喜用神不足的影响
     */
    private fun analyzeFavorableElementDeficiency(baziChart: BaziChart): String {
        // An element with no count is treated as 0. Any favorable element with a count of 0 or 1
        // is listed as deficient.
        val favorableElements = baziChart.getFavorableElements()
        val elementCounts = countElements(baziChart)

        // 检查喜用神的数量是否不足
        val deficientElements = favorableElements.filter {
            // The elvis operator binds tighter than <, so this reads as (count ?: 0) < 2.
            elementCounts[it] ?: 0 < 2
        }

        return if (deficientElements.isNotEmpty()) {
            "您的喜用神${deficientElements.joinToString("、") { it.chineseName }}力量不足，可能导致相应器官功能较弱。" +
            "建议通过饮食、运动、作息等方式补充这些五行的能量，增强体质。"
        } else {
            "您的喜用神力量适中，有利于维持身体平衡。"
        }
    }

    /**
     * 计算流运影响
     */
    private fun analyzeLuckImpact(baziChart: BaziChart): LuckImpact {
        // The year comes from the default-time-zone Calendar, so results change at the turn of the
        // year and depend on the system clock.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val dayMaster = baziChart.dayMaster
        val isBodyStrong = baziChart.isBodyStrong()

        // These three calls only read the day stem, body strength and year. Each recomputes the
        // stem element of the year on its own.
        val currentLuckAnalysis = analyzeCurrentLuckHealth(dayMaster, isBodyStrong, currentYear)
        val yearlyHealthAnalysis = analyzeYearlyHealthTrend(dayMaster, isBodyStrong, currentYear)
        val healthWarnings = generateHealthWarnings(dayMaster, isBodyStrong, currentYear)

        return LuckImpact(
            currentLuck = currentLuckAnalysis,
            yearlyImpact = yearlyHealthAnalysis,
            warnings = healthWarnings
        )
    }

    /**
     * 分析当前大运对健康的影响
     */
    private fun analyzeCurrentLuckHealth(dayMaster: HeavenlyStem, bodyStrong: Boolean, currentYear: Int): String {
        // The score comes from calculateHealthEffect and is bucketed at 7, 4, 0 and -4. For a
        // strong-body 木 day master in a 水 year, the base is 3.0 with no multiplier, and 3.0 × 2.5
        // = 7.5 lands in the top band.
        val cycleElement = getCycleElement(currentYear)
        val dayElement = dayMaster.element.chineseName
        val healthEffect = calculateHealthEffect(dayElement, cycleElement, bodyStrong)

        return when {
            healthEffect >= 7.0 -> {
                "当前大运${cycleElement}运对您的健康极为有利。身体状态佳，精力充沛，是进行健康投资和体质改善的黄金时期。适合进行重要的健康管理决策，如体检、调理或康复治疗。"
            }
            healthEffect >= 4.0 -> {
                "当前大运${cycleElement}运对您的健康较为有利。整体健康状况良好，可适当进行养生保健，注意预防性健康管理。"
            }
            healthEffect >= 0.0 -> {
                "当前大运${cycleElement}运对您的健康影响中性。需要保持规律作息，注意饮食平衡，避免过度劳累。"
            }
            healthEffect >= -4.0 -> {
                "当前大运${cycleElement}运对您的健康略有不利影响。需要加强健康管理，注意身体信号，及时调整生活方式。"
            }
            else -> {
                "当前大运${cycleElement}运对您的健康影响较大。建议谨慎对待健康问题，避免重大健康决策，重点关注身心调养。"
            }
        }
    }

    /**
     * 分析年度健康趋势（简化版）
     */
    private fun analyzeYearlyHealthTrend(dayMaster: HeavenlyStem, bodyStrong: Boolean, currentYear: Int): String {
        // Looks at the next three years only (offsets 1 to 3) and excludes the current year. It
        // returns one line per year, joined by newlines.
        val healthTrends = mutableListOf<String>()
        val dayElement = dayMaster.element.chineseName

        // 只分析未来3年的健康趋势
        for (offset in 1..3) {
            val futureYear = currentYear + offset
            val cycleElement = getCycleElement(futureYear)
            val healthEffect = calculateHealthEffect(dayElement, cycleElement, bodyStrong)

            val yearDescription = when (offset) {
                1 -> "明年"
                2 -> "后年"
                else -> "第三年"
            }

            // These bands (5, 2, -2, -5) are narrower than those in analyzeCurrentLuckHealth. The
            // same score of 4.5 reads as "good" here but only as "fairly favorable" there.
            val healthAdvice = when {
                healthEffect >= 5.0 -> {
                    "$yearDescription(${futureYear})健康运势极佳，${cycleElement}运助力身体康复。适合进行重要的健康管理决策，如手术、疗养等。"
                }
                healthEffect >= 2.0 -> {
                    "$yearDescription(${futureYear})健康运势良好，${cycleElement}运有利于体质改善。可进行积极的健康投资和预防保健。"
                }
                healthEffect >= -2.0 -> {
                    "$yearDescription(${futureYear})健康运势平稳，${cycleElement}运影响中性。保持现有的健康管理方式，注意规律作息。"
                }
                healthEffect >= -5.0 -> {
                    "$yearDescription(${futureYear})健康运势需要关注，${cycleElement}运可能带来健康挑战。加强预防措施，避免过度劳累。"
                }
                else -> {
                    "$yearDescription(${futureYear})健康运势较为不利，${cycleElement}运冲击健康。需要特别谨慎，加强身心调养，避免重大健康决策。"
                }
            }

            healthTrends.add(healthAdvice)
        }

        return healthTrends.joinToString("\n")
    }

    /**
     * 生成健康预警（简化版）
     */
    private fun generateHealthWarnings(dayMaster: HeavenlyStem, bodyStrong: Boolean, currentYear: Int): List<String> {
        // Covers the current year and the next two (offsets 0 to 2). A year can add a risk
        // warning, a conflict warning, both, or neither. The body-type line is always appended
        // last, so the list is never empty.
        val healthWarnings = mutableListOf<String>()
        val dayElement = dayMaster.element.chineseName

        // 检查今年起3年的健康风险
        for (offset in 0..2) {
            val futureYear = currentYear + offset
            val cycleElement = getCycleElement(futureYear)
            val healthEffect = calculateHealthEffect(dayElement, cycleElement, bodyStrong)

            // 健康风险预警
            if (healthEffect < -3.0) {
                val timeDescription = when (offset) {
                    0 -> "今年"
                    1 -> "明年"
                    else -> "后年"
                }
                healthWarnings.add("${timeDescription}${cycleElement}运冲击健康，需特别注意身体状况，避免重大健康决策")
            }

            // 五行冲突预警
            if (isElementConflict(dayElement, cycleElement)) {
                val timeDescription = getCycleYearDesc(offset)
                healthWarnings.add("${timeDescription}${cycleElement}运与日主${dayElement}相冲，注意相关脏腑健康")
            }
        }

        // 体质建议预警
        if (!bodyStrong) {
            healthWarnings.add("身弱体质需要特别注意补益调养，避免过度消耗")
        } else {
            healthWarnings.add("身强体质需要适当疏泄，避免过度滋补导致上火")
        }

        return healthWarnings
    }

    /**
     * 获取流年的五行
     */
    private fun getCycleElement(year: Int): String {
        // 使用简化的天干地支计算方法
        val ganzhi = listOf(
            "甲子", "乙丑", "丙寅", "丁卯", "戊辰", "己巳", "庚午", "辛未", "壬申", "癸酉",
            "甲戌", "乙亥", "丙子", "丁丑", "戊寅", "己卯", "庚辰", "辛巳", "壬午", "癸未",
            "甲申", "乙酉", "丙戌", "丁亥", "戊子", "己丑", "庚寅", "辛卯", "壬辰", "癸巳",
            "甲午", "乙未", "丙申", "丁酉", "戊戌", "己亥", "庚子", "辛丑", "壬寅", "癸卯",
            "甲辰", "乙巳", "丙午", "丁未", "戊申", "己酉", "庚戌", "辛亥", "壬子", "癸丑",
            "甲寅", "乙卯", "丙辰", "丁巳", "戊午", "己未", "庚申", "辛酉", "壬戌", "癸亥"
        )

        // Year 1984 maps to index 0 (甲子) and the index steps by one per year. For 2024, (2024 −
        // 1984) % 60 = 40, which is 甲辰, so the element is 木.
        val ganzhiIndex = (year - 1984) % 60
        val ganzhiString = ganzhi[ganzhiIndex]
        val gan = ganzhiString[0]

        // 简化的天干五行对应
        val elementMap = mapOf(
            '甲' to "木", '乙' to "木",
            '丙' to "火", '丁' to "火",
            '戊' to "土", '己' to "土",
            '庚' to "金", '辛' to "金",
            '壬' to "水", '癸' to "水"
        )

        // Only the first character, the stem, decides the element. The branch half of the pair is
        // ignored.
        return elementMap[gan] ?: "土"
    }

    /**
     * 计算流年对健康的影响
     */
    private fun calculateHealthEffect(dayElement: String, cycleElement: String, bodyStrong: Boolean): Double {
        // 简化的五行关系健康影响计算
        val healthRelationshipMap = mapOf(
            "木" to mapOf("木" to 0.0, "火" to 2.0, "土" to -1.0, "金" to -3.0, "水" to 3.0),
            "火" to mapOf("木" to 3.0, "火" to 0.0, "土" to 2.0, "金" to -1.0, "水" to -3.0),
            "土" to mapOf("木" to -3.0, "火" to 3.0, "土" to 0.0, "金" to 2.0, "水" to -1.0),
            "金" to mapOf("木" to -1.0, "火" to -3.0, "土" to 3.0, "金" to 0.0, "水" to 2.0),
            "水" to mapOf("木" to 2.0, "火" to -1.0, "土" to -3.0, "金" to 3.0, "水" to 0.0)
        )

        // Rows are the day element and columns the year element. The element that generates the
        // day element scores +3, the one it generates +2, the same element 0, the one it conquers
        // −1, and the one that conquers it −3. Unknown names give 0.
        var healthEffect = healthRelationshipMap[dayElement]?.get(cycleElement) ?: 0.0

        // 根据身体健康状况调整影响
        if (bodyStrong && (cycleElement == getExhaustingElement(dayElement) || cycleElement == getWeakeningElement(dayElement))) {
            healthEffect *= 1.5  // 身强者冲泄会加重
        } else if (!bodyStrong && (cycleElement == getGeneratingElement(dayElement) || cycleElement == dayElement)) {
            healthEffect *= 1.3  // 身弱者生扶健康更好
        } else if (!bodyStrong && (cycleElement == getConqueringElement(dayElement) || cycleElement == getExhaustingElement(dayElement))) {
            healthEffect *= 0.3  // 身弱者克泄影响减弱
        }

        // 扩大影响幅度，使数值更明显
        healthEffect *= 2.5
        return maxOf(-10.0, minOf(10.0, healthEffect))
    }

    /**
     * 获取生我的五行
     */
    private fun getGeneratingElement(element: String): String {
        // These four helpers each follow one direction of the five-element cycle and are used only
        // to pick multipliers in calculateHealthEffect. An unrecognized name falls back to a fixed
        // element, so a bad input still returns a valid name.
        return when (element) {
            "木" -> "水"
            "火" -> "木"
            "土" -> "火"
            "金" -> "土"
            "水" -> "金"
            else -> "土"
        }
    }

    /**
     * 获取我生的五行
     */
    private fun getExhaustingElement(element: String): String {
        return when (element) {
            "木" -> "火"
            "火" -> "土"
            "土" -> "金"
            "金" -> "水"
            "水" -> "木"
            else -> "金"
        }
    }

    /**
     * 获取克我的五行
     */
    private fun getConqueringElement(element: String): String {
        return when (element) {
            "木" -> "金"
            "火" -> "水"
            "土" -> "木"
            "金" -> "火"
            "水" -> "土"
            else -> "木"
        }
    }

    /**
     * 获取我克的五行
     */
    private fun getWeakeningElement(element: String): String {
        return when (element) {
            "木" -> "土"
            "火" -> "金"
            "土" -> "水"
            "金" -> "木"
            "水" -> "火"
            else -> "水"
        }
    }

    /**
     * 检查五行是否相冲
     */
    private fun isElementConflict(baseElement: String, cycleElement: String): Boolean {
        // Each two-element set is a conquering pair, matching the −3 and −1 cells of the score
        // table. The result is true when both arguments fall in the same pair, in either order.
        val conflictPairs = setOf(
            setOf("木", "金"),
            setOf("火", "水"),
            setOf("土", "木"),
            setOf("金", "火"),
            setOf("水", "土")
        )
        return conflictPairs.any { it.contains(baseElement) && it.contains(cycleElement) }
    }

    /**
     * 获取流年描述（简化版）
     */
    private fun getCycleYearDesc(offset: Int): String {
        // Offsets beyond 2 become ordinal labels, for example offset 3 gives "第4年".
        return when (offset) {
            0 -> "今年"
            1 -> "明年"
            2 -> "后年"
            else -> "第${offset + 1}年"
        }
    }

    /**
     * 获取年份的地支
     */
    private fun getYearBranch(year: Int): String {
        val branches = arrayOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
        // Year 4 maps to index 0 (子). For 2024, (2024 − 4) % 12 = 8, which gives 申.
        val index = (year - 4) % 12
        return branches[index]
    }

    /**
     * 检查地支是否相冲
     */
    private fun isChong(branch1: String, branch2: String): Boolean {
        val chongPairs = mapOf(
            "子" to "午", "丑" to "未", "寅" to "申",
            "卯" to "酉", "辰" to "戌", "巳" to "亥"
        )
        // Uses the same one-directional clash table as detectSpecialRelationships and the same
        // two-way check.
        return chongPairs[branch1] == branch2 || chongPairs[branch2] == branch1
    }

    /**
     * 分析忌神过旺的影响
     */
    private fun analyzeUnfavorableElementExcess(baziChart: BaziChart): String {
        val unfavorableElements = baziChart.getUnfavorableElements()
        val elementCounts = countElements(baziChart)

        // 检查忌神的数量是否过旺
        val excessiveElements = unfavorableElements.filter {
            // An element with no count is treated as 0. Unfavorable elements with a count of 3 or
            // more are reported as excessive.
            elementCounts[it] ?: 0 >= 3
        }

        return if (excessiveElements.isNotEmpty()) {
            "您的忌神${excessiveElements.joinToString("、") { it.chineseName }}过于旺盛，可能对相应的身体系统造成负担。" +
            "建议通过适当的调理方式化解这些五行的不良影响。"
        } else {
            "您的忌神力量适中，不会对健康造成明显影响。"
        }
    }

    /**
     * 分析日主的健康状况
     */
    private fun analyzeDayMasterVitality(baziChart: BaziChart): DayMasterVitality {
        // Both parts call isBodyStrong separately, and assessOverallVitality also recomputes the
        // element counts.
        val dayMasterStrength = analyzeDayMasterStrength(baziChart)
        val overallVitality = assessOverallVitality(baziChart)

        return DayMasterVitality(
            strengthAnalysis = dayMasterStrength,
            vitalityAnalysis = overallVitality
        )
    }

    /**
     * 分析日主强弱
     */
    private fun analyzeDayMasterStrength(baziChart: BaziChart): String {
        val bodyStrong = baziChart.isBodyStrong()

        return if (bodyStrong) {
            "您的日主较强，体质健壮，抵抗力好，能够承受较大的工作和生活压力。"
        } else {
            "您的日主较弱，体质相对较弱，需要特别注意休息和营养补充。"
        }
    }

    /**
     * 评估整体活力
     */
    private fun assessOverallVitality(baziChart: BaziChart): String {
        val bodyStrong = baziChart.isBodyStrong()
        val elementCounts = countElements(baziChart)
        // Balance is the spread between the largest and smallest element counts, and it is 0 if
        // the map is empty. For counts 3, 2, 2, 1, 0, the balance is 3.
        val maxCount = elementCounts.values.maxOrNull() ?: 0
        val minCount = elementCounts.values.minOrNull() ?: 0
        val balance = maxCount - minCount

        // Only a strong body with a spread of 2 or less reaches the top band. A strong body with a
        // spread of 3 drops to the middle band, as does any weak body with a spread of 3 or less.
        return when {
            bodyStrong && balance <= 2 -> "您的整体活力充沛，精神状态良好，身体机能协调。"
            balance <= 3 -> "您的整体活力中等，需要适当调理以提升身体状态。"
            else -> "您的整体活力较弱，建议加强身体调养和健康管理。"
        }
    }

    /**
     * 生成健康建议
     */
    private fun generateHealthAdvice(baziChart: BaziChart): HealthAdvice {
        val dietary = StringBuilder()
        val exercise = StringBuilder()
        val lifestyle = StringBuilder()

        // 分析五行缺失和过旺
        val elementCounts = countElements(baziChart)
        // These use the same cutoffs as analyzeElementBalance, 0 for missing and 4 or more for
        // excess, so the diet advice matches the imbalances reported there.
        val deficientElements = elementCounts.filter { it.value == 0 }.keys
        val excessiveElements = elementCounts.filter { it.value >= 4 }.keys

        // 饮食建议
        if (deficientElements.isNotEmpty()) {
            dietary.append("补充不足五行：")
            deficientElements.forEach { element ->
                when (element.chineseName) {
                    "木" -> dietary.append("多食绿色蔬菜、酸味食物；")
                    "火" -> dietary.append("适量红色食物、苦味食物；")
                    "土" -> dietary.append("增加黄色食物、甘味食物；")
                    "金" -> dietary.append("多食白色食物、辛味食物；")
                    "水" -> dietary.append("适量黑色食物、咸味食物；")
                }
            }
        }

        // The excess section is appended after the deficiency section, so both can appear in one
        // diet string.
        if (excessiveElements.isNotEmpty()) {
            dietary.append("控制过旺五行：")
            excessiveElements.forEach { element ->
                when (element.chineseName) {
                    "木" -> dietary.append("少食酸性、刺激性食物；")
                    "火" -> dietary.append("避免过热、辛辣食物；")
                    "土" -> dietary.append("控制甜腻、油腻食物；")
                    "金" -> dietary.append("减少辛辣、燥热食物；")
                    "水" -> dietary.append("少食生冷、寒凉食物；")
                }
            }
        }

        // The balanced message appears only when neither section was written, so the diet text is
        // never empty.
        if (deficientElements.isEmpty() && excessiveElements.isEmpty()) {
            dietary.append("命盘五行平衡，注重健康饮食即可。")
        }

        // 运动建议
        val dayMasterElement = baziChart.dayPillar.stem.element.chineseName
        when (dayMasterElement) {
            "木" -> exercise.append("适合户外运动，如慢跑、太极拳")
            "火" -> exercise.append("适合有氧运动，如游泳、瑜伽")
            "土" -> exercise.append("适合稳定性运动，如散步、八段锦")
            "金" -> exercise.append("适合呼吸类运动，如气功、深呼吸")
            "水" -> exercise.append("适合柔韧性运动，如拉伸、舞蹈")
        }

        // 生活方式建议
        lifestyle.append("保持规律作息，早睡早起；")
        lifestyle.append("保持心情愉悦，避免过度焦虑；")
        lifestyle.append("定期体检，预防疾病；")
        lifestyle.append("根据季节变化调整养生方法。")

        // Lifestyle and prevention text are fixed and do not depend on the chart.
        return HealthAdvice(
            diet = dietary.toString(),
            exercise = exercise.toString(),
            lifestyle = lifestyle.toString(),
            prevention = "根据个人体质特点，定期调理身体，预防相关疾病。"
        )
    }

    /**
     * 生成十神健康调理建议
     */
    private fun generateShiShenHealthTips(baziChart: BaziChart): ShiShenHealthTips {
        val tips = mutableListOf<String>()
        val godTypeEnergies = GodTypeEnergyCalculator.calculateGodTypeEnergies(baziChart)

        // This uses the same pairs and the same truncated 30 and 1 thresholds as
        // analyzeShiShenHealth, so each tip corresponds to a strength or weakness listed there.
        godTypeEnergies.forEach { (godType, energy) ->
            val energyValue = energy.totalEnergy.toInt()
            when (godType) {
                GodType.DIRECT_PRINT, GodType.INDIRECT_PRINT -> {
                    if (energyValue >= 30) {
                        tips.add("印星旺盛：注意营养过剩，控制体重")
                    } else if (energyValue > 0) {
                        tips.add("印星不足：加强营养补充，提高免疫力")
                    }
                }
                GodType.DIRECT_OFFICER, GodType.INDIRECT_OFFICER -> {
                    if (energyValue >= 30) {
                        tips.add("比劫有力：体力充沛，注意劳逸结合")
                    } else if (energyValue > 0) {
                        tips.add("比劫不足：加强体育锻炼，增强体质")
                    }
                }
                GodType.FOOD_GOD, GodType.HURTING_OFFICER -> {
                    if (energyValue >= 30) {
                        tips.add("食伤过旺：注意精神压力，多做放松运动")
                    } else if (energyValue > 0) {
                        tips.add("食伤适中：保持思维活跃，适度用脑")
                    }
                }
                GodType.DIRECT_WEALTH, GodType.INDIRECT_WEALTH -> {
                    if (energyValue >= 30) {
                        tips.add("财星过旺：避免过度劳累，注意休息")
                    } else if (energyValue > 0) {
                        tips.add("财星适中：保持工作生活平衡")
                    }
                }
                GodType.OFFICIAL, GodType.SEVEN_KILLING -> {
                    if (energyValue >= 30) {
                        tips.add("官杀过重：注意精神压力，学会释放情绪")
                    } else if (energyValue > 0) {
                        tips.add("官杀适中：保持自律，规律生活")
                    }
                }
            }
        }

        // 如果没有特殊建议，添加默认建议
        if (tips.isEmpty()) {
            // The fallback guarantees at least one tip, so the resulting map always has a "建议1"
            // entry. Keys are unique, and toMap keeps the list order.
            tips.add("十神配置平衡，保持现有的健康习惯")
        }

        // 按顺序编号为"建议1"、"建议2"……
        return ShiShenHealthTips(tips.mapIndexed { index, tip -> "建议${index + 1}" to tip }.toMap())
    }

    /**
     * 统计五行数量
     */
    private fun countElements(baziChart: BaziChart): Map<BaziElement, Int> {
        // This is the single source of element counts for every section and is recomputed on each
        // call.
        return baziChart.countElements()
    }
}
