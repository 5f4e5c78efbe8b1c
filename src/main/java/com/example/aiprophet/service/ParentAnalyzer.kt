/*
 * Builds a text report about a person's father and mother from a four-pillar chart. analyzeParents
 * is the only public entry: it resolves a father star and a mother star first, then feeds both
 * results into the relationship and support sections, while the other sections read the chart
 * directly. A star is found by scanning the year, month, day and hour pillars, stem before branch,
 * and keeping the first hit as a pillar index paired with its element; a chart with no hit gets a
 * placeholder analysis. Each section is put together from fixed Chinese phrases picked by when
 * expressions over elements, pillar indices and status strings. The strength and status strings
 * made here must therefore match the literals that later when branches test. No state is kept
 * between calls.
 */
package com.example.aiprophet.service

import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.BaziElement
import com.example.aiprophet.model.ParentAnalysis
import com.example.aiprophet.model.ParentCycleAnalysis
import com.example.aiprophet.model.ParentStarAnalysis

/**
 * 八字父母分析服务
 * 专注于父母关系的分析，包括父星（财星）和母星（印星）的详细解读
 */
class ParentAnalyzer {
    
    /**
     * 分析八字中的父母关系
     * @param baziChart 八字命盘
     * @return 父母关系分析结果
     */
    fun analyzeParents(baziChart: BaziChart): ParentAnalysis {
        // Both star analyses are computed before the result is built, because the relationship and
        // support sections read their element and status fields.
        val fatherStar = analyzeFatherStar(baziChart)
        val motherStar = analyzeMotherStar(baziChart)
        
        // The special-pattern, family-background, health and cycle sections do not use the star
        // analyses; they work only from the chart.
        return ParentAnalysis(
            fatherStarAnalysis = fatherStar,
            motherStarAnalysis = motherStar,
            parentRelationship = analyzeParentRelationship(baziChart, fatherStar, motherStar),
            familyBackground = analyzeFamilyBackground(baziChart),
            parentSupport = analyzeParentSupport(baziChart, fatherStar, motherStar),
            specialPatterns = identifySpecialPatterns(baziChart),
            healthWarnings = generateHealthWarnings(baziChart),
            cycleGuidance = analyzeParentCycle(baziChart)
        )
    }
    
    /**
     * 分析父亲星（财星）
     */
    private fun analyzeFatherStar(baziChart: BaziChart): ParentStarAnalysis {
        val dayMaster = baziChart.dayMaster.element
        val isBodyStrong = baziChart.isBodyStrong()
        // Scanning order decides the star. A hit in the year stem beats one in the year branch,
        // and both beat any later pillar. firstOrNull therefore picks the earliest pillar, stem
        // first.
        val wealthStars = findWealthStars(baziChart, dayMaster)
        
        // 找到主要的父星
        val primaryFatherStar = wealthStars.firstOrNull() ?: return createEmptyParentStarAnalysis("财星", "父亲")
        
        // 分析财星的详细情况：与日主阴阳相异为正财，相同为偏财
        val starType = if (isStarYang(baziChart, primaryFatherStar) != baziChart.dayMaster.isYang()) "正财" else "偏财"
        // primaryFatherStar.first is a pillar index from 0 (year) to 3 (hour). The position,
        // palace and life-stage helpers all switch on that same index.
        val position = getPositionDetails(baziChart, primaryFatherStar.first)
        val element: BaziElement = primaryFatherStar.second
        val strength = evaluateStarStrength(baziChart, primaryFatherStar)
        // When the body is strong, this always yields "喜用" for a father star. findWealthStars
        // keeps only elements equal to dayMaster.controlElement(), which is exactly the
        // strong-body test in evaluateStarStatus.
        val status = evaluateStarStatus(baziChart, primaryFatherStar, isBodyStrong)
        
        return ParentStarAnalysis(
            starType = starType,
            position = position,
            element = element,
            strength = strength,
            status = status,
            characteristics = getFatherCharacteristics(starType, element, strength),
            palaceInfluence = analyzePalaceInfluence(primaryFatherStar.first, "父亲"),
            elementTraits = getElementTraits(element, "父亲"),
            godInteraction = analyzeGodInteraction(baziChart, primaryFatherStar),
            lifeStageImpact = analyzeLifeStageImpact(primaryFatherStar.first, "父亲"),
            suggestions = generateFatherSuggestions(starType, strength, status)
        )
    }
    
    /**
     * 分析母亲星（印星）
     */
    private fun analyzeMotherStar(baziChart: BaziChart): ParentStarAnalysis {
        val dayMaster = baziChart.dayMaster.element
        val isBodyStrong = baziChart.isBodyStrong()
        val printStars = findPrintStars(baziChart, dayMaster)
        
        // 找到主要的母星
        val primaryMotherStar = printStars.firstOrNull() ?: return createEmptyParentStarAnalysis("印星", "母亲")
        
        // 分析印星的详细情况：与日主阴阳相异为正印，相同为偏印
        val starType = if (isStarYang(baziChart, primaryMotherStar) != baziChart.dayMaster.isYang()) "正印" else "偏印"
        val position = getPositionDetails(baziChart, primaryMotherStar.first)
        val element: BaziElement = primaryMotherStar.second
        val strength = evaluateStarStrength(baziChart, primaryMotherStar)
        val status = evaluateStarStatus(baziChart, primaryMotherStar, isBodyStrong)
        
        return ParentStarAnalysis(
            starType = starType,
            position = position,
            element = element,
            strength = strength,
            status = status,
            characteristics = getMotherCharacteristics(starType, element, strength),
            palaceInfluence = analyzePalaceInfluence(primaryMotherStar.first, "母亲"),
            elementTraits = getElementTraits(element, "母亲"),
            godInteraction = analyzeGodInteraction(baziChart, primaryMotherStar),
            lifeStageImpact = analyzeLifeStageImpact(primaryMotherStar.first, "母亲"),
            suggestions = generateMotherSuggestions(starType, strength, status)
        )
    }
    
    /**
     * 找到财星（父星）
     */
    private fun findWealthStars(baziChart: BaziChart, dayMaster: BaziElement): List<Pair<Int, BaziElement>> {
        // Each entry pairs a pillar index with the matching element. One pillar can add two
        // entries, one for its stem and one for its branch, so the list holds at most eight
        // entries and is empty when nothing matches.
        val wealthStars = mutableListOf<Pair<Int, BaziElement>>()
        val pillars = listOf(baziChart.yearPillar, baziChart.monthPillar, baziChart.dayPillar, baziChart.hourPillar)
        
        // The index from forEachIndexed follows the list order above: 0 year, 1 month, 2 day, 3
        // hour. isStarYang and the position helpers rely on that order.
        pillars.forEachIndexed { index, pillar ->
            // 检查天干是否为财星
            if (dayMaster.controlElement() == pillar.stemElement) {
                // If both stem and branch of a pillar match, the two pairs added are equal, and
                // only the first is ever used.
                wealthStars.add(Pair(index, pillar.stemElement))
            }
            // 检查地支是否为财星
            if (dayMaster.controlElement() == pillar.branchElement) {
                wealthStars.add(Pair(index, pillar.branchElement))
            }
        }
        
        return wealthStars
    }
    
    /**
     * 找到印星（母星）
     */
    private fun findPrintStars(baziChart: BaziChart, dayMaster: BaziElement): List<Pair<Int, BaziElement>> {
        // Mirrors findWealthStars, but the test runs the other way: the pillar's element must
        // generate the day master, not be controlled by it.
        val printStars = mutableListOf<Pair<Int, BaziElement>>()
        val pillars = listOf(baziChart.yearPillar, baziChart.monthPillar, baziChart.dayPillar, baziChart.hourPillar)
        
        pillars.forEachIndexed { index, pillar ->
            // 检查天干是否为印星
            if (pillar.stemElement.generates(dayMaster)) {
                printStars.add(Pair(index, pillar.stemElement))
            }
            // 检查地支是否为印星
            if (pillar.branchElement.generates(dayMaster)) {
                printStars.add(Pair(index, pillar.branchElement))
            }
        }
        
        return printStars
    }
    
    /**
     * 星的阴阳：该柱天干五行相符时看天干，否则看地支本气
     */
    private fun isStarYang(baziChart: BaziChart, star: Pair<Int, BaziElement>): Boolean {
        // The pillar list has to be built in the same year-month-day-hour order as in the finders,
        // or the stored index would point at the wrong pillar.
        val pillar = listOf(baziChart.yearPillar, baziChart.monthPillar, baziChart.dayPillar, baziChart.hourPillar)[star.first]
        // Take a star (1, WOOD). If the month stem's element is WOOD, the month stem's polarity is
        // used. If not, the star came from the branch, and the first of that branch's hidden stems
        // supplies the polarity.
        return if (pillar.stemElement == star.second) pillar.stem.isYang() else pillar.branch.hiddenStems.first().isYang()
    }

    /**
     * 创建空的父母星分析结果
     */
    private fun createEmptyParentStarAnalysis(starType: String, parentType: String): ParentStarAnalysis {
        // EARTH is only a placeholder; analyzeParentRelationship skips a star whose status is
        // "不显". That status matches neither "喜用" nor "忌神", so support text for a missing star
        // falls through to the neutral branch.
        return ParentStarAnalysis(
            starType = "无$starType",
            position = "无",
            element = BaziElement.EARTH, // 默认值
            strength = "无",
            status = "不显",
            characteristics = "${parentType}星不显，可能${parentType}缘分较薄或影响力较小",
            palaceInfluence = "${parentType}宫位无明显星象，影响相对较弱",
            elementTraits = "无明显五行特质",
            godInteraction = "无明显星神互动",
            lifeStageImpact = "${parentType}在各人生阶段影响相对较小",
            suggestions = "建议通过其他方式加强与${parentType}的联系，或寻求${parentType}般的指导"
        )
    }
    
    /**
     * 获取位置名称
     */
    private fun getPositionName(position: Int): String {
        // Maps a pillar index to its bare name; any index outside 0 to 3 gives "未知".
        return when (position) {
            0 -> "年柱"
            1 -> "月柱"
            2 -> "日柱"
            3 -> "时柱"
            else -> "未知"
        }
    }
    
    /**
     * 获取详细的位置信息
     */
    private fun getPositionDetails(baziChart: BaziChart, position: Int): String {
        // Builds a label such as "月柱：" followed by that pillar's stem and branch characters.
        // Indices outside 0 to 3 fall back to "未知位置".
        return when (position) {
            0 -> "年柱：${baziChart.yearPillar.stem.chinese}${baziChart.yearPillar.branch.chinese}"
            1 -> "月柱：${baziChart.monthPillar.stem.chinese}${baziChart.monthPillar.branch.chinese}"
            2 -> "日柱：${baziChart.dayPillar.stem.chinese}${baziChart.dayPillar.branch.chinese}"
            3 -> "时柱：${baziChart.hourPillar.stem.chinese}${baziChart.hourPillar.branch.chinese}"
            else -> "未知位置"
        }
    }
    
    /**
     * 评估星棋强度
     */
    private fun evaluateStarStrength(baziChart: BaziChart, star: Pair<Int, BaziElement>): String {
        val element = star.second
        val position = star.first
        // Only the month pillar's stem element is used as the seasonal reference. The month branch
        // and the other pillars play no part in strength.
        val monthElement = baziChart.monthPillar.stemElement
        
        // 简单的强度评估：根据五行关系和位置
        val isInSeason = element == monthElement || monthElement.generates(element)
        // Indices 0 and 1, the year and month pillars, count as favourable, so a day or hour star
        // can never reach "旺盛".
        val isInFavorablePosition = position <= 1 // 年月柱相对更重要
        
        // The branches are checked in order. For example, an hour star (index 3) whose element
        // equals the month stem element gives "中等偏强". A day star (index 2) that is neither in
        // season nor favourably placed gives "偏弱".
        return when {
            isInSeason && isInFavorablePosition -> "旺盛"
            isInSeason -> "中等偏强"
            isInFavorablePosition -> "中等"
            else -> "偏弱"
        }
    }
    
    /**
     * 评估星棋状态
     */
    private fun evaluateStarStatus(baziChart: BaziChart, star: Pair<Int, BaziElement>, isBodyStrong: Boolean): String {
        val element = star.second
        val dayMaster = baziChart.dayMaster
        
        // 根据身强身弱判断星棋状态
        val isFavorable = when {
            // When the body is strong, only the element returned by the day master's
            // controlElement() counts as favourable.
            isBodyStrong && element == dayMaster.element.controlElement() -> true // 身强喜克泄耗
            // When the body is weak, a star counts as favourable only if its generateElement()
            // returns the day master's element. Anything else, including every other strong-body
            // case, becomes "忌神".
            !isBodyStrong && element.generateElement() == dayMaster.element -> true // 身弱喜生扶
            else -> false
        }
        
        return if (isFavorable) "喜用" else "忌神"
    }
    
    /**
     * 获取父亲特征
     */
    private fun getFatherCharacteristics(starType: String, element: BaziElement, strength: String): String {
        // The result joins three phrases: the star-type base, an element clause and a strength
        // clause. Each clause starts with a comma, so the parts can be concatenated directly.
        val baseCharacteristics = when (starType) {
            "正财" -> "父亲性格稳重务实，重视家庭责任，具有良好的理财能力"
            "偏财" -> "父亲性格灵活多变，善于抓住机会，具有商业头脑"
            else -> "父亲特征不明显"
        }
        
        val elementTraits = when (element) {
            BaziElement.METAL -> "，做事果断，原则性强"
            BaziElement.WOOD -> "，性格温和，富有同情心"
            BaziElement.WATER -> "，智慧深邃，善于思考"
            BaziElement.FIRE -> "，热情开朗，善于表达"
            BaziElement.EARTH -> "，踏实可靠，注重安全感"
        }
        
        // "中等偏强" and "中等" share one phrase. Any other strength string adds nothing.
        val strengthDesc = when (strength) {
            "旺盛" -> "，能力突出，影响力强"
            "中等偏强" -> "，能力适中，影响稳定"
            "中等" -> "，能力适中，影响稳定"
            "偏弱" -> "，能力有限，影响较小"
            else -> ""
        }
        
        // For example, "偏财" with METAL and "旺盛" yields the flexible-father base, then
        // "，做事果断，原则性强", then "，能力突出，影响力强".
        return baseCharacteristics + elementTraits + strengthDesc
    }
    
    /**
     * 获取母亲特征
     */
    private fun getMotherCharacteristics(starType: String, element: BaziElement, strength: String): String {
        val baseCharacteristics = when (starType) {
            "正印" -> "母亲慈爱包容，重视教育，具有很强的保护欲"
            "偏印" -> "母亲独立自主，思维敏锐，具有独特的见解"
            else -> "母亲特征不明显"
        }
        
        // This when has no else, so it must list every BaziElement value; the same holds for each
        // element switch in this class.
        val elementTraits = when (element) {
            BaziElement.METAL -> "，做事严谨，要求较高"
            BaziElement.WOOD -> "，温柔体贴，善于沟通"
            BaziElement.WATER -> "，智慧过人，善于引导"
            BaziElement.FIRE -> "，热情活泼，富有感染力"
            BaziElement.EARTH -> "，稳重踏实，善于照顾"
        }
        
        // The strength strings tested here must stay the same as those returned by
        // evaluateStarStrength, or the clause silently drops to the empty else.
        val strengthDesc = when (strength) {
            "旺盛" -> "，影响深远，关爱备至"
            "中等偏强" -> "，关爱适度，影响稳定"
            "中等" -> "，关爱适度，影响稳定"
            "偏弱" -> "，关爱有限，影响较小"
            else -> ""
        }
        
        return baseCharacteristics + elementTraits + strengthDesc
    }
    
    /**
     * 分析宫位影响
     */
    private fun analyzePalaceInfluence(position: Int, parentType: String): String {
        // Palace text depends only on the pillar index. The same index drives
        // analyzeLifeStageImpact, so the two sections always describe the same period.
        return when (position) {
            0 -> "${parentType}星在年柱，代表祖辈传承和早期影响，${parentType}在童年时期影响较大"
            1 -> "${parentType}星在月柱，代表青少年时期的主要影响，${parentType}在成长阶段作用显著"
            2 -> "${parentType}星在日柱，代表成年后的持续影响，${parentType}与自己关系密切"
            3 -> "${parentType}星在时柱，代表晚年时期的影响，${parentType}在人生后期作用明显"
            else -> "${parentType}星位置不明，影响相对模糊"
        }
    }
    
    /**
     * 获取五行特质
     */
    private fun getElementTraits(element: BaziElement, parentType: String): String {
        return when (element) {
            BaziElement.METAL -> "${parentType}具有金的特质：坚毅果断，原则性强，重视规则和秩序"
            BaziElement.WOOD -> "${parentType}具有木的特质：温和包容，富有生机，重视成长和发展"
            BaziElement.WATER -> "${parentType}具有水的特质：智慧深邃，善于变通，重视学习和积累"
            BaziElement.FIRE -> "${parentType}具有火的特质：热情开朗，富有活力，重视表达和社交"
            BaziElement.EARTH -> "${parentType}具有土的特质：稳重踏实，重视安全，注重根基和传统"
        }
    }
    
    /**
     * 分析神互动
     */
    private fun analyzeGodInteraction(baziChart: BaziChart, star: Pair<Int, BaziElement>): String {
        val element = star.second
        val dayMaster = baziChart.dayMaster.element
        
        // The first matching relation wins. Generation in either direction is tested before
        // control, so a pair that meets both conditions is reported as generating.
        return when {
            element.generates(dayMaster) -> "与日主形成生扶关系，带来正面支持和帮助"
            dayMaster.generates(element) -> "被日主所生，可能需要付出较多关爱和支持"
            element.controls(dayMaster) -> "对日主形成约束，可能带来压力但也有管教作用"
            dayMaster.controls(element) -> "被日主所克，关系中可能存在一定的冲突"
            else -> "与日主关系相对平和，互动较为平衡"
        }
    }
    
    /**
     * 分析人生阶段影响
     */
    private fun analyzeLifeStageImpact(position: Int, parentType: String): String {
        // The index is mapped to a life stage in the same year-to-hour order as the palace text.
        return when (position) {
            0 -> "童年时期：${parentType}的影响最为深远，奠定了人生的基础价值观"
            1 -> "青少年时期：${parentType}在求学和成长阶段提供重要指导和支持"
            2 -> "成年时期：${parentType}在事业和家庭建立阶段给予持续的关注和帮助"
            3 -> "中晚年时期：${parentType}在人生成熟阶段仍然保持重要的影响力"
            else -> "各个人生阶段：${parentType}的影响相对均衡，没有特别突出的时期"
        }
    }
    
    /**
     * 生成父亲建议
     */
    private fun generateFatherSuggestions(starType: String, strength: String, status: String): String {
        val baseSuggestions = when (starType) {
            "正财" -> "建议与父亲保持稳定的沟通，学习其理财和责任感"
            "偏财" -> "建议向父亲学习灵活应变的能力和商业思维"
            else -> "建议通过其他长辈或导师寻求父亲般的指导"
        }
        
        // The strength argument is not read. The suggestion depends only on star type and status.
        val statusSuggestions = when (status) {
            "喜用" -> "，父亲是人生的重要贵人，应该珍惜这份关系"
            "忌神" -> "，需要理性看待与父亲的关系，避免过度依赖或冲突"
            else -> "，保持适度的距离和独立性"
        }
        
        return baseSuggestions + statusSuggestions
    }
    
    /**
     * 生成母亲建议
     */
    private fun generateMotherSuggestions(starType: String, strength: String, status: String): String {
        val baseSuggestions = when (starType) {
            "正印" -> "建议珍惜与母亲的深厚感情，学习其包容和智慧"
            "偏印" -> "建议理解母亲的独特性格，学习其独立思考的能力"
            else -> "建议通过其他女性长辈寻求母亲般的关爱和指导"
        }
        
        // The status strings tested here are the two that evaluateStarStatus can return; any other
        // status falls to the neutral clause.
        val statusSuggestions = when (status) {
            "喜用" -> "，母亲是人生的重要支柱，应该常怀感恩之心"
            "忌神" -> "，需要适度独立，避免过度依赖母亲的保护"
            else -> "，保持健康的母子关系"
        }
        
        return baseSuggestions + statusSuggestions
    }
    
    /**
     * 分析父母关系
     */
    private fun analyzeParentRelationship(baziChart: BaziChart, fatherStar: ParentStarAnalysis, motherStar: ParentStarAnalysis): String {
        val fatherElement = fatherStar.element
        val motherElement = motherStar.element
        
        // The branches are evaluated in order. Generation from father to mother is tested first,
        // then from mother to father, then control each way, and the equal-elements case is
        // reached only when none of these match.
        return when {
            fatherStar.status == "不显" || motherStar.status == "不显" -> "父母关系相对独立，各自发挥不同的作用，关系较为平衡"
            fatherElement.generates(motherElement) -> "父亲对母亲有生扶作用，父母关系和谐，父亲较为包容母亲"
            motherElement.generates(fatherElement) -> "母亲对父亲有生扶作用，母亲在家庭中起到重要的支持作用"
            // This tests whether the mother's element equals the father's controlElement(); it is
            // an equality check, not the controls() call used in analyzeGodInteraction.
            fatherElement.controlElement() == motherElement -> "父亲对母亲有约束作用，可能父亲在家庭中较为强势"
            motherElement.controlElement() == fatherElement -> "母亲对父亲有约束作用，可能母亲在家庭决策中影响较大"
            fatherElement == motherElement -> "父母五行相同，性格相近，容易产生共鸣但也可能缺乏互补"
            else -> "父母关系相对独立，各自发挥不同的作用，关系较为平衡"
        }
    }
    
    /**
     * 分析家庭背景
     */
    private fun analyzeFamilyBackground(baziChart: BaziChart): String {
        val yearPillar = baziChart.yearPillar
        val monthPillar = baziChart.monthPillar
        
        // Family features come only from the year stem element, and parental attitude only from
        // the month stem element. Branches are not considered.
        val familyFeatures = when (yearPillar.stemElement) {
            BaziElement.METAL -> "家族传统严谨，注重规则和秩序，可能有从商或从政的背景"
            BaziElement.WOOD -> "家族充满生机，注重教育和成长，可能有文化或教育背景"
            BaziElement.WATER -> "家族智慧深邃，注重学习和积累，可能有学者或技术背景"
            BaziElement.FIRE -> "家族热情开朗，注重社交和表达，可能有艺术或服务背景"
            BaziElement.EARTH -> "家族稳重踏实，注重安全和根基，可能有农业或实业背景"
        }
        
        val parentAttitude = when (monthPillar.stemElement) {
            BaziElement.METAL -> "父母教育严格，家庭氛围规整有序"
            BaziElement.WOOD -> "父母开明包容，家庭氛围温和谐调"
            BaziElement.WATER -> "父母重视教育，家庭氛围书香浓厚"
            BaziElement.FIRE -> "父母热情活跃，家庭氛围温暖活泼"
            BaziElement.EARTH -> "父母务实稳重，家庭氛围安定踏实"
        }
        
        // Produces two sentences, each ending in a full stop, one per pillar. For example, a WOOD
        // year stem and a METAL month stem give the cultural-family text followed by the
        // strict-parents text.
        return "从年柱看，$familyFeatures。从月柱看，$parentAttitude。"
    }
    
    /**
     * 分析父母支持
     */
    private fun analyzeParentSupport(baziChart: BaziChart, fatherStar: ParentStarAnalysis, motherStar: ParentStarAnalysis): String {
        // Only the star status matters here, not the element or strength. Each parent adds one
        // sentence, and the father's always comes first.
        val fatherSupport = when (fatherStar.status) {
            "喜用" -> "父亲能够提供实质性的帮助，特别是在财务和事业方面"
            "忌神" -> "父亲的帮助可能有限，需要靠自己努力奋斗"
            else -> "父亲的支持相对中性"
        }
        
        val motherSupport = when (motherStar.status) {
            "喜用" -> "母亲能够提供精神上的支持，特别是在学习和成长方面"
            "忌神" -> "母亲的保护可能过度，需要适度独立"
            else -> "母亲的支持相对中性"
        }
        
        return "$fatherSupport。$motherSupport。"
    }
    
    /**
     * 识别特殊格局
     */
    private fun identifySpecialPatterns(baziChart: BaziChart): List<String> {
        val patterns = mutableListOf<String>()
        val dayMaster = baziChart.dayMaster.element
        
        // 检查财星和印星的特殊组合
        val pillars = listOf(baziChart.yearPillar, baziChart.monthPillar, baziChart.dayPillar, baziChart.hourPillar)
        
        // These checks repeat the finders' predicates, so hasWealth is false exactly when
        // analyzeFatherStar fell back to its placeholder. Likewise, hasPrint is false exactly when
        // analyzeMotherStar did.
        val hasWealth = pillars.any { 
            dayMaster.controlElement() == it.stemElement || 
            dayMaster.controlElement() == it.branchElement 
        }
        
        val hasPrint = pillars.any { 
            it.stemElement.generates(dayMaster) || 
            it.branchElement.generates(dayMaster) 
        }
        
        // Both missing adds two entries, one missing adds one, and the fallback below covers the
        // case where both are present. The list therefore always holds one or two entries.
        if (!hasWealth) {
            patterns.add("父星不显：可能父缘较薄，需要通过其他方式寻求父亲般的指导")
        }
        
        if (!hasPrint) {
            patterns.add("母星不显：可能母缘较薄，需要培养自立自强的能力")
        }
        
        if (patterns.isEmpty()) {
            patterns.add("父母星象完整，家庭关系相对稳定")
        }
        
        return patterns
    }
    
    /**
     * 生成健康预警（与父母相关）
     */
    private fun generateHealthWarnings(baziChart: BaziChart): List<String> {
        val warnings = mutableListOf<String>()
        val dayMaster = baziChart.dayMaster.element
        
        // Exactly one warning is added, chosen only by the day master's element. Because the when
        // covers every element, the list is never empty.
        when (dayMaster) {
            BaziElement.METAL -> {
                warnings.add("父母需注意呼吸系统和皮肤健康，避免过度劳累")
            }
            BaziElement.WOOD -> {
                warnings.add("父母需注意肝胆和神经系统健康，保持情绪稳定")
            }
            BaziElement.WATER -> {
                warnings.add("父母需注意肾脏和泌尿系统健康，避免过度疲劳")
            }
            BaziElement.FIRE -> {
                warnings.add("父母需注意心血管和眼部健康，保持作息规律")
            }
            BaziElement.EARTH -> {
                warnings.add("父母需注意脾胃和消化系统健康，饮食要规律")
            }
        }
        
        return warnings
    }
    
    /**
     * 分析父母運程
     */
    private fun analyzeParentCycle(baziChart: BaziChart): ParentCycleAnalysis {
        // Returns the same four fixed sentences for every chart; nothing in the chart changes the
        // cycle guidance.
        return ParentCycleAnalysis(
            currentPeriod = "当前大运对父母关系总体平稳，需要保持良好的沟通",
            fatherInfluence = "父亲在当前阶段影响相对稳定，建议保持定期联系",
            motherInfluence = "母亲在当前阶段关爱如常，建议珍惜这份亲情",
            suggestions = "建议在重要决策时多与父母沟通，听取他们的意见和建议"
        )
    }
}
