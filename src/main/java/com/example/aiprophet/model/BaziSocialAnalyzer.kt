/*
 * Turns a BaziChart into a SocialAnalysis made of fixed Chinese text: ability, relationship
 * patterns, social circle, helpful people, risks, strategy and fortune-cycle guidance. analyze is
 * the object's only public function. It passes the chart to six private helpers. Each helper
 * recomputes god-type energies with GodTypeEnergyCalculator and picks text by comparing summed
 * energies against thresholds. The chart is also turned into a BaziData whose fortune-cycle list
 * feeds the cycle analysis. The object holds only two read-only lookup maps, so the helpers share
 * no mutable state and can run in any order.
 */
package com.example.aiprophet.model

object BaziSocialAnalyzer {

    // 五行生克关系（用于社交适配）
    private val elementRelations = mapOf(
        "木" to listOf("水"),
        "火" to listOf("木"),
        "土" to listOf("火"),
        "金" to listOf("土"),
        "水" to listOf("金")
    )

    // 五行对应社交领域
    private val socialFieldMap = mapOf(
        "木" to "教育文化、创意设计、环保公益",
        "火" to "媒体传播、科技创新、娱乐艺术",
        "土" to "房地产、农业、传统行业",
        "金" to "金融投资、法律咨询、精密制造",
        "水" to "贸易流通、旅游服务、智慧产业"
    )

    /**
     * Builds the result with named arguments, so the order of the helper calls does not matter.
     * Each helper recomputes the energy map from the same chart.
     */
    fun analyze(chart: BaziChart): SocialAnalysis {
        // Only the fortune-cycle guidance reads this BaziData. Every other section works directly
        // on the chart.
        val baziData = convertToBaziData(chart)

        return SocialAnalysis(
            socialAbility = analyzeSocialAbility(chart),
            relationshipPatterns = identifyRelationshipPatterns(chart),
            socialCircle = analyzeSocialCircle(chart),
            noblePeople = identifyNoblePeople(chart),
            riskWarnings = identifySocialRisks(chart),
            strategy = generateSocialStrategy(chart),
            fortuneGuidance = analyzeSocialCycles(baziData)
        )
    }

    /**
     * Copies the chart into plain strings. Each stemsBranches value joins the stem and branch
     * characters of one pillar into a two-character string. strength is "strong" or "weak"
     * depending on isBodyStrong.
     */
    private fun convertToBaziData(chart: BaziChart): BaziData {
        return BaziData(
            dayMaster = chart.getDayStem().chinese,
            stemsBranches = mapOf(
                "year" to "${chart.getYearStem().chinese}${chart.getYearBranch().chinese}",
                "month" to "${chart.getMonthStem().chinese}${chart.getMonthBranch().chinese}",
                "day" to "${chart.getDayStem().chinese}${chart.getDayBranch().chinese}",
                "hour" to "${chart.getHourStem().chinese}${chart.getHourBranch().chinese}"
            ),
            strength = if (chart.isBodyStrong()) "strong" else "weak",
            fortuneCycles = emptyList(),  // 不加载大运流年
            // 各柱天干对应的十神
            tenGods = mapOf(
                "year" to chart.yearPillar.getStemGodType(chart.dayMaster).chineseName,
                "month" to chart.monthPillar.getStemGodType(chart.dayMaster).chineseName,
                "day" to chart.dayPillar.getStemGodType(chart.dayMaster).chineseName,
                "hour" to chart.hourPillar.getStemGodType(chart.dayMaster).chineseName
            ),
            elements = mapOf(
                "year" to chart.getYearStem().element.chineseName,
                "month" to chart.getMonthStem().element.chineseName,
                "day" to chart.getDayStem().element.chineseName,
                "hour" to chart.getHourStem().element.chineseName
            )
        )
    }

    /**
     * Maps each pair of stems to one element. Any other input, including an empty string, falls
     * through to "木".
     */
    private fun getElementFromStem(stem: String): String {
        return when (stem) {
            "甲", "乙" -> "木"
            "丙", "丁" -> "火"
            "戊", "己" -> "土"
            "庚", "辛" -> "金"
            "壬", "癸" -> "水"
            else -> "木"
        }
    }

    /**
     * Sums three groups of god-type energy. shangEnergy comes from FOOD_GOD and HURTING_OFFICER,
     * biEnergy from DIRECT_OFFICER and INDIRECT_OFFICER, and yinEnergy from both PRINT types. Each
     * text field takes the first threshold that matches. For example, shang 1.5, bi 2.5 and yin 0
     * give "沟通流畅…", the top charisma line, "中等规模社交圈…" and "关系稳定但发展较慢".
     */
    private fun analyzeSocialAbility(chart: BaziChart): SocialAbility {
        val godTypeEnergies = GodTypeEnergyCalculator.calculateGodTypeEnergies(chart)

        var shangEnergy = 0.0
        var biEnergy: Double = 0.0
        var yinEnergy: Double = 0.0
        
        // Every energy entry is tested against all three groups. An entry whose type is in none of
        // them adds 0.0 to each sum.
        for (energy in godTypeEnergies.values) {
            shangEnergy += if (listOf(GodType.FOOD_GOD, GodType.HURTING_OFFICER).contains(energy.godType)) energy.totalEnergy else 0.0
            biEnergy += if (listOf(GodType.DIRECT_OFFICER, GodType.INDIRECT_OFFICER).contains(energy.godType)) energy.totalEnergy else 0.0
            yinEnergy += if (listOf(GodType.DIRECT_PRINT, GodType.INDIRECT_PRINT).contains(energy.godType)) energy.totalEnergy else 0.0
        }

        return SocialAbility(
            expression = if (shangEnergy > 2.0) "表达力极强，善于演讲和说服"
            else if (shangEnergy > 0.1) "沟通流畅，能清晰表达观点"
            else "表达较为内敛，更适合书面交流",

            charisma = if (biEnergy > 2.0 && shangEnergy > 1.0) "极具个人魅力，社交场合的中心人物"
            else if (yinEnergy > 1.0) "温和智慧型魅力，吸引深度交往"
            else "亲和力强，但可能不属于焦点型人物",

            networkSize = if (biEnergy > 3.0) "社交圈极其广泛，朋友遍及各领域"
            else if (biEnergy > 1.0) "中等规模社交圈，有稳定朋友圈"
            else "社交圈精炼，注重深度而非广度",

            depth = if (yinEnergy > 1.0) "擅长建立深度、长久的关系"
            else if (shangEnergy > 2.0) "关系活跃但流动性大"
            else "关系稳定但发展较慢"
        )
    }

    /**
     * Returns a list of pattern labels. If no check fires, the list holds the single "平衡型" label,
     * so it is never empty.
     */
    private fun identifyRelationshipPatterns(chart: BaziChart): List<String> {
        val godTypeEnergies = GodTypeEnergyCalculator.calculateGodTypeEnergies(chart)
        val patterns = mutableListOf<String>()

        val foodGodEnergy = godTypeEnergies.values.filter { it.godType == GodType.FOOD_GOD }.sumOf { it.totalEnergy }
        val hurtingOfficerEnergy = godTypeEnergies.values.filter { it.godType == GodType.HURTING_OFFICER }.sumOf { it.totalEnergy }
        val biEnergy = godTypeEnergies.values.filter { listOf(GodType.DIRECT_OFFICER, GodType.INDIRECT_OFFICER).contains(it.godType) }.sumOf { it.totalEnergy }

        when {
            foodGodEnergy > 1.0 -> patterns.add("温和包容型：善于倾听，调解矛盾")
            hurtingOfficerEnergy > 1.0 -> patterns.add("锋芒毕露型：观点鲜明，易吸引同类")
            biEnergy > 2.0 -> patterns.add("群体联结型：重视朋友，团体核心")
        }

        // The checks below are independent ifs, so any number of them can add labels after the
        // when.
        val officialEnergy = godTypeEnergies.values.filter { it.godType == GodType.OFFICIAL }.sumOf { it.totalEnergy }
        if (hurtingOfficerEnergy > 0.1 && officialEnergy > 0.1) {
            patterns.add("权威挑战型：可能与上级或规则产生摩擦")
        }

        val indirectPrintEnergy = godTypeEnergies.values.filter { it.godType == GodType.INDIRECT_PRINT }.sumOf { it.totalEnergy }
        val indirectOfficerEnergy = godTypeEnergies.values.filter { it.godType == GodType.INDIRECT_OFFICER }.sumOf { it.totalEnergy }
        if (indirectPrintEnergy > 0.1 && indirectOfficerEnergy > 0.1) {
            patterns.add("深度联结型：擅长建立少数但深远的关系")
        }

        val sevenKillingEnergy = godTypeEnergies.values.filter { it.godType == GodType.SEVEN_KILLING }.sumOf { it.totalEnergy }
        // This fires if either OFFICIAL or SEVEN_KILLING passes 0.1. It only needs one of the two.
        if (officialEnergy > 0.1 || sevenKillingEnergy > 0.1) {
            patterns.add("同辈权威型：在同龄人中常扮演领导者")
        }

        val printEnergy = godTypeEnergies.values.filter { listOf(GodType.DIRECT_PRINT, GodType.INDIRECT_PRINT).contains(it.godType) }.sumOf { it.totalEnergy }
        if (printEnergy > 0.1) {
            patterns.add("长辈提携型：易得年长者赏识")
        }

        return if (patterns.isEmpty()) listOf("平衡型：各方面发展较为均衡") else patterns
    }

    /**
     * Finds the two strongest elements for primaryField and secondaryField. circleCharacteristics
     * comes from separate thresholds on five summed god-type groups. Energies are read from the
     * map by GodType key, and an absent key counts as 0.0.
     */
    private fun analyzeSocialCircle(chart: BaziChart): SocialCircle {
        val godTypeEnergies = GodTypeEnergyCalculator.calculateGodTypeEnergies(chart)

        val yinEnergy = (godTypeEnergies[GodType.DIRECT_PRINT]?.totalEnergy ?: 0.0) +
                        (godTypeEnergies[GodType.INDIRECT_PRINT]?.totalEnergy ?: 0.0)
        val biEnergy = (godTypeEnergies[GodType.DIRECT_OFFICER]?.totalEnergy ?: 0.0) +
                       (godTypeEnergies[GodType.INDIRECT_OFFICER]?.totalEnergy ?: 0.0)
        val shangEnergy = (godTypeEnergies[GodType.FOOD_GOD]?.totalEnergy ?: 0.0) +
                          (godTypeEnergies[GodType.HURTING_OFFICER]?.totalEnergy ?: 0.0)
        val caiEnergy = (godTypeEnergies[GodType.DIRECT_WEALTH]?.totalEnergy ?: 0.0) +
                        (godTypeEnergies[GodType.INDIRECT_WEALTH]?.totalEnergy ?: 0.0)
        val guanEnergy = (godTypeEnergies[GodType.OFFICIAL]?.totalEnergy ?: 0.0) +
                         (godTypeEnergies[GodType.SEVEN_KILLING]?.totalEnergy ?: 0.0)

        // 按十神所属五行累计能量
        val elementEnergies = mutableMapOf<String, Double>()
        // Assigns each god-type energy to an element worked out from the day master's element.
        // Several god types can land on the same element, and their energies add up.
        godTypeEnergies.forEach { (godType, energy) ->
            val element = when (godType) {
                GodType.DIRECT_OFFICER, GodType.INDIRECT_OFFICER ->
                    chart.dayMaster.element.chineseName
                GodType.FOOD_GOD, GodType.HURTING_OFFICER ->
                    chart.dayMaster.element.generateElement().chineseName
                GodType.DIRECT_WEALTH, GodType.INDIRECT_WEALTH ->
                    chart.dayMaster.element.generateElement().generateElement().chineseName
                GodType.OFFICIAL, GodType.SEVEN_KILLING ->
                    chart.dayMaster.element.controlledByElement().chineseName
                GodType.DIRECT_PRINT, GodType.INDIRECT_PRINT ->
                    chart.dayMaster.element.generatedByElement().chineseName
            }
            elementEnergies[element] = (elementEnergies[element] ?: 0.0) + energy.totalEnergy
        }

        val characteristics = mutableListOf<String>()
        if (yinEnergy > 1.0) characteristics.add("学术导向：重视知识传承和文化交流")
        if (biEnergy > 1.5) characteristics.add("同辈联盟：平等合作的朋友圈")
        if (shangEnergy > 1.0) characteristics.add("创意表达：艺术和创新人群聚集")
        if (caiEnergy > 1.0) characteristics.add("商业网络：实用主义的合作关系")
        if (guanEnergy > 1.0) characteristics.add("权威圈层：规则导向的正式网络")

        // sortedByDescending is stable, so tied elements keep the map's insertion order, which is
        // the order of the energy map. take(2) allows fewer than two entries.
        val topElements = elementEnergies.entries
            .sortedByDescending { it.value }
            .take(2)
        // An empty key "" is not in socialFieldMap, so the fallback text is used. This happens
        // when the map has fewer than one or two elements.
        val primaryElement = topElements.getOrNull(0)?.key ?: ""
        val secondaryElement = topElements.getOrNull(1)?.key ?: ""

        return SocialCircle(
            primaryField = socialFieldMap[primaryElement] ?: "多元化领域",
            secondaryField = socialFieldMap[secondaryElement] ?: "无特定领域",
            circleCharacteristics = if (characteristics.isEmpty()) listOf("平衡发展的社交圈层") else characteristics
        )
    }

    /**
     * Lists kinds of helpful people. Each check is independent, so several labels can appear. If
     * none fires, a single advice line is returned.
     */
    private fun identifyNoblePeople(chart: BaziChart): List<String> {
        val godTypeEnergies = GodTypeEnergyCalculator.calculateGodTypeEnergies(chart)
        val nobles = mutableListOf<String>()

        // 基于十神识别贵人类型
        val zhengyinEnergy = godTypeEnergies[GodType.DIRECT_PRINT]?.totalEnergy ?: 0.0
        // The mentor label also requires a weak body. A strong chart never gets it, whatever its
        // DIRECT_PRINT energy.
        if (zhengyinEnergy > 0.1 && !chart.isBodyStrong()) {
            nobles.add("导师型贵人：学识渊博的长辈或专家")
        }

        val pianyinEnergy = godTypeEnergies[GodType.INDIRECT_PRINT]?.totalEnergy ?: 0.0
        if (pianyinEnergy > 0.1) {
            nobles.add("跨界贵人：不同领域的引路人")
        }

        val zhengguanEnergy = godTypeEnergies[GodType.OFFICIAL]?.totalEnergy ?: 0.0
        if (zhengguanEnergy > 0.1) {
            nobles.add("权威贵人：政府部门或企业高管")
        }

        // 基于年柱、月柱天干十神的贵人识别
        val yearGodType = chart.yearPillar.getStemGodType(chart.dayMaster)
        // Compares only the stem god types of the year and month pillars, not their energies.
        val monthGodType = chart.monthPillar.getStemGodType(chart.dayMaster)
        if (yearGodType == GodType.DIRECT_PRINT && monthGodType == GodType.OFFICIAL) {
            nobles.add("传承型贵人：家族或师门资源")
        }

        // 基于五行的贵人识别：生日主的印星五行
        val nobleElement = chart.dayMaster.element.generatedByElement()
        val nobleElementEnergy = godTypeEnergies.values
            .filter { listOf(GodType.DIRECT_PRINT, GodType.INDIRECT_PRINT).contains(it.godType) }
            .sumOf { it.totalEnergy }

        if (nobleElementEnergy > 0.1) {
            nobles.add("${nobleElement.chineseName}行贵人：提供关键支持")
        }

        return if (nobles.isEmpty()) listOf("需要主动寻找和培养贵人关系") else nobles
    }

    /**
     * Returns any of the five element characters unchanged. Anything else becomes "".
     */
    private fun elementToChinese(element: String): String {
        return when (element) {
            "木" -> "木"  // 已经是中文，直接返回
            "火" -> "火"
            "土" -> "土"
            "金" -> "金"
            "水" -> "水"
            else -> ""
        }
    }

    /**
     * Each risk check is independent, and the fallback line appears only when none fires. For
     * example, OFFICIAL 1.2 and SEVEN_KILLING 1.0 add only the "五行冲克" line: their sum of 2.2
     * passes 2.0, but 1.0 is not above 1.0 for "小人风险".
     */
    private fun identifySocialRisks(chart: BaziChart): List<String> {
        val godTypeEnergies = GodTypeEnergyCalculator.calculateGodTypeEnergies(chart)
        val risks = mutableListOf<String>()

        // 基于十神识别社交风险
        val jiecaiEnergy = godTypeEnergies[GodType.INDIRECT_OFFICER]?.totalEnergy ?: 0.0
        if (jiecaiEnergy > 1.0) {
            risks.add("交友风险：慎防损友破财")
        }

        val qishaEnergy = godTypeEnergies[GodType.SEVEN_KILLING]?.totalEnergy ?: 0.0
        val zhengyinEnergy = godTypeEnergies[GodType.DIRECT_PRINT]?.totalEnergy ?: 0.0
        // This needs high SEVEN_KILLING together with DIRECT_PRINT below 0.5. Enough DIRECT_PRINT
        // energy suppresses the warning.
        if (qishaEnergy > 1.0 && zhengyinEnergy < 0.5) {
            risks.add("小人风险：职场暗箭需防范")
        }

        val shangguanEnergy = godTypeEnergies[GodType.HURTING_OFFICER]?.totalEnergy ?: 0.0
        val zhengguanEnergy = godTypeEnergies[GodType.OFFICIAL]?.totalEnergy ?: 0.0
        if (shangguanEnergy > 1.0 && zhengguanEnergy > 1.0) {
            risks.add("权威冲突：直言易得罪领导")
        }

        val conflictEnergy = godTypeEnergies.values
            .filter { listOf(GodType.OFFICIAL, GodType.SEVEN_KILLING).contains(it.godType) }
            .sumOf { it.totalEnergy }

        if (conflictEnergy > 2.0) {
            risks.add("五行冲克：易与特定类型人群产生价值观冲突")
        }
        return if (risks.isEmpty()) listOf("社交风险较低，注意维护现有关系") else risks
    }

    /**
     * Each strategy field is a single line of text, never a list. For example, shang 2.5 and bi
     * 3.0 give core "以才艺表达…" because the shang branch is checked first.
     */
    private fun generateSocialStrategy(chart: BaziChart): SocialStrategy {
        val godTypeEnergies = GodTypeEnergyCalculator.calculateGodTypeEnergies(chart)

        // 十神能量
        val biEnergy = (godTypeEnergies[GodType.DIRECT_OFFICER]?.totalEnergy ?: 0.0) +
                (godTypeEnergies[GodType.INDIRECT_OFFICER]?.totalEnergy ?: 0.0)
        // shangEnergy includes HURTING_OFFICER, which is also read alone below for
        // conflictResolution. One HURTING_OFFICER value can therefore affect both core and
        // conflictResolution.
        val shangEnergy = (godTypeEnergies[GodType.FOOD_GOD]?.totalEnergy ?: 0.0) +
                (godTypeEnergies[GodType.HURTING_OFFICER]?.totalEnergy ?: 0.0)
        val zhengguanEnergy = godTypeEnergies[GodType.OFFICIAL]?.totalEnergy ?: 0.0
        val piancaiEnergy = godTypeEnergies[GodType.INDIRECT_WEALTH]?.totalEnergy ?: 0.0
        val zhengyinEnergy = godTypeEnergies[GodType.DIRECT_PRINT]?.totalEnergy ?: 0.0
        val qishaEnergy = godTypeEnergies[GodType.SEVEN_KILLING]?.totalEnergy ?: 0.0
        val shangguanEnergy = godTypeEnergies[GodType.HURTING_OFFICER]?.totalEnergy ?: 0.0

        // In each when, the earlier branches take priority. opportunityFocus depends only on isBodyStrong.
        return SocialStrategy(
            core = when {
                shangEnergy > 2.0 -> "以才艺表达建立社交影响力"
                biEnergy > 2.0 -> "通过团队合作扩展人脉"
                zhengguanEnergy > 0.5 -> "深耕权威关系网络"
                else -> "专注深度关系发展"
            },
            networkBuilding = when {
                piancaiEnergy > 0.5 -> "商业社交为主，注重价值交换"
                zhengyinEnergy > 0.5 -> "学术文化圈层，长期知识共享"
                else -> "兴趣社群发展，自然扩展人脉"
            },
            conflictResolution = when {
                qishaEnergy > 0.5 -> "避免正面冲突，寻求高层调解"
                shangguanEnergy > 0.5 -> "培养倾听技巧，控制表达冲动"
                else -> "直接沟通，及时化解矛盾"
            },
            opportunityFocus = when {
                chart.isBodyStrong() -> "35岁前主动拓展多元人脉"
                else -> "45岁后聚焦核心关系圈"
            }
        )
    }

    private fun analyzeSocialCycles(baziData: BaziData): List<SocialCycle> {
        // This returns an empty list when there are no fortune cycles. convertToBaziData always
        // passes none, so fortuneGuidance from analyze is always empty.
        if (baziData.fortuneCycles.isEmpty()) return emptyList()
        
        // Produces one SocialCycle per fortune cycle, in the same order, copying period and
        // element and taking the text from calculateSocialImpact.
        return baziData.fortuneCycles.map { cycle: FortuneCycle ->
            val impact = calculateSocialImpact(cycle.element, baziData)
            SocialCycle(
                period = cycle.period,
                element = cycle.element,
                socialTrend = impact.trend,
                keyOpportunities = impact.opportunities,
                warnings = impact.warnings
            )
        }
    }

    private fun calculateSocialImpact(cycleElement: String, baziData: BaziData): SocialImpact {
        // Only the first character of dayMaster is used as the element key. first() throws
        // NoSuchElementException on an empty string.
        val dayElement = baziData.dayMaster.first().toString()
        val relationValue = getElementRelationValue(dayElement, cycleElement)

        // The thresholds are strict. For example, 1.0 gives "黄金期". 0.7 (same element) is not above
        // 0.7, so it gives "上升期". 0.0 gives "平稳期". -0.5 gives "调整期".
        return when {
            relationValue > 0.7 -> SocialImpact(
                trend = "社交黄金期：人脉迅速扩展，贵人涌现",
                opportunities = "跨界合作、大型社交活动、权威认可",
                warnings = "避免过度承诺，注意社交疲劳"
            )
            relationValue > 0.3 -> SocialImpact(
                trend = "社交上升期：关系质量提升，深度联结",
                opportunities = "巩固核心关系，专业社群发展",
                warnings = "警惕表面友好但实际竞争的关系"
            )
            relationValue > -0.3 -> SocialImpact(
                trend = "社交平稳期：维持现有关系，稳步发展",
                opportunities = "内部资源整合，深化现有合作",
                warnings = "防止关系僵化，保持适当活跃度"
            )
            else -> SocialImpact(
                trend = "社交调整期：关系重组，聚焦核心",
                opportunities = "清理无效社交，重建信任关系",
                warnings = "谨慎新合作，防范关系破裂"
            )
        }
    }

    // 日主与大运五行的关系值：大运生日主为 1.0，日主生大运为 -0.5，同五行为 0.7
    private fun getElementRelationValue(dayElement: String, cycleElement: String): Double {
        // A key that is not one of the five element characters gives null. The safe-call checks
        // then compare null with true, which is false.
        val dayRelations = elementRelations[dayElement]
        val cycleRelations = elementRelations[cycleElement]
        
        // The branches are tested in order and the first match wins. Two unknown or unrelated
        // elements that are not equal return 0.0.
        return when {
            dayRelations?.contains(cycleElement) == true -> 1.0
            cycleRelations?.contains(dayElement) == true -> -0.5
            dayElement == cycleElement -> 0.7
            cycleRelations?.contains(dayElement) == true -> -0.8
            else -> 0.0
        }
    }

    /**
     * Carries the three text lines chosen in calculateSocialImpact into the matching SocialCycle
     * fields.
     */
    private data class SocialImpact(
        val trend: String,
        val opportunities: String,
        val warnings: String
    )
}
