/*
 * Builds a children-focused reading of a BaziChart by running a set of private rules and packing
 * their text results into one ChildrenAnalysis. analyzeChildren is the only public entry point.
 * Every helper takes the same chart, only reads it, and returns fixed Chinese phrases or lists of
 * them. The class holds no fields, so the helpers share no state and their call order does not
 * change any result. Most rules key on the hour pillar's stem, branch and their elements. A few
 * compare the hour pillar with the day or month pillar, or count controlling elements across all
 * four stems.
 */
package com.example.aiprophet.service

import com.example.aiprophet.model.BaziChart
import com.example.aiprophet.model.BaziElement
import com.example.aiprophet.model.BaziPillar
import com.example.aiprophet.model.ChildrenAnalysis
import com.example.aiprophet.model.ChildrenHealthAnalysis
import com.example.aiprophet.model.ChildrenStarsAnalysis
import com.example.aiprophet.model.FutureTrend
import com.example.aiprophet.model.GodType
import com.example.aiprophet.model.PalaceAnalysis
import com.example.aiprophet.model.ParentChildRelationship
import com.example.aiprophet.model.QuantityEstimate
import com.example.aiprophet.model.TalentDevelopment

/**
 * 子女分析专用算法
 * 专注于子女相关的星曜、宫位、数量、特质等分析
 */
class ChildrenAnalyzer {

    /**
     * 分析子女情况
     */
    fun analyzeChildren(baziChart: BaziChart): ChildrenAnalysis {
        // Health warnings are computed both here and again inside analyzeHealth. Both calls read
        // the same chart, so the list stored here matches the one in
        // healthAnalysis.healthWarnings.
        return ChildrenAnalysis(
            childrenStars = analyzeChildrenStars(baziChart),
            palaceAnalysis = analyzePalace(baziChart),
            quantityEstimate = estimateQuantity(baziChart),
            childrenCharacteristics = analyzeChildrenCharacteristics(baziChart),
            healthAnalysis = analyzeHealth(baziChart),
            talentDevelopment = analyzeTalent(baziChart),
            parentChildRelationship = analyzeRelationship(baziChart),
            futureTrends = listOf(analyzeFutureTrends(baziChart)),
            specialPatterns = identifySpecialPatterns(baziChart),
            healthWarnings = identifyHealthWarnings(baziChart),
            educationGuidance = generateEducationGuidance(baziChart),
            potentialChallenges = identifyPotentialChallenges(baziChart)
        )
    }
    
    /**
     * 分析子女主星
     */
    private fun analyzeChildrenStars(baziChart: BaziChart): ChildrenStarsAnalysis {
        val dayMaster = baziChart.dayPillar.stem
        val dayMasterElement = baziChart.dayPillar.stemElement
        
        // 官杀星对应儿子，食伤星对应女儿
        val foodHurtStarChinese = "食伤星"
        val officialKillerStarChinese = "官杀星"
        
        // 分析食伤星情况
        val foodHurtStrength = evaluateStarStrength(baziChart, foodHurtStarChinese)
        val foodHurtStatus = evaluateStarStatus(baziChart, foodHurtStarChinese)
        
        // 分析官杀星情况
        val officialKillerStrength = evaluateStarStrength(baziChart, officialKillerStarChinese)
        val officialKillerStatus = evaluateStarStatus(baziChart, officialKillerStarChinese)
        
        // Both strength and status come from helpers that return one constant label whatever chart
        // or star name they get, so son and daughter always receive the same pair of labels.
        return ChildrenStarsAnalysis(
            sonStar = officialKillerStarChinese,
            sonStrength = officialKillerStrength,
            sonStatus = officialKillerStatus,
            daughterStar = foodHurtStarChinese,
            daughterStrength = foodHurtStrength,
            daughterStatus = foodHurtStatus
        )
    }
    
    /**
     * 评估星曜强弱
     */
    private fun evaluateStarStrength(baziChart: BaziChart, starType: String): String {
        // 简化的评估逻辑，固定返回
        return "偏强"
    }
    
    /**
     * 评估星曜状态
     */
    private fun evaluateStarStatus(baziChart: BaziChart, starType: String): String {
        // 简化的评估逻辑，固定返回
        return "喜用"
    }
    
    /**
     * 分析子女宫
     */
    private fun analyzePalace(baziChart: BaziChart): PalaceAnalysis {
        val hourPillar = baziChart.hourPillar
        
        // 时干支为子女宫
        val timeStem = "时干" + hourPillar.stem.chinese + "属" + hourPillar.stemElement.chineseName + "，主导子女的性格特质和发展方向"
        val timeBranch = "时支" + hourPillar.branch.chinese + "属" + hourPillar.branchElement.chineseName + "，影响子女的根基和潜能"
        
        // 评估子女宫状态
        val palaceCondition = evaluatePalaceCondition(baziChart)
        
        // 识别特殊特征
        val specialFeatures = identifyPalaceSpecialFeatures(baziChart)
        
        return PalaceAnalysis(
            timeStem = timeStem,
            timeBranch = timeBranch,
            palaceCondition = palaceCondition,
            specialFeatures = specialFeatures
        )
    }
    
    /**
     * 评估子女宫状态
     */
    private fun evaluatePalaceCondition(baziChart: BaziChart): String {
        val hourPillar = baziChart.hourPillar
        
        // The palace counts as stable only when the hour stem and hour branch map to the same
        // element; any mismatch selects the changeable text.
        return if (hourPillar.stemElement == hourPillar.branchElement) {
            "天地同元，子女宫稳固"
        } else {
            "天地异元，子女发展多变"
        }
    }
    
    /**
     * 识别子女宫特殊特征
     */
    private fun identifyPalaceSpecialFeatures(baziChart: BaziChart): List<String> {
        val features = mutableListOf<String>()
        val hourBranch = baziChart.hourPillar.branch
        
        // 文昌贵人
        if (hourBranch.chinese in listOf("子", "申", "辰")) {
            features.add("文昌贵人入宫")
        }
        
        // 桃花星
        if (hourBranch.chinese in listOf("子", "午", "卯", "酉")) {
            features.add("桃花星入宫")
        }
        
        return features
    }
    
    /**
     * 估计数量
     */
    private fun estimateQuantity(baziChart: BaziChart): QuantityEstimate {
        val hourBranch = baziChart.hourPillar.branch
        
        // 根据时支估计数量
        val baseCount = when (hourBranch.chinese) {
            "子", "午", "卯", "酉" -> "2-3个"
            "寅", "巳", "申", "亥" -> "1-2个"
            "辰", "戌", "丑", "未" -> "1个或较少"
            else -> "1-2个"
        }
        
        val potentialAddition = "根据大运流年变化，可能有所增减"
        // isYang is tested before isYin, so a stem reporting both reads as boy-leaning. The
        // balanced text appears only when neither test is true.
        val genderTendency = when {
            baziChart.hourPillar.stem.isYang() -> "男孩倾向较强"
            baziChart.hourPillar.stem.isYin() -> "女孩倾向较强"
            else -> "男女比例相对均衡"
        }
        
        return QuantityEstimate(
            baseCount = baseCount,
            potentialAddition = potentialAddition,
            genderTendency = genderTendency
        )
    }
    
    /**
     * 分析子女特质
     */
    private fun analyzeChildrenCharacteristics(baziChart: BaziChart): String {
        val hourPillar = baziChart.hourPillar
        // Both when blocks lack an else, so an unmatched stem or branch adds nothing, and the
        // result can hold two clauses, one, or be empty. For example, hour pillar 甲子 gives
        // "性格直率，有领导才能，聪明机智，学习能力强".
        val characteristics = mutableListOf<String>()
        
        // 根据时干特质
        when (hourPillar.stem.chinese) {
            "甲" -> characteristics.add("性格直率，有领导才能")
            "乙" -> characteristics.add("性格温和，富有创造力")
            "丙" -> characteristics.add("性格开朗，充满活力")
            "丁" -> characteristics.add("性格细腻，富有艺术天赋")
            "戊" -> characteristics.add("性格稳重，踏实可靠")
            "己" -> characteristics.add("性格温顺，善于包容")
            "庚" -> characteristics.add("性格坚毅，意志坚强")
            "辛" -> characteristics.add("性格精致，注重品质")
            "壬" -> characteristics.add("性格灵活，适应力强")
            "癸" -> characteristics.add("性格内敛，富有智慧")
        }
        
        // 根据时支特质
        when (hourPillar.branch.chinese) {
            "子" -> characteristics.add("聪明机智，学习能力强")
            "丑" -> characteristics.add("勤奋踏实，有耐心")
            "寅" -> characteristics.add("勇敢进取，有冒险精神")
            "卯" -> characteristics.add("温文尔雅，富有艺术气质")
            "辰" -> characteristics.add("聪明好学，有组织能力")
            "巳" -> characteristics.add("智慧过人，善于思考")
            "午" -> characteristics.add("热情开朗，富有表现力")
            "未" -> characteristics.add("善良温和，有同情心")
            "申" -> characteristics.add("机智灵活，善于变通")
            "酉" -> characteristics.add("细致认真，追求完美")
            "戌" -> characteristics.add("忠诚可靠，有责任感")
            "亥" -> characteristics.add("纯真善良，富有想象力")
        }
        
        return characteristics.joinToString("，")
    }
    
    /**
     * 分析健康状况
     */
    private fun analyzeHealth(baziChart: BaziChart): ChildrenHealthAnalysis {
        val hourPillar = baziChart.hourPillar
        val healthWarnings = identifyHealthWarnings(baziChart)
        
        // The level comes from the warning count: zero gives good, one or two gives mostly good,
        // and more than two gives needs attention.
        val overallHealth = when {
            healthWarnings.isEmpty() -> "子女整体健康状况良好"
            healthWarnings.size <= 2 -> "子女健康状况基本良好，需注意个别方面"
            else -> "子女健康需要特别关注和预防"
        }
        
        // Son and daughter receive the same overall text, differing only in their prefix.
        return ChildrenHealthAnalysis(
            sonHealth = "儿子健康状况：$overallHealth",
            daughterHealth = "女儿健康状况：$overallHealth",
            healthWarnings = healthWarnings
        )
    }
    
    /**
     * 识别健康预警
     */
    private fun identifyHealthWarnings(baziChart: BaziChart): List<String> {
        val warnings = mutableListOf<String>()
        val hourPillar = baziChart.hourPillar
        
        // 检查时干支是否受克
        if (isStarSuppressed(baziChart, hourPillar.stemElement)) {
            warnings.add("时干五行受克，需注意相关脏腑健康")
        }
        
        if (isStarSuppressed(baziChart, hourPillar.branchElement)) {
            warnings.add("时支五行受克，需注意体质调理")
        }
        
        return warnings
    }
    
    /**
     * 判断星曜是否受克
     */
    private fun isStarSuppressed(baziChart: BaziChart, element: BaziElement): Boolean {
        // Only the four heavenly stems are counted; branches play no part. The hour stem itself is
        // included in the count.
        val allElements = listOf(
            baziChart.yearPillar.stemElement,
            baziChart.monthPillar.stemElement,
            baziChart.dayPillar.stemElement,
            baziChart.hourPillar.stemElement
        )
        
        // 四柱天干中克制元素达到2个，认为受到较重克制
        return allElements.count { it == when (element) {
            BaziElement.WOOD -> BaziElement.METAL
            BaziElement.FIRE -> BaziElement.WATER
            BaziElement.EARTH -> BaziElement.WOOD
            BaziElement.METAL -> BaziElement.FIRE
            BaziElement.WATER -> BaziElement.EARTH
        } } >= 2
    }
    
    /**
     * 分析天赋发展
     */
    private fun analyzeTalent(baziChart: BaziChart): TalentDevelopment {
        // Talents are joined with an ASCII comma and space, unlike the full-width comma used for
        // characteristics. The development periods are the same three age ranges for every chart.
        val innateTalents = evaluateInnateTalents(baziChart)
        val suitableEducation = recommendEducation(baziChart)
        val careerPrediction = predictCareer(baziChart)
        
        return TalentDevelopment(
            innateTalents = innateTalents.joinToString(", "),
            educationSuitability = suitableEducation,
            careerTendency = careerPrediction,
            keyDevelopmentPeriods = listOf("幼儿期(0-6岁)", "学龄期(7-12岁)", "青春期(13-18岁)")
        )
    }
    
    /**
     * 评估先天天赋
     */
    private fun evaluateInnateTalents(baziChart: BaziChart): List<String> {
        val talents = mutableListOf<String>()
        val hourPillar = baziChart.hourPillar
        
        // 根据时干判断天赋
        val stemElement = hourPillar.stemElement
        // The when covers every element, so exactly one stem talent is always added first.
        when (stemElement) {
            BaziElement.WOOD -> talents.add("艺术创作天赋")
            BaziElement.FIRE -> talents.add("表达沟通天赋")
            BaziElement.EARTH -> talents.add("组织管理天赋")
            BaziElement.METAL -> talents.add("逻辑分析天赋")
            BaziElement.WATER -> talents.add("智慧学习天赋")
        }
        
        // 根据时支判断潜在特长
        val branch = hourPillar.branch
        // Each triad case adds its potential and returns at once. A branch outside the four triads
        // falls through with only the stem talent, so the list holds one or two entries. For
        // example, a WOOD stem with branch 卯 gives "艺术创作天赋, 艺术创意潜质".
        when (branch.chinese) {
            "亥", "卯", "未" -> {
                talents.add("艺术创意潜质")
                return talents
            }
            "寅", "午", "戌" -> {
                talents.add("领导管理潜质")
                return talents
            }
            "申", "子", "辰" -> {
                talents.add("学术研究潜质")
                return talents
            }
            "巳", "酉", "丑" -> {
                talents.add("技术专业潜质")
                return talents
            }
        }
        
        return talents
    }
    
    /**
     * 推荐教育方向
     */
    private fun recommendEducation(baziChart: BaziChart): String {
        val stemElement = baziChart.hourPillar.stemElement
        
        // Uses the same element key as predictCareer and generateEducationGuidance. Only the FIRE
        // wording differs between this method and generateEducationGuidance, so the two education
        // fields can disagree for a FIRE hour stem.
        return when (stemElement) {
            BaziElement.WOOD -> "适合文科教育，培养创造力和表达能力"
            BaziElement.FIRE -> "适合综合教育，注重社交和领导力培养"
            BaziElement.EARTH -> "适合实用教育，注重基础知识和技能培养"
            BaziElement.METAL -> "适合理科教育，培养逻辑思维和分析能力"
            BaziElement.WATER -> "适合多元教育，培养学习能力和适应性"
        }
    }
    
    /**
     * 预测事业方向
     */
    private fun predictCareer(baziChart: BaziChart): String {
        val stemElement = baziChart.hourPillar.stemElement
        
        return when (stemElement) {
            BaziElement.WOOD -> "适合教育、文化、艺术等行业"
            BaziElement.FIRE -> "适合传媒、销售、管理等行业"
            BaziElement.EARTH -> "适合建筑、农业、服务等行业"
            BaziElement.METAL -> "适合金融、科技、制造等行业"
            BaziElement.WATER -> "适合贸易、运输、咨询等行业"
        }
    }
    
    /**
     * 分析亲子关系
     */
    private fun analyzeRelationship(baziChart: BaziChart): ParentChildRelationship {
        // The emotional bond text is the same for every chart.
        val overallRelationship = "亲子情感纽带良好"
        val communicationStyle = analyzeCommunicationStyle(baziChart)
        val relationshipChallenges = identifyRelationshipChallenges(baziChart)
        
        return ParentChildRelationship(
            emotionalBond = overallRelationship,
            communicationStyle = communicationStyle,
            challengeAreas = relationshipChallenges
        )
    }
    
    /**
     * 分析沟通模式
     */
    private fun analyzeCommunicationStyle(baziChart: BaziChart): String {
        val dayMaster = baziChart.dayPillar.stemElement
        val hourPillar = baziChart.hourPillar
        
        // The identical-element case must come first because isElementsHarmonious returns false
        // when both elements match. For example, a WOOD day stem with a WATER hour stem gives the
        // second text, and with an EARTH hour stem the third.
        return when {
            dayMaster == hourPillar.stemElement -> "亲子关系和谐，沟通顺畅"
            isElementsHarmonious(dayMaster, hourPillar.stemElement) -> "亲子关系良好，相互理解"
            else -> "需要加强沟通，增进理解"
        }
    }
    
    /**
     * 识别关系挑战
     */
    private fun identifyRelationshipChallenges(baziChart: BaziChart): List<String> {
        val challenges = mutableListOf<String>()
        
        // 检查日干与时干五行相克
        val dayPillar = baziChart.dayPillar
        val hourPillar = baziChart.hourPillar
        
        // The test is one-directional: it flags only a day element that controls the hour element.
        // Day WOOD with hour EARTH is flagged, but day EARTH with hour WOOD is not.
        if (isElementConflicting(dayPillar.stemElement, hourPillar.stemElement)) {
            challenges.add("代际观念差异较大")
        }
        
        // 检查性格冲突
        if (getConflictBranch(dayPillar.branch.chinese) == hourPillar.branch.chinese) {
            challenges.add("性格差异明显，需要包容理解")
        }
        
        return challenges
    }
    
    /**
     * 获取冲支
     */
    private fun getConflictBranch(branch: String): String {
        // The six clash pairs are symmetric, each branch mapping to the one six places away. Any
        // other input returns an empty string, which callers can check to mean no clash partner.
        return when (branch) {
            "子" -> "午"
            "午" -> "子"
            "丑" -> "未"
            "未" -> "丑"
            "寅" -> "申"
            "申" -> "寅"
            "卯" -> "酉"
            "酉" -> "卯"
            "辰" -> "戌"
            "戌" -> "辰"
            "巳" -> "亥"
            "亥" -> "巳"
            else -> ""
        }
    }
    
    /**
     * 五行是否和谐
     */
    private fun isElementsHarmonious(element1: BaziElement, element2: BaziElement): Boolean {
        // An element counts as harmonious with the element it generates and with the one that
        // generates it, so the relation is symmetric. For example, WOOD pairs with FIRE (wood
        // feeds fire) and with WATER (water feeds wood).
        return when (element1) {
            BaziElement.WOOD -> element2 == BaziElement.FIRE || element2 == BaziElement.WATER
            BaziElement.FIRE -> element2 == BaziElement.EARTH || element2 == BaziElement.WOOD
            BaziElement.EARTH -> element2 == BaziElement.METAL || element2 == BaziElement.FIRE
            BaziElement.METAL -> element2 == BaziElement.WATER || element2 == BaziElement.EARTH
            BaziElement.WATER -> element2 == BaziElement.WOOD || element2 == BaziElement.METAL
        }
    }
    
    /**
     * 五行是否冲突
     */
    private fun isElementConflicting(element1: BaziElement, element2: BaziElement): Boolean {
        // Returns true when element1 controls element2 in the control cycle: wood over earth, fire
        // over metal, earth over water, metal over wood, water over fire. This is the reverse
        // direction of the mapping in isStarSuppressed.
        return when (element1) {
            BaziElement.WOOD -> element2 == BaziElement.EARTH
            BaziElement.FIRE -> element2 == BaziElement.METAL
            BaziElement.EARTH -> element2 == BaziElement.WATER
            BaziElement.METAL -> element2 == BaziElement.WOOD
            BaziElement.WATER -> element2 == BaziElement.FIRE
        }
    }
    
    /**
     * 分析未来发展趋势
     */
    private fun analyzeFutureTrends(baziChart: BaziChart): FutureTrend {
        // The period and trend texts are fixed. Only the suggestion starts with the cycle text,
        // and analyzeChildren wraps this single trend in a one-element list.
        val next10Years = "未来10年"
        val educationPath = "根据八字配置，子女未来发展方向明确"
        val cycleImpact = calculateCycleImpact(baziChart)
        
        return FutureTrend(
            period = next10Years,
            trend = educationPath,
            suggestions = "$cycleImpact，注重品德教育，培养独立能力"
        )
    }
    
    /**
     * 计算大运对子女的影响
     */
    private fun calculateCycleImpact(baziChart: BaziChart): String {
        // Returns the same sentence for every chart.
        return "大运周期对子女发展有重要影响，需要根据具体大运分析"
    }
    
    /**
     * 识别特殊格局
     */
    private fun identifySpecialPatterns(baziChart: BaziChart): List<String> {
        val patterns = mutableListOf<String>()
        val hourBranch = baziChart.hourPillar.branch.chinese
        
        // 文昌格
        if (hourBranch in listOf("巳", "午", "申", "酉")) {
            patterns.add("文昌贵人格局")
        }
        
        // 将星格
        if (hourBranch in listOf("寅", "午", "戌")) {
            patterns.add("将星格局")
        }
        
        // 艺术格
        if (hourBranch in listOf("卯", "酉")) {
            patterns.add("艺术天赋格局")
        }
        
        return patterns
    }
    
    /**
     * 生成教育指导
     */
    private fun generateEducationGuidance(baziChart: BaziChart): String {
        val timeStem = baziChart.hourPillar.stem
        val branch = baziChart.hourPillar.branch
        
        // The when is keyed on stem.element, whereas the other element-based helpers read
        // hourPillar.stemElement.
        return when (timeStem.element) {
            BaziElement.WOOD -> "适合文科教育，培养创造力和表达能力"
            BaziElement.FIRE -> "适合艺术教育，发展想象力和感知能力"
            BaziElement.EARTH -> "适合实用技能教育，注重稳定发展"
            BaziElement.METAL -> "适合理科教育，培养逻辑思维能力"
            BaziElement.WATER -> "适合智慧型教育，发展学习能力"
            else -> "因材施教，全面发展"
        }
    }
    
    /**
     * 识别潜在挑战
     */
    private fun identifyPotentialChallenges(baziChart: BaziChart): List<String> {
        val challenges = mutableListOf<String>()
        
        // 检查时干与日干五行是否相同
        if (baziChart.hourPillar.stem.element == baziChart.dayPillar.stem.element) {
            challenges.add("可能存在代沟问题")
        }
        
        // 检查日干与时干五行相克
        if (isElementConflicting(baziChart.dayPillar.stem.element, baziChart.hourPillar.stem.element)) {
            challenges.add("亲子关系需要更多理解和包容")
        }
        
        // 检查时支与日支、月支是否相冲
        val timeBranch = baziChart.hourPillar.branch
        // The isNotEmpty guard keeps a branch with no clash partner from matching a day or month
        // branch whose chinese is empty. For example, hour 子 clashes with 午; if either the day or
        // month branch is 午, this adds one entry, even when both clash.
        if (getConflictBranch(timeBranch.chinese).isNotEmpty() && 
            (baziChart.dayPillar.branch.chinese == getConflictBranch(timeBranch.chinese) ||
             baziChart.monthPillar.branch.chinese == getConflictBranch(timeBranch.chinese))) {
            challenges.add("需要注意沟通方式，避免冲突")
        }
        
        return challenges
    }
    
    /**
     * 在命局中查找指定神类
     */
    private fun findGodTypeInChart(baziChart: BaziChart, godType: GodType): List<BaziPillar> {
        // Keeps the pillars, in year, month, day, hour order, whose stem or branch has the given
        // god type relative to the day master. A pillar where both match still appears once.
        val dayMaster = baziChart.dayMaster
        val pillars = listOf(baziChart.yearPillar, baziChart.monthPillar, baziChart.dayPillar, baziChart.hourPillar)
        
        return pillars.filter { pillar ->
            pillar.getStemGodType(dayMaster) == godType || pillar.getBranchGodType(dayMaster) == godType
        }
    }
}
