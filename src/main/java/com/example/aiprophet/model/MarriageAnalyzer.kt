/*
 * Turns a BaziChart and a sex flag into a MarriageAnalysis by running eight private analyzers,
 * each reading the chart's four pillars and mapping stems, branches and elements to fixed Chinese
 * text through `when` tables. The sex flag only changes which ten-god relations count as the
 * spouse star: wealth relations for a male chart, official and seven-killing relations otherwise.
 * The object keeps no fields, so each call depends only on its arguments and whatever GodType and
 * the chart types return. generateFormattedReport takes a finished MarriageAnalysis and renders
 * its eight parts, in fixed order, through a matching private formatter into one text report.
 */
package com.example.aiprophet.model

/**
 * 婚姻与爱情分析器
 * 提供配偶星、桃花运、婚宫、婚恋稳定性等全面分析
 */
object MarriageAnalyzer {

    /**
     * 生成完整的婚恋分析
     * @param chart 八字命盘
     * @param isMale 性别（true为男命，false为女命）
     * @return 详细的婚恋分析结果
     */
    fun generateMarriageAnalysis(chart: BaziChart, isMale: Boolean): MarriageAnalysis {
        // Each section is built from the chart and flag alone; none of the eight builders takes
        // another builder's result as input.
        return MarriageAnalysis(
            spouseCharacteristics = analyzeSpouseCharacteristics(chart),
            spouseStarAnalysis = analyzeSpouseStar(chart, isMale),
            peachBlossomAnalysis = analyzePeachBlossom(chart),
            marriagePalaceAnalysis = analyzeMarriagePalace(chart),
            stabilityAnalysis = analyzeMarriageStability(chart, isMale),
            bestMatchAnalysis = analyzeBestMatch(chart),
            criticalAgeAnalysis = analyzeCriticalAge(chart, isMale),
            relationshipAdvice = generateRelationshipAdvice(chart, isMale)
        )
    }

    /**
     * 一、配偶基本特征分析（基于日支地支）
     */
    private fun analyzeSpouseCharacteristics(chart: BaziChart): SpouseCharacteristics {
        // The day pillar's branch is treated as the marriage palace, and its element is passed
        // through unchanged as the spouse element.
        val dayBranch = chart.dayPillar.branch
        val spouseElement = dayBranch.element

        // This `when` has no else branch, so the compiler requires a row for every EarthlyBranch
        // value; a new branch value would have to be added here.
        val basicPersonality = when (dayBranch) {
            EarthlyBranch.ZI -> "聪慧灵动，善解人意，可能有艺术天赋"
            EarthlyBranch.CHOU -> "稳重务实，忠诚可靠，但稍显固执"
            EarthlyBranch.YIN -> "积极进取，充满活力，事业心强"
            EarthlyBranch.MAO -> "温柔体贴，人缘好，注重生活品质"
            EarthlyBranch.CHEN -> "责任感强，有领导能力，但控制欲较强"
            EarthlyBranch.SI -> "热情浪漫，心思细腻，善交际"
            EarthlyBranch.WU -> "开朗外向，追求自由，有表现欲"
            EarthlyBranch.WEI -> "温和包容，家庭观念强，善持家"
            EarthlyBranch.SHEN -> "精明能干，逻辑思维强，注重效率"
            EarthlyBranch.YOU -> "外貌出众，追求完美，有审美品味"
            EarthlyBranch.XU -> "正直忠诚，重承诺，稍显传统"
            EarthlyBranch.HAI -> "情感丰富，直觉敏锐，有包容心"
        }

        // Only eight branches get a paired description; CHOU, WEI, XU and HAI fall to the else
        // text.
        val appearanceStyle = when (dayBranch) {
            EarthlyBranch.ZI, EarthlyBranch.YOU -> "外貌出众，气质优雅"
            EarthlyBranch.YIN, EarthlyBranch.WU -> "身材高挑，阳光活力"
            EarthlyBranch.MAO, EarthlyBranch.SI -> "五官精致，有亲和力"
            EarthlyBranch.CHEN, EarthlyBranch.SHEN -> "气质干练，举止得体"
            else -> "相貌端正，耐看型"
        }

        // Three groups of four branches together cover all twelve, which is why no else is needed.
        val interactionStyle = when (dayBranch) {
            EarthlyBranch.ZI, EarthlyBranch.MAO, EarthlyBranch.WU, EarthlyBranch.YOU ->
                "情感表达直接，关系充满激情"
            EarthlyBranch.CHOU, EarthlyBranch.CHEN, EarthlyBranch.WEI, EarthlyBranch.XU ->
                "注重实际生活，稳定可靠"
            EarthlyBranch.YIN, EarthlyBranch.SI, EarthlyBranch.SHEN, EarthlyBranch.HAI ->
                "追求精神共鸣，需要个人空间"
        }

        return SpouseCharacteristics(
            dayBranch = dayBranch,
            spouseElement = spouseElement,
            basicPersonality = basicPersonality,
            appearanceStyle = appearanceStyle,
            interactionStyle = interactionStyle
        )
    }

    /**
     * 二、配偶星与缘分类型分析（官杀/财星）
     * 男命：财星为妻星
     * 女命：官杀为夫星
     */
    private fun analyzeSpouseStar(chart: BaziChart, isMale: Boolean): SpouseStarAnalysis {
        // dayMaster is the reference stem that every GodType.fromRelation call in this method
        // compares against.
        val dayMaster = chart.dayPillar.stem
        // Order is year, month, day, hour; the index in forEachIndexed below relies on it to pick
        // the position label.
        val allStems = listOf(chart.yearPillar.stem, chart.monthPillar.stem,
                             chart.dayPillar.stem, chart.hourPillar.stem)

        // 识别配偶星
        val spouseStars = mutableListOf<SpouseStarType>()
        val starPositions = mutableListOf<String>()

        allStems.forEachIndexed { index, stem ->
            val godType = GodType.fromRelation(dayMaster, stem)
            val position = when (index) {
                0 -> "年干"
                1 -> "月干"
                2 -> "日干"
                else -> "时干"
            }

            when {
                // A male chart counts wealth relations and a female chart counts official and
                // seven-killing relations; any other relation adds nothing. Each matching stem
                // adds one star and one label, so spouseStars and starPositions grow together.
                isMale && (godType == GodType.DIRECT_WEALTH || godType == GodType.INDIRECT_WEALTH) -> {
                    spouseStars.add(if (godType == GodType.DIRECT_WEALTH)
                        SpouseStarType.DIRECT_WEALTH else SpouseStarType.INDIRECT_WEALTH)
                    starPositions.add(position)
                }
                !isMale && (godType == GodType.OFFICIAL || godType == GodType.SEVEN_KILLING) -> {
                    spouseStars.add(if (godType == GodType.OFFICIAL)
                        SpouseStarType.OFFICIAL else SpouseStarType.SEVEN_KILLING)
                    starPositions.add(position)
                }
            }
        }

        // 检查地支藏干中的配偶星
        val hiddenPositions = mutableListOf<String>()
        // Hidden stems only feed the hiddenPositions text; they never change spouseStars,
        // relationshipType or specialPattern.
        listOf(chart.yearPillar, chart.monthPillar, chart.dayPillar, chart.hourPillar)
            .forEachIndexed { index, pillar ->
                val positionName = listOf("年支", "月支", "日支", "时支")[index]
                pillar.branch.hiddenStems.forEach { stem ->
                    val godType = GodType.fromRelation(dayMaster, stem)
                    val isSpouseStar = if (isMale) {
                        godType == GodType.DIRECT_WEALTH || godType == GodType.INDIRECT_WEALTH
                    } else {
                        godType == GodType.OFFICIAL || godType == GodType.SEVEN_KILLING
                    }
                    if (isSpouseStar) {
                        // The label joins the branch position with the hidden stem's Chinese name,
                        // e.g. a spouse-star stem hidden in the month branch gives "月支藏" followed
                        // by that stem's name.
                        hiddenPositions.add("${positionName}藏${stem.chinese}")
                    }
                }
            }

        // 判断缘分类型
        val relationshipType = when {
            // Cases are tested in order: no star, then more than one, then the kind of the single
            // star. size counts duplicates, so two stems that both give DIRECT_WEALTH select the
            // multiple-affinity text even though the returned list, after distinct(), holds one
            // entry.
            spouseStars.isEmpty() -> "晚婚型，需主动寻求缘分"
            spouseStars.size > 1 -> "多段缘分，需谨慎选择"
            // With exactly one star, INDIRECT_WEALTH or SEVEN_KILLING gives the passionate type;
            // DIRECT_WEALTH or OFFICIAL gives the stable type.
            spouseStars.contains(SpouseStarType.INDIRECT_WEALTH) ||
            spouseStars.contains(SpouseStarType.SEVEN_KILLING) -> "激情浪漫型，易有刻骨铭心恋情"
            else -> "稳定长久型，细水长流"
        }

        // 特殊格局检查（杀印相生）
        var specialPattern: String? = null
        // SEVEN_KILLING can only be added for a female chart, so this pattern is only possible
        // there, and it also needs an indirect-print stem among the four stems; otherwise
        // specialPattern stays null and the formatter skips it.
        if (spouseStars.contains(SpouseStarType.SEVEN_KILLING)) {
            val hasIndirectPrint = allStems.any { stem ->
                val godType = GodType.fromRelation(dayMaster, stem)
                godType == GodType.INDIRECT_PRINT
            }
            if (hasIndirectPrint) {
                specialPattern = "杀印相生：易遇能力强的伴侣，通过婚姻提升社会地位"
            }
        }

        // Only spouseStars is deduplicated; starPositions keeps one label per matching stem, so
        // the two lists can differ in length in the result.
        return SpouseStarAnalysis(
            spouseStars = spouseStars.distinct(),
            relationshipType = relationshipType,
            starPositions = starPositions,
            hiddenPositions = hiddenPositions,
            specialPattern = specialPattern
        )
    }

    /**
     * 三、桃花运分析（恋爱频率与魅力）
     */
    private fun analyzePeachBlossom(chart: BaziChart): PeachBlossomAnalysis {
        val branches = listOf(chart.yearPillar.branch, chart.monthPillar.branch,
                             chart.dayPillar.branch, chart.hourPillar.branch)

        // 桃花地支：子、卯、午、酉
        val peachBlossomBranches = listOf(EarthlyBranch.ZI, EarthlyBranch.WU,
                                          EarthlyBranch.MAO, EarthlyBranch.YOU)

        // peachCount ranges 0 to 4, one per pillar whose branch is in the set; the same branch on
        // two pillars counts twice.
        val peachCount = branches.count { it in peachBlossomBranches }

        // Order sets priority: a count of three or more wins, then an hour match, then a month
        // match. Example: year ZI, month MAO, day XU, hour WU gives count 3, so FOUR_CARDINAL, not
        // WALL_OUTER. A single match only in the year or day pillar gives CAREER_PEACH.
        val peachBlossomType = when {
            peachCount >= 3 -> PeachBlossomType.FOUR_CARDINAL
            chart.hourPillar.branch in peachBlossomBranches -> PeachBlossomType.WALL_OUTER
            chart.monthPillar.branch in peachBlossomBranches -> PeachBlossomType.WALL_INNER
            peachCount > 0 -> PeachBlossomType.CAREER_PEACH
            else -> PeachBlossomType.NONE
        }

        val peachBlossomYears = mutableListOf<String>()
        // This is true exactly when peachCount > 0; the added text is fixed and does not depend on
        // which branches matched.
        if (branches.any { it in peachBlossomBranches }) {
            peachBlossomYears.add("鼠年(子)、兔年(卯)、马年(午)、鸡年(酉)")
        }

        // No else branch, so every PeachBlossomType value needs a row here.
        val attractivenessDescription = when (peachBlossomType) {
            PeachBlossomType.WALL_INNER -> "正缘桃花旺盛，容易遇到适合结婚的对象，感情发展稳定"
            PeachBlossomType.WALL_OUTER -> "个人魅力强，异性缘旺盛，但需注意选择合适的对象"
            PeachBlossomType.FOUR_CARDINAL -> "极强的吸引力，感情经历丰富，容易成为众人焦点"
            PeachBlossomType.CAREER_PEACH -> "通过事业和社交活动容易遇到缘分，职场恋情可能性大"
            PeachBlossomType.NONE -> "桃花运相对较弱，需要主动创造机会，多参与社交活动"
        }

        val warnings = mutableListOf<String>()
        // A count of three or more always yields FOUR_CARDINAL, so this warning and the next can
        // never both be added; at most one warning results.
        if (peachBlossomType == PeachBlossomType.WALL_OUTER) {
            warnings.add("墙外桃花主异性缘旺盛，需注意处理感情关系，避免纠葛")
        }
        if (peachCount >= 3) {
            warnings.add("桃花星过多，感情容易复杂，需要理性选择")
        }

        // peachBlossomStrength carries the raw count, which formatPeachBlossomAnalysis maps to a
        // text band.
        return PeachBlossomAnalysis(
            peachBlossomType = peachBlossomType,
            peachBlossomStrength = peachCount,
            peachBlossomYears = peachBlossomYears,
            attractivenessDescription = attractivenessDescription,
            warnings = warnings
        )
    }

    /**
     * 四、婚姻宫位深度分析（日支）
     */
    private fun analyzeMarriagePalace(chart: BaziChart): MarriagePalaceAnalysis {
        val dayBranch = chart.dayPillar.branch
        val dayMaster = chart.dayPillar.stem

        // first() takes the first listed hidden stem as the palace's main stem and throws
        // NoSuchElementException if a branch lists none.
        val mainStem = dayBranch.hiddenStems.first()
        val godTypeInPalace = GodType.fromRelation(dayMaster, mainStem)

        // No else branch, so each GodType value must have a row; a new relation type would need
        // text here.
        val relationshipPattern = when (godTypeInPalace) {
            GodType.DIRECT_WEALTH -> "稳定务实，共同经营，重视家庭建设"
            GodType.INDIRECT_WEALTH -> "配偶助财运但需防物化关系，注重精神交流"
            GodType.OFFICIAL -> "配偶正直，有责任感，关系稳定可靠"
            GodType.SEVEN_KILLING -> "配偶强势，需注意平衡，关系中有挑战性"
            GodType.DIRECT_OFFICER -> "配偶性格相似，易有竞争但也能互相理解"
            GodType.INDIRECT_OFFICER -> "关系热烈但需防冲突，激情与争执并存"
            GodType.FOOD_GOD -> "情感和谐，互相滋养，生活充满乐趣"
            GodType.HURTING_OFFICER -> "情感丰富但需防争执，表达方式需要磨合"
            GodType.INDIRECT_PRINT -> "精神交流深，但需防疏离，重视心灵沟通"
            GodType.DIRECT_PRINT -> "互相包容，如家人般，关系温馨和谐"
        }

        // 检查其他地支冲婚姻宫
        val conflicts = mutableListOf<String>()
        // The day branch itself is not in this list, so only the year, month and hour pillars can
        // be reported, each at most once, in that order.
        listOf(
            chart.yearPillar.branch to "年支",
            chart.monthPillar.branch to "月支",
            chart.hourPillar.branch to "时支"
        ).forEach { (branch, position) ->
            if (dayBranch.isConflicting(branch)) {
                conflicts.add(position)
            }
        }

        // A clash is tested first, so the month-support text appears only when no pillar clashes
        // and the day and month branches are equal. Example: year and hour clashing gives "受冲（年支,
        // 时支冲婚姻宫）…" through joinToString's default ", " separator.
        val palaceStatus = when {
            conflicts.isNotEmpty() -> "受冲（${conflicts.joinToString()}冲婚姻宫），需注意婚姻稳定"
            dayBranch == chart.monthPillar.branch -> "得月令支持，婚姻基础稳固"
            else -> "状态平稳，发展自然"
        }

        return MarriagePalaceAnalysis(
            palaceBranch = dayBranch,
            godTypeInPalace = godTypeInPalace,
            relationshipPattern = relationshipPattern,
            palaceStatus = palaceStatus
        )
    }

    /**
     * 五、婚恋稳定性分析
     */
    private fun analyzeMarriageStability(chart: BaziChart, isMale: Boolean): StabilityAnalysis {
        val dayMaster = chart.dayPillar.stem
        val allStems = listOf(chart.yearPillar.stem, chart.monthPillar.stem,
                             chart.dayPillar.stem, chart.hourPillar.stem)

        val warnings = mutableListOf<String>()
        val strengths = mutableListOf<String>()

        // 检查月支与日支冲突
        if (chart.dayPillar.branch.isConflicting(chart.monthPillar.branch)) {
            // This is the same month-day clash test that analyzeCriticalAge uses for its
            // crisis-period entry.
            warnings.add("月支冲婚姻宫：青年期感情易波动")
        }

        // 检查配偶星混杂（男：正财偏财，女：正官七杀）
        val spouseStarCount = allStems.count { stem ->
            val godType = GodType.fromRelation(dayMaster, stem)
            // Same spouse-star rule as analyzeSpouseStar, counted per stem, so two stems with the
            // same wealth relation already count as mixed.
            if (isMale) {
                godType == GodType.DIRECT_WEALTH || godType == GodType.INDIRECT_WEALTH
            } else {
                godType == GodType.OFFICIAL || godType == GodType.SEVEN_KILLING
            }
        }
        if (spouseStarCount > 1) {
            warnings.add("配偶星混杂：易有复杂感情关系")
        }

        // 检查比劫旺（不计日干本身）
        val competitorCount = allStems.filterIndexed { index, _ -> index != 2 }.count { stem ->
            val godType = GodType.fromRelation(dayMaster, stem)
            // This is the same DIRECT_OFFICER/INDIRECT_OFFICER count, without the day stem, and
            // threshold of 2 as in generateRelationshipAdvice.
            godType == GodType.DIRECT_OFFICER || godType == GodType.INDIRECT_OFFICER
        }
        // Any two of the three non-day stems with either relation are enough.
        if (competitorCount >= 2) {
            warnings.add("比劫旺：需防感情竞争")
        }

        // 检查地支土元素
        val earthCount = listOf(chart.yearPillar.branch, chart.monthPillar.branch,
                               chart.dayPillar.branch, chart.hourPillar.branch)
            .count { it.element == BaziElement.EARTH }
        // Two or more of the four branches with EARTH element count as a strength.
        if (earthCount >= 2) {
            strengths.add("土元素旺：婚姻稳定性强")
        }

        // 检查正印
        val hasDirectPrint = allStems.any { stem ->
            GodType.fromRelation(dayMaster, stem) == GodType.DIRECT_PRINT
        }
        // At most three warnings and two strengths can be produced here.
        if (hasDirectPrint) {
            strengths.add("正印护婚：包容性强")
        }

        // Only the counts are compared. Example: one month-clash warning plus both strengths gives
        // 1 < 2, so the strong text; one of each falls to the medium text.
        val overallStability = when {
            warnings.size > strengths.size -> "稳定性较弱，需要用心经营"
            strengths.size > warnings.size -> "稳定性较强，基础良好"
            else -> "稳定性中等，需用心经营"
        }

        return StabilityAnalysis(
            warnings = warnings,
            strengths = strengths,
            overallStability = overallStability
        )
    }

    /**
     * 六、最佳婚配类型（基于五行互补）
     */
    private fun analyzeBestMatch(chart: BaziChart): BestMatchAnalysis {
        // This section keys on the day stem's element, while the other sections key on the day
        // branch.
        val dayElement = chart.dayPillar.stem.element

        // These three tables each list all five BaziElement values without else; changing one
        // element's text usually means keeping the other two tables consistent.
        val bestElements = when (dayElement) {
            BaziElement.WOOD -> "金（能修剪成长）或土（提供根基）"
            BaziElement.FIRE -> "水（调和温度）或木（提供燃料）"
            BaziElement.EARTH -> "木（带来生机）或火（温暖土壤）"
            BaziElement.METAL -> "火（提炼金属）或土（提供矿源）"
            BaziElement.WATER -> "土（规范水流）或金（提供源泉）"
        }

        val avoidElements = when (dayElement) {
            BaziElement.WOOD -> "过多金（过度约束）"
            BaziElement.FIRE -> "过多水（熄灭火焰）"
            BaziElement.EARTH -> "过多木（过度消耗）"
            BaziElement.METAL -> "过多火（过度熔炼）"
            BaziElement.WATER -> "过多土（完全堵塞）"
        }

        val characterMatch = when (dayElement) {
            BaziElement.WOOD -> "稳重务实型（土）或果断决断型（金）"
            BaziElement.FIRE -> "温柔包容型（水）或智慧灵活型（木）"
            BaziElement.EARTH -> "热情活力型（火）或思维活跃型（木）"
            BaziElement.METAL -> "温暖细腻型（火）或稳重可靠型（土）"
            BaziElement.WATER -> "阳光开朗型（火）或坚定原则型（金）"
        }

        // Zodiac matches are keyed on the day branch, not on the element used above, with one row
        // per branch.
        val zodiacMatch = when (chart.dayPillar.branch) {
            EarthlyBranch.ZI -> "牛(丑)、猴(申)、龙(辰)"
            EarthlyBranch.CHOU -> "鼠(子)、蛇(巳)、鸡(酉)"
            EarthlyBranch.YIN -> "马(午)、狗(戌)、猪(亥)"
            EarthlyBranch.MAO -> "羊(未)、猪(亥)、狗(戌)"
            EarthlyBranch.CHEN -> "猴(申)、鼠(子)、鸡(酉)"
            EarthlyBranch.SI -> "鸡(酉)、牛(丑)、猴(申)"
            EarthlyBranch.WU -> "虎(寅)、狗(戌)、羊(未)"
            EarthlyBranch.WEI -> "兔(卯)、猪(亥)、马(午)"
            EarthlyBranch.SHEN -> "鼠(子)、龙(辰)、蛇(巳)"
            EarthlyBranch.YOU -> "蛇(巳)、牛(丑)、龙(辰)"
            EarthlyBranch.XU -> "兔(卯)、虎(寅)、马(午)"
            EarthlyBranch.HAI -> "兔(卯)、羊(未)、虎(寅)"
        }

        return BestMatchAnalysis(
            bestElements = bestElements,
            avoidElements = avoidElements,
            characterMatch = characterMatch,
            zodiacMatch = zodiacMatch
        )
    }

    /**
     * 七、婚恋关键年龄段
     */
    private fun analyzeCriticalAge(chart: BaziChart, isMale: Boolean): CriticalAgeAnalysis {
        // The month branch alone picks the first age band.
        val monthBranch = chart.monthPillar.branch
        val dayMaster = chart.dayPillar.stem
        val allStems = listOf(chart.yearPillar.stem, chart.monthPillar.stem,
                             chart.dayPillar.stem, chart.hourPillar.stem)

        val criticalPeriods = mutableListOf<String>()

        // 桃花年龄
        val peachAge = when (monthBranch) {
            // The four branches in neither group fall to the else band. Exactly one band is always
            // added, so the periods list is never empty.
            EarthlyBranch.ZI, EarthlyBranch.MAO, EarthlyBranch.WU, EarthlyBranch.YOU ->
                "18-25岁：早期浪漫经历"
            EarthlyBranch.YIN, EarthlyBranch.SI, EarthlyBranch.SHEN, EarthlyBranch.HAI ->
                "22-28岁：关键成长期"
            else -> "25-32岁：成熟婚恋期"
        }
        criticalPeriods.add(peachAge)

        // 配偶星出现年龄（年干、月干）
        val hasEarlySpouseStar = allStems.take(2).any { stem ->
            val godType = GodType.fromRelation(dayMaster, stem)
            // take(2) limits the check to the year and month stems, using the same spouse-star
            // rule as the other sections.
            if (isMale) {
                godType == GodType.DIRECT_WEALTH || godType == GodType.INDIRECT_WEALTH
            } else {
                godType == GodType.OFFICIAL || godType == GodType.SEVEN_KILLING
            }
        }

        // Exactly one of these two texts is added, so the list ends with two or three entries.
        if (hasEarlySpouseStar) {
            criticalPeriods.add("早期缘分：24岁前易遇重要缘分")
        } else {
            criticalPeriods.add("晚婚倾向：28岁后缘分更成熟")
        }

        // 婚姻危机期
        if (chart.dayPillar.branch.isConflicting(chart.monthPillar.branch)) {
            // The third entry only appears when the day branch clashes with the month branch.
            criticalPeriods.add("⚠️ 25-30岁：需注意婚姻危机期")
        }

        return CriticalAgeAnalysis(criticalPeriods)
    }

    /**
     * 八、合婚与感情发展建议
     */
    private fun generateRelationshipAdvice(chart: BaziChart, isMale: Boolean): RelationshipAdvice {
        val dayBranch = chart.dayPillar.branch
        val dayMaster = chart.dayPillar.stem
        val allStems = listOf(chart.yearPillar.stem, chart.monthPillar.stem,
                             chart.dayPillar.stem, chart.hourPillar.stem)

        // General and long-term advice are fixed lists; only specificAdvice depends on the chart
        // and may be empty.
        val generalAdvice = listOf(
            "培养有效沟通：每周预留专属交流时间",
            "保持个人空间：尊重彼此独立性"
        )

        val specificAdvice = mutableListOf<String>()

        // 根据十神特点给建议
        val hasHurtingOfficer = allStems.any { stem ->
            GodType.fromRelation(dayMaster, stem) == GodType.HURTING_OFFICER
        }
        // Any one of the four stems with the HURTING_OFFICER relation is enough.
        if (hasHurtingOfficer) {
            specificAdvice.add("情绪管理：学习冷静表达不同意见")
        }

        // Because this mirrors the stability count exactly, a chart that receives the competition
        // warning in section five also receives this advice.
        val competitorCount = allStems.filterIndexed { index, _ -> index != 2 }.count { stem ->
            val godType = GodType.fromRelation(dayMaster, stem)
            godType == GodType.DIRECT_OFFICER || godType == GodType.INDIRECT_OFFICER
        }
        if (competitorCount >= 2) {
            specificAdvice.add("避免竞争心态：关系是合作而非较量")
        }

        // 根据地支特性给建议
        if (dayBranch in listOf(EarthlyBranch.ZI, EarthlyBranch.WU, EarthlyBranch.MAO, EarthlyBranch.YOU)) {
            // This branch set is the same four used for peach blossom in analyzePeachBlossom.
            specificAdvice.add("激情保鲜：定期创造浪漫惊喜")
        }

        // This set shares no branch with the previous one, so at most one of these two tips is
        // added, and the other four branches add neither.
        if (dayBranch in listOf(EarthlyBranch.CHEN, EarthlyBranch.XU, EarthlyBranch.CHOU, EarthlyBranch.WEI)) {
            specificAdvice.add("生活仪式感：重视纪念日和日常小确幸")
        }

        val longTermAdvice = listOf(
            "共同成长：每年一起学习新技能或培养共同爱好",
            "财务规划：建立共同财务目标和透明机制"
        )

        return RelationshipAdvice(
            generalAdvice = generalAdvice,
            specificAdvice = specificAdvice,
            longTermAdvice = longTermAdvice
        )
    }

    /**
     * 格式化完整报告
     */
    fun generateFormattedReport(analysis: MarriageAnalysis): String {
        // Every heading after the first begins with "\n". formatCriticalAgeAnalysis returns text
        // without a trailing newline, so before section 8 that "\n" only ends the last period line
        // and no blank line separates them.
        val sb = StringBuilder()
        sb.append("=== 爱情与婚姻深度分析 ===\n\n")

        sb.append("## 1. 配偶基本特征\n")
        sb.append(formatSpouseCharacteristics(analysis.spouseCharacteristics))

        sb.append("\n## 2. 配偶星与缘分类型\n")
        sb.append(formatSpouseStarAnalysis(analysis.spouseStarAnalysis))

        sb.append("\n## 3. 桃花运分析\n")
        sb.append(formatPeachBlossomAnalysis(analysis.peachBlossomAnalysis))

        sb.append("\n## 4. 婚姻宫（日支）分析\n")
        sb.append(formatMarriagePalaceAnalysis(analysis.marriagePalaceAnalysis))

        sb.append("\n## 5. 婚恋稳定性分析\n")
        sb.append(formatStabilityAnalysis(analysis.stabilityAnalysis))

        sb.append("\n## 6. 最佳婚配类型\n")
        sb.append(formatBestMatchAnalysis(analysis.bestMatchAnalysis))

        sb.append("\n## 7. 婚恋关键年龄段\n")
        sb.append(formatCriticalAgeAnalysis(analysis.criticalAgeAnalysis))

        sb.append("\n## 8. 情感发展建议\n")
        sb.append(formatRelationshipAdvice(analysis.relationshipAdvice))

        return sb.toString()
    }

    // 格式化方法
    private fun formatSpouseCharacteristics(characteristics: SpouseCharacteristics): String {
        val sb = StringBuilder()
        // The palace branch's Chinese name is shown in the heading line, and each following field
        // gets one bullet line.
        sb.append("婚姻宫(${characteristics.dayBranch.chinese})显示配偶特征：\n")
        sb.append("• 基本性格：${characteristics.basicPersonality}\n")
        sb.append("• 外貌气质：${characteristics.appearanceStyle}\n")
        sb.append("• 五行属性：${characteristics.spouseElement.chineseName}\n")
        sb.append("• 相处模式：${characteristics.interactionStyle}\n")
        return sb.toString()
    }

    private fun formatSpouseStarAnalysis(analysis: SpouseStarAnalysis): String {
        val sb = StringBuilder()
        // With no heavenly-stem spouse star nothing but the fallback line is printed, even when
        // hiddenPositions is not empty.
        if (analysis.spouseStars.isNotEmpty()) {
            sb.append("配偶星：${analysis.spouseStars.joinToString { it.chinese }}\n")
            sb.append("缘分类型：${analysis.relationshipType}\n")
            // joinToString uses its default ", " separator; the hidden-stem list is appended on
            // the same line before the newline.
            sb.append("出现位置：${analysis.starPositions.ifEmpty { listOf("无") }.joinToString()}")
            if (analysis.hiddenPositions.isNotEmpty()) {
                sb.append("，藏干位置：${analysis.hiddenPositions.joinToString()}")
            }
            sb.append("\n")
            // The special pattern is printed after a blank line, and only when it is not null.
            analysis.specialPattern?.let {
                sb.append("\n特殊格局：$it\n")
            }
        } else {
            sb.append("命局中配偶星不明显，需通过大运流年引动\n")
        }
        return sb.toString()
    }

    private fun formatPeachBlossomAnalysis(analysis: PeachBlossomAnalysis): String {
        val sb = StringBuilder()
        sb.append("桃花类型：${analysis.peachBlossomType.description}\n")
        // Maps the peach count to a band: 0 weak, 1 medium, 2 strong, and 3 or 4 very strong.
        val strengthText = when (analysis.peachBlossomStrength) {
            0 -> "弱（需主动创造机会）"
            1 -> "中等（自然吸引）"
            2 -> "强（易受异性关注）"
            else -> "极强（感情经历丰富）"
        }
        sb.append("桃花强度：$strengthText\n")
        // The years line is present exactly when at least one branch matched.
        if (analysis.peachBlossomYears.isNotEmpty()) {
            sb.append("易遇桃花年份：${analysis.peachBlossomYears.joinToString()}\n")
        }
        sb.append("吸引力描述：${analysis.attractivenessDescription}\n")
        // Warnings get their own header after a blank line; at most one warning exists, as
        // analyzePeachBlossom shows.
        if (analysis.warnings.isNotEmpty()) {
            sb.append("\n注意事项：\n")
            analysis.warnings.forEach { warning ->
                sb.append("• $warning\n")
            }
        }
        return sb.toString()
    }

    private fun formatMarriagePalaceAnalysis(analysis: MarriagePalaceAnalysis): String {
        val sb = StringBuilder()
        // Shows the ten-god relation of the palace's main hidden stem, followed by the pattern and
        // status texts.
        sb.append("婚姻宫十神：${analysis.godTypeInPalace.chineseName}\n")
        sb.append("婚姻关系特征：${analysis.relationshipPattern}\n")
        sb.append("婚姻宫状态：${analysis.palaceStatus}\n")
        return sb.toString()
    }

    private fun formatStabilityAnalysis(analysis: StabilityAnalysis): String {
        val sb = StringBuilder()
        // The strengths header starts with "\n", so when there are no warnings the section output
        // begins with an empty line.
        if (analysis.warnings.isNotEmpty()) {
            sb.append("⚠️ 潜在挑战：\n")
            analysis.warnings.forEach { warning ->
                sb.append("• $warning\n")
            }
        }
        if (analysis.strengths.isNotEmpty()) {
            sb.append("\n✅ 稳定因素：\n")
            analysis.strengths.forEach { strength ->
                sb.append("• $strength\n")
            }
        }
        // The overall line is always printed, even when both lists are empty.
        sb.append("\n整体评估：${analysis.overallStability}\n")
        return sb.toString()
    }

    private fun formatBestMatchAnalysis(analysis: BestMatchAnalysis): String {
        val sb = StringBuilder()
        sb.append("• 五行互补：${analysis.bestElements}\n")
        sb.append("• 需避免：${analysis.avoidElements}\n")
        sb.append("• 性格适配：${analysis.characterMatch}\n")
        sb.append("• 最佳婚配属相：${analysis.zodiacMatch}\n")
        return sb.toString()
    }

    private fun formatCriticalAgeAnalysis(analysis: CriticalAgeAnalysis): String {
        // prefix and separator put a bullet before each period; e.g. periods A and B give "• A\n•
        // B" with no trailing newline. Since periods is never empty, a lone bullet never appears.
        return analysis.periods.joinToString("\n• ", prefix = "• ")
    }

    private fun formatRelationshipAdvice(advice: RelationshipAdvice): String {
        // General tips always print; the specific block and its header appear only when
        // specificAdvice is not empty.
        val sb = StringBuilder()
        sb.append("通用建议：\n")
        advice.generalAdvice.forEach { tip ->
            sb.append("• $tip\n")
        }
        if (advice.specificAdvice.isNotEmpty()) {
            sb.append("\n针对性建议：\n")
            advice.specificAdvice.forEach { tip ->
                sb.append("• $tip\n")
            }
        }
        // Long-term tips always print last, each on its own bullet line ending in a newline.
        sb.append("\n长期关系建议：\n")
        advice.longTermAdvice.forEach { tip ->
            sb.append("• $tip\n")
        }
        return sb.toString()
    }
}
