/*
 * Builds a personality report from a BaziChart in three independent passes and one summary pass.
 * The day-master pass picks fixed trait lists by the chart's day stem and extends them according
 * to whether the chart reports a strong body. The element pass sorts each counted element into
 * favorable or unfavorable and flags counts above 3 or below 1. The god-type pass turns energies
 * from GodTypeEnergyCalculator into per-type details using the 2.0 and 0.5 thresholds. The summary
 * pass reads only the three results and writes them into one text report, so it must run after
 * them; the object keeps no state between calls.
 */
package com.example.aiprophet.model

/**
 * 命主特质分析器
 * 根据八字确定日主和五行强弱，全面分析命主的性格特质、优势和挑战
 */
object PersonalityAnalyzer {
    
    /**
     * 分析命主特质的主入口方法
     */
    fun analyzePersonality(chart: BaziChart): PersonalityAnalysis {
        // The three analyses read only the chart and not one another, so their order here does not
        // change the result; each one asks the chart for body strength again on its own.
        val dayMasterAnalysis = analyzeDayMaster(chart)
        val elementBalanceAnalysis = analyzeElementBalance(chart)
        val godTypeAnalysis = analyzeGodTypes(chart)
        
        // Must run after the three analyses because it builds the text solely from their results,
        // never from the chart.
        val comprehensiveAnalysis = generateComprehensiveAnalysis(
            dayMasterAnalysis, elementBalanceAnalysis, godTypeAnalysis
        )
        
        // The report text repeats the structured fields, so a change to one analysis shows up both
        // in its field and in comprehensiveAnalysis.
        return PersonalityAnalysis(
            dayMasterAnalysis = dayMasterAnalysis,
            elementBalanceAnalysis = elementBalanceAnalysis,
            godTypeAnalysis = godTypeAnalysis,
            comprehensiveAnalysis = comprehensiveAnalysis
        )
    }
    
    /**
     * 分析日主特质
     */
    private fun analyzeDayMaster(chart: BaziChart): DayMasterAnalysis {
        val dayMaster = chart.dayMaster
        // Body strength is the single switch that picks which three extra advantages and
        // weaknesses are appended later.
        val isStrong = chart.isBodyStrong()
        
        // Core traits depend only on the stem and never on strength, so two charts with the same
        // day stem get identical core traits.
        val coreTraits = getDayMasterCoreTraits(dayMaster)
        val advantagesAndWeaknesses = getDayMasterAdvantagesAndWeaknesses(dayMaster, isStrong)
        // Taken from the chart and passed through unchanged; nothing else in this object reads it.
        val bodyStrengthAnalysis = chart.getBodyStrengthAnalysis()
        
        return DayMasterAnalysis(
            dayMaster = dayMaster,
            isStrong = isStrong,
            coreTraits = coreTraits,
            advantages = advantagesAndWeaknesses.first,
            weaknesses = advantagesAndWeaknesses.second,
            strengthAnalysis = bodyStrengthAnalysis
        )
    }
    
    /**
     * 获取日主核心性格特质
     */
    private fun getDayMasterCoreTraits(dayMaster: HeavenlyStem): List<String> {
        // Used as an expression with no else, so the compiler requires a branch for every
        // HeavenlyStem entry, and a new stem without a branch fails to compile. Each branch
        // returns exactly five traits, which the summary relies on when it trims the trailing
        // separator.
        return when (dayMaster) {
            HeavenlyStem.JIA -> listOf(
                "性格坚韧如参天大树", "富有上进心和领导力", "充满生命力和创造力",
                "喜欢规划长远目标", "乐于探索新领域"
            )
            HeavenlyStem.YI -> listOf(
                "如柔韧藤蔓适应力强", "善于与人相处", "富有同理心",
                "喜欢和谐环境", "擅长灵活解决问题"
            )
            HeavenlyStem.BING -> listOf(
                "如太阳般热情奔放", "乐观开朗富有感染力", "擅长激励他人",
                "喜欢展现自我", "常成为团队焦点"
            )
            HeavenlyStem.DING -> listOf(
                "如烛光般温暖细腻", "富有艺术感和洞察力", "擅长观察和分析",
                "待人温和", "善于营造温馨氛围"
            )
            HeavenlyStem.WU -> listOf(
                "如山岳般稳重可靠", "重视承诺和责任感", "擅长组织和规划",
                "为人忠诚值得信赖", "常被视为团队支柱"
            )
            HeavenlyStem.JI -> listOf(
                "如沃土般包容温和", "善于倾听和支持他人", "乐于为团队贡献",
                "做事踏实", "注重细节"
            )
            HeavenlyStem.GENG -> listOf(
                "如利刃般果断刚毅", "重视原则和正义", "行事干脆利落",
                "有强烈责任感", "适合高强度工作"
            )
            HeavenlyStem.XIN -> listOf(
                "如珠宝般精致优雅", "注重细节和品质", "富有艺术感和审美能力",
                "善于沟通", "待人亲切"
            )
            HeavenlyStem.REN -> listOf(
                "如江河般奔放自由", "聪慧灵活适应力极强", "善于思考和创新",
                "喜欢探索未知领域", "思维活跃"
            )
            HeavenlyStem.GUI -> listOf(
                "如溪流般温柔细腻", "富有洞察力和同理心", "擅长倾听和理解他人",
                "思维缜密", "适合深度思考"
            )
        }
    }
    
    /**
     * 获取日主优势和挑战
     */
    private fun getDayMasterAdvantagesAndWeaknesses(
        dayMaster: HeavenlyStem,
        isStrong: Boolean
    ): Pair<List<String>, List<String>> {
        // The base lists differ in length: JI has four advantages where the other stems have five,
        // so later code must not assume a fixed size.
        val baseAdvantages = when (dayMaster) {
            HeavenlyStem.JIA -> listOf(
                "坚韧富有上进心和领导力", "充满生命力和创造力", "喜欢规划长远目标",
                "乐于探索新领域", "适合担任领导或创新角色"
            )
            HeavenlyStem.YI -> listOf(
                "适应力强善于与人相处", "富有同理心", "喜欢和谐环境",
                "擅长通过灵活方式解决问题", "在人际交往中如鱼得水"
            )
            HeavenlyStem.BING -> listOf(
                "热情奔放乐观开朗", "富有感染力擅长激励他人", "喜欢展现自我",
                "常成为团队焦点", "适合从事需要表达或领导的职业"
            )
            HeavenlyStem.DING -> listOf(
                "温暖细腻富有艺术感", "洞察力强擅长观察和分析", "待人温和",
                "善于营造温馨氛围", "适合从事需要细致观察或创造力的工作"
            )
            HeavenlyStem.WU -> listOf(
                "稳重可靠重视承诺", "责任感强擅长组织和规划", "为人忠诚值得信赖",
                "常被视为团队支柱", "在稳定环境中表现出色"
            )
            HeavenlyStem.JI -> listOf(
                "包容温和善于倾听", "支持他人乐于为团队贡献", "做事踏实注重细节",
                "在团队协作中表现优秀"
            )
            HeavenlyStem.GENG -> listOf(
                "果断刚毅重视原则", "正义感强行事干脆利落", "有强烈责任感和执行力",
                "适合高强度工作", "适合需要决策和执行的角色"
            )
            HeavenlyStem.XIN -> listOf(
                "精致优雅注重细节", "品质感强富有艺术感", "审美能力佳善于沟通",
                "待人亲切", "在需要精细工作或人际协调的领域表现突出"
            )
            HeavenlyStem.REN -> listOf(
                "奔放自由聪慧灵活", "适应力极强善于思考", "创新能力强喜欢探索",
                "未知领域思维活跃", "适合动态和变化多的环境"
            )
            HeavenlyStem.GUI -> listOf(
                "温柔细腻富有洞察力", "同理心强擅长倾听", "理解他人思维缜密",
                "适合深度思考", "在需要情感支持或分析的领域表现优秀"
            )
        }
        
        // Weakness lists range from three entries (GENG) to five (JIA); the strength suffix below
        // always adds three more.
        val baseWeaknesses = when (dayMaster) {
            HeavenlyStem.JIA -> listOf(
                "可能过于固执", "执着于自己想法", "偶尔忽视他人意见",
                "急于求成可能导致忽略细节", "在团队合作中需注意倾听和妥协"
            )
            HeavenlyStem.YI -> listOf(
                "可能过于依赖他人", "缺乏决断力", "因过于温和而难以坚持立场",
                "在关键决策时需增强自信和果断"
            )
            HeavenlyStem.BING -> listOf(
                "情绪波动较大", "容易冲动或过于直率", "可能无意中伤害他人",
                "需学会控制情绪以维持稳定关系"
            )
            HeavenlyStem.DING -> listOf(
                "可能过于敏感或内向", "缺乏主动性", "容易在压力下退缩",
                "需主动表达以增强影响力"
            )
            HeavenlyStem.WU -> listOf(
                "可能过于保守或固执", "面对变化时适应较慢", "偶尔显得缺乏灵活性",
                "需尝试接受新观念以拓宽视野"
            )
            HeavenlyStem.JI -> listOf(
                "可能过于顺从", "缺乏主见", "因过于关注他人而忽略自身需求",
                "需增强自我主张以提升个人价值"
            )
            HeavenlyStem.GENG -> listOf(
                "可能过于严肃或固执己见", "与人相处时可能显得冷漠或强势",
                "需学会柔和表达以改善人际关系"
            )
            HeavenlyStem.XIN -> listOf(
                "可能过于追求完美", "导致压力过大", "因过于敏感而影响情绪",
                "需学会放松和接受不完美"
            )
            HeavenlyStem.REN -> listOf(
                "可能缺乏稳定性", "容易三心二意", "因过于追求自由而忽视责任",
                "需培养专注力以提升效率"
            )
            HeavenlyStem.GUI -> listOf(
                "可能过于内向或多愁善感", "缺乏果断力", "容易被情绪影响",
                "需增强自信以应对挑战"
            )
        }
        
        // 根据身强身弱调整
        val advantages = if (isStrong) {
            // The three strength phrases come after the stem-specific ones, so they always end the
            // list. Example: GENG with a strong body gives 5 + 3 = 8 advantages and 3 + 3 = 6
            // weaknesses.
            baseAdvantages + listOf("意志力强", "行动力足", "自信心强")
        } else {
            baseAdvantages + listOf("适应性强", "善于合作", "谦逊温和")
        }
        
        val weaknesses = if (isStrong) {
            // Uses the same isStrong value as the advantages, so both lists always describe the
            // same strength case.
            baseWeaknesses + listOf("可能固执", "自我中心", "不易变通")
        } else {
            baseWeaknesses + listOf("缺乏自信", "行动力不足", "易受影响")
        }
        
        return Pair(advantages, weaknesses)
    }
    
    /**
     * 分析五行平衡
     */
    private fun analyzeElementBalance(chart: BaziChart): ElementBalanceAnalysis {
        // Only elements that appear as keys in this map are classified; an element missing from
        // the map lands in none of the four lists below.
        val elementCounts = chart.countElements()
        // Strength decides which relations count as favorable in isElementFavorable, so the same
        // counts can split in opposite ways for a strong chart and a weak one.
        val isStrong = chart.isBodyStrong()
        val dayElement = chart.dayMaster.element
        
        // The four lists are filled in the map's iteration order, and the summary later prints
        // them in that order.
        val favorableElements = mutableListOf<BaziElement>()
        val unfavorableElements = mutableListOf<BaziElement>()
        val overPoweredElements = mutableListOf<ElementOverPowerAnalysis>()
        val weakElements = mutableListOf<ElementWeaknessAnalysis>()
        
        // Each element goes into exactly one of favorable or unfavorable. It may also be flagged
        // as over-powered or weak, but the two count checks exclude each other, so no element gets
        // both flags.
        elementCounts.forEach { (element, count) ->
            val isFavorable = isElementFavorable(element, dayElement, isStrong)
            
            if (isFavorable) {
                favorableElements.add(element)
            } else {
                unfavorableElements.add(element)
            }
            
            // 过旺分析
            if (count > 3) {
                // A count above 3 marks an element as over-powered whether or not it is favorable;
                // favorability is stored with it, though the summary text does not print it.
                overPoweredElements.add(
                    ElementOverPowerAnalysis(
                        element = element,
                        isFavorable = isFavorable,
                        negativeEffects = getElementOverPowerEffects(element)
                    )
                )
            }
            
            // 不足分析
            if (count < 1) {
                // Triggers only for a count below 1, so an element that appears once is not
                // treated as lacking.
                weakElements.add(
                    ElementWeaknessAnalysis(
                        element = element,
                        isFavorable = isFavorable,
                        missingTraits = getElementWeaknessEffects(element)
                    )
                )
            }
        }
        
        return ElementBalanceAnalysis(
            elementCounts = elementCounts,
            favorableElements = favorableElements,
            unfavorableElements = unfavorableElements,
            overPoweredElements = overPoweredElements,
            weakElements = weakElements
        )
    }
    
    /**
     * 判断五行是否有利
     */
    private fun isElementFavorable(element: BaziElement, dayElement: BaziElement, isStrong: Boolean): Boolean {
        // A strong body favors elements that control the day element, elements the day element
        // generates, and elements the day element controls. A weak body favors elements that
        // generate the day element, and the day element itself. For a strong body, the day element
        // itself is favorable only if controls or generates returns true when it is paired with
        // itself.
        return if (isStrong) {
            // 身强需要克制、耗泄或克制的五行
            element.controls(dayElement) || dayElement.generates(element) || dayElement.controls(element)
        } else {
            // 身弱需要生扶或同类的五行
            element.generates(dayElement) || element == dayElement
        }
    }
    
    /**
     * 获取五行过旺的负面影响
     */
    private fun getElementOverPowerEffects(element: BaziElement): List<String> {
        // Exhaustive over BaziElement, so each of the five elements gets five effect lines, each
        // starting with a category label followed by a full-width colon.
        return when (element) {
            BaziElement.WOOD -> listOf(
                "性格特质：过于理想主义，固执己见，容易钻牛角尖",
                "情绪影响：易怒易躁，压力承受能力差，情绪波动大",
                "行为表现：做事过于激进，缺乏耐心，容易与人发生冲突",
                "健康影响：肝胆功能容易出问题，眼部疾病，筋骨易损伤",
                "发展建议：学会包容和妥协，培养耐心，适当放松心情"
            )
            BaziElement.FIRE -> listOf(
                "性格特质：过于急躁，缺乏深度思考，容易冲动行事",
                "情绪影响：情绪起伏大，容易焦虑不安，失眠多梦",
                "行为表现：做事虎头蛇尾，注意力不集中，容易半途而废",
                "健康影响：心血管系统压力大，血压不稳，容易上火",
                "发展建议：培养冷静思考的习惯，学会深度专注，注意劳逸结合"
            )
            BaziElement.EARTH -> listOf(
                "性格特质：过于保守固执，缺乏创新精神，思维僵化",
                "情绪影响：容易钻牛角尖，忧虑过度，缺乏灵活性",
                "行为表现：行动迟缓，过分谨慎，错失良机",
                "健康影响：脾胃消化功能弱，容易肥胖，新陈代谢慢",
                "发展建议：培养开放心态，勇于尝试新事物，增强行动力"
            )
            BaziElement.METAL -> listOf(
                "性格特质：过于严苛冷漠，缺乏人情味，过分追求完美",
                "情绪影响：情感表达困难，容易孤独，缺乏温暖",
                "行为表现：过分挑剔，难以妥协，人际关系紧张",
                "健康影响：呼吸系统易出问题，皮肤干燥，免疫力下降",
                "发展建议：学会表达情感，培养同理心，适当降低标准"
            )
            BaziElement.WATER -> listOf(
                "性格特质：过于聪明反被聪明误，缺乏原则，容易投机取巧",
                "情绪影响：情绪变化无常，缺乏稳定性，容易悲观",
                "行为表现：做事缺乏持续性，容易见异思迁，不够踏实",
                "健康影响：肾功能压力大，泌尿系统问题，骨骼易疏松",
                "发展建议：培养坚持精神，建立明确目标，增强执行力"
            )
        }
    }
    
    /**
     * 获取五行不足的负面影响
     */
    private fun getElementWeaknessEffects(element: BaziElement): List<String> {
        // Has the same shape as getElementOverPowerEffects: five lines per element in the same
        // category order, so the surplus and lack blocks read in parallel.
        return when (element) {
            BaziElement.WOOD -> listOf(
                "性格特质：缺乏进取心和创新精神，容易安于现状",
                "情绪影响：缺乏生机活力，容易消极悲观",
                "行为表现：行动力不足，缺乏开拓精神，不敢冒险",
                "健康影响：肝胆功能偏弱，眼睛容易疲劳，筋骨柔韧性差",
                "发展建议：多接触大自然，培养积极心态，增强行动力"
            )
            BaziElement.FIRE -> listOf(
                "性格特质：缺乏热情和表达力，性格相对内向冷淡",
                "情绪影响：情感表达困难，缺乏激情和活力",
                "行为表现：社交能力弱，不善于展示自己，缺乏感染力",
                "健康影响：心血管功能偏弱，血液循环不佳，容易手脚冰凉",
                "发展建议：多参与社交活动，培养表达能力，增强自信心"
            )
            BaziElement.EARTH -> listOf(
                "性格特质：缺乏稳重和包容性，容易浮躁不安",
                "情绪影响：缺乏安全感，容易焦虑不安",
                "行为表现：做事缺乏持续性，不够踏实稳重",
                "健康影响：脾胃消化功能弱，容易营养不良，免疫力偏低",
                "发展建议：培养耐心和毅力，建立稳定的生活习惯"
            )
            BaziElement.METAL -> listOf(
                "性格特质：缺乏原则性和决断力，容易优柔寡断",
                "情绪影响：缺乏坚定意志，容易受他人影响",
                "行为表现：做事缺乏条理性，不够果断干练",
                "健康影响：呼吸系统功能弱，皮肤抵抗力差，容易过敏",
                "发展建议：培养独立思考能力，增强决断力和执行力"
            )
            BaziElement.WATER -> listOf(
                "性格特质：缺乏智慧和灵活性，思维相对僵化",
                "情绪影响：适应能力差，面对变化容易焦虑",
                "行为表现：学习能力偏弱，缺乏变通能力",
                "健康影响：肾功能偏弱，泌尿系统容易出问题，骨骼发育不良",
                "发展建议：多读书学习，培养灵活思维，增强适应能力"
            )
        }
    }
    
    /**
     * 分析十神特质
     */
    private fun analyzeGodTypes(chart: BaziChart): GodTypeAnalysis {
        // Read once here and reused for every god type, so all details in one analysis share the
        // same strength case.
        val isStrong = chart.isBodyStrong()
        
        // 使用十神能量计算
        val godTypeEnergies = GodTypeEnergyCalculator.calculateGodTypeEnergies(chart)
        
        // mutableMapOf keeps insertion order, so details follow the iteration order of the
        // calculator's result. That order later decides which three favorable types get advice.
        val godTypeDetails = mutableMapOf<GodType, GodTypeDetail>()
        
        godTypeEnergies.forEach { (godType, energyInfo) ->
            val totalEnergy = energyInfo.totalEnergy
            // Favorability comes from the god type and body strength alone; energy has no effect
            // on it.
            val isFavorable = godType.isFavorable(isStrong)
            
            // 基于能量值判断是否为主导/薄弱十神
            val isPowerful = totalEnergy >= 2.0  // 能量 >= 2.0 为主导
            // Energies from 0.5 up to but not including 2.0 get neither flag. Example: 1.7 gives
            // count 1 and no flag; 2.3 gives count 2 and powerful; 0.4 gives count 0 and weak.
            val isWeak = totalEnergy < 0.5       // 能量 < 0.5 为薄弱
            
            // count is the energy truncated toward zero, so it drops the fraction; totalEnergy
            // keeps the exact value for readers that need it.
            godTypeDetails[godType] = GodTypeDetail(
                godType = godType,
                count = totalEnergy.toInt(),  // 能量值取整
                isFavorable = isFavorable,
                isPowerful = isPowerful,
                isWeak = isWeak,
                positiveTraits = getGodTypePositiveTraits(godType, isFavorable),
                negativeTraits = getGodTypeNegativeTraits(godType, isFavorable, isPowerful),
                healthEffects = getGodTypeHealthEffects(godType, isPowerful),
                totalEnergy = totalEnergy  // 实际能量值
            )
        }
        
        return GodTypeAnalysis(godTypeDetails)
    }
    
    /**
     * 获取十神正面特质
     */
    private fun getGodTypePositiveTraits(godType: GodType, isFavorable: Boolean): List<String> {
        // Exhaustive over GodType, so every type yields three or four base traits.
        val baseTraits = when (godType) {
            GodType.OFFICIAL -> listOf("正直", "有责任感", "有领导力", "自律性强")
            GodType.SEVEN_KILLING -> listOf("果断", "抗压强", "目标明确", "有魄力")
            GodType.DIRECT_WEALTH -> listOf("善于理财", "务实", "有经济头脑", "稳重")
            GodType.INDIRECT_WEALTH -> listOf("人缘好", "灵活", "善交际", "机会多")
            GodType.DIRECT_PRINT -> listOf("学习能力强", "有智慧", "心地善良", "得到贵人支持")
            GodType.INDIRECT_PRINT -> listOf("悟性高", "独特见解", "有创新思维", "直觉敏锐")
            GodType.FOOD_GOD -> listOf("聪明有才华", "表达力强", "豁达", "有艺术天赋")
            GodType.HURTING_OFFICER -> listOf("富有创意", "善于思考", "敢于表达", "有个性")
            GodType.DIRECT_OFFICER -> listOf("独立自主", "喜欢平等竞争", "重视友谊和团队合作")
            GodType.INDIRECT_OFFICER -> listOf("敢于冒险", "富有竞争力", "喜欢追求刺激和挑战")
        }
        
        // Favorable types keep their base traits unchanged and gain two generic phrases at the
        // end. Unfavorable types keep the same number of traits, but each gets a prefix marking it
        // as only potential. Example: four base traits give six entries when favorable and four
        // when not.
        return if (isFavorable) {
            baseTraits + listOf("能充分发挥优势", "得到正面发展")
        } else {
            baseTraits.map { "潜在的$it" }
        }
    }
    
    /**
     * 获取十神负面特质
     */
    private fun getGodTypeNegativeTraits(godType: GodType, isFavorable: Boolean, isPowerful: Boolean): List<String> {
        // isPowerful chooses between an excess list and a deficiency list. It is false for both
        // the middle and the weak energy bands, so a type with energy 1.5 gets the same deficiency
        // wording as one with 0.
        val baseTraits = when (godType) {
            GodType.OFFICIAL -> if (isPowerful) {
                listOf("过分拘谨", "缺乏变通", "压力过大", "过于严苛自己")
            } else {
                listOf("缺乏纪律性", "责任感不足", "容易懈怠")
            }
            GodType.SEVEN_KILLING -> if (isPowerful) {
                listOf("过于激进", "容易冲动", "好斗倾向", "压力过大时易走极端")
            } else {
                listOf("缺乏魄力", "优柔寡断", "面对挑战时退缩")
            }
            GodType.DIRECT_WEALTH -> if (isPowerful) {
                listOf("过于保守", "缺乏冒险精神", "可能过分重视物质", "固守传统")
            } else {
                listOf("理财观念薄弱", "缺乏经济头脑", "对金钱不敏感")
            }
            GodType.INDIRECT_WEALTH -> if (isPowerful) {
                listOf("可能过于投机", "追求刺激", "不够稳重", "容易冲动消费")
            } else {
                listOf("人际关系处理能力弱", "机会把握不足", "缺乏灵活性")
            }
            GodType.DIRECT_PRINT -> if (isPowerful) {
                listOf("过分依赖他人", "缺乏独立性", "可能过于保守", "不够主动")
            } else {
                listOf("缺乏学习动力", "得不到足够支持", "知识积累不足")
            }
            GodType.INDIRECT_PRINT -> if (isPowerful) {
                listOf("思维可能过于独特", "不够合群", "容易钻牛角尖", "偏执倾向")
            } else {
                listOf("缺乏创新思维", "思维局限", "不够灵活")
            }
            GodType.FOOD_GOD -> if (isPowerful) {
                listOf("可能过于理想化", "不够现实", "容易满足现状", "缺乏紧迫感")
            } else {
                listOf("表达能力不足", "缺乏创意", "享受生活的能力弱")
            }
            GodType.HURTING_OFFICER -> if (isPowerful) {
                listOf("可能过于叛逆", "不服管束", "言辞尖锐", "容易得罪人")
            } else {
                listOf("缺乏个性", "表现力不足", "创新能力弱")
            }
            GodType.DIRECT_OFFICER -> if (isPowerful) {
                listOf("过于固执", "自我中心", "竞争意识过强", "不够包容")
            } else {
                listOf("缺乏自信", "过分依赖他人", "缺乏主见")
            }
            GodType.INDIRECT_OFFICER -> if (isPowerful) {
                listOf("争强好胜", "可能有破坏倾向", "过于冲动", "不够稳重")
            } else {
                listOf("缺乏行动力", "优柔寡断", "执行力不足")
            }
        }
        
        // Every trait gets a parenthesized suffix: favorable types get the one asking for moderate
        // use, unfavorable ones the one asking for restraint. The list size stays the same.
        return if (isFavorable) {
            baseTraits.map { "$it（需要适度发挥）" }
        } else {
            baseTraits.map { "$it（需要克制）" }
        }
    }
    
    /**
     * 获取十神健康影响
     */
    private fun getGodTypeHealthEffects(godType: GodType, isPowerful: Boolean): List<String> {
        // Health effects exist only for powerful types, so types below 2.0 energy carry an empty
        // list.
        if (!isPowerful) return emptyList()
        
        // Types are grouped in pairs, and both members of a pair share the same two lines.
        return when (godType) {
            GodType.OFFICIAL, GodType.SEVEN_KILLING -> listOf("容易有压力相关疾病", "注意心血管健康")
            GodType.DIRECT_WEALTH, GodType.INDIRECT_WEALTH -> listOf("注意因财致病", "小心饮食过度")
            GodType.DIRECT_PRINT, GodType.INDIRECT_PRINT -> listOf("注意思虑过度", "小心神经系统问题")
            GodType.FOOD_GOD, GodType.HURTING_OFFICER -> listOf("注意过度消耗精力", "小心神经衰弱")
            GodType.DIRECT_OFFICER, GodType.INDIRECT_OFFICER -> listOf("注意外伤", "小心因争执受伤")
        }
    }
    
    /**
     * 生成综合特质分析
     */
    private fun generateComprehensiveAnalysis(
        dayMasterAnalysis: DayMasterAnalysis,
        elementBalanceAnalysis: ElementBalanceAnalysis,
        godTypeAnalysis: GodTypeAnalysis
    ): String {
        // Sections are appended in a fixed order. The optional blocks inside sections two, three
        // and four are skipped entirely when their lists are empty; sections three and four then
        // keep only their headings.
        val analysis = StringBuilder()
        
        analysis.append("【八维度性格分析报告】\n\n")
        
        // 日主特质总结
        analysis.append("【一、日主特质分析】\n")
        analysis.append("您的核心性格特质：")
        // Each trait is followed by the list separator, so the line ends with one extra separator
        // that the next step removes.
        dayMasterAnalysis.coreTraits.forEach { trait ->
            analysis.append("$trait、")
        }
        // Relies on coreTraits being non-empty; the trait lists built in this object always have
        // five entries, so the removed character is always the separator.
        analysis.deleteCharAt(analysis.length - 1) // 删除最后的"、"
        analysis.append("\n\n")
        
        analysis.append("正面特质：\n")
        dayMasterAnalysis.advantages.forEach { advantage ->
            analysis.append("• $advantage\n")
        }
        
        analysis.append("\n潜在挑战：\n")
        dayMasterAnalysis.weaknesses.forEach { weakness ->
            analysis.append("• $weakness\n")
        }
        
        // 五行平衡总结
        analysis.append("\n【二、五行平衡分析】\n")
        analysis.append("五行分布情况：")
        // Prints every counted element with its count in parentheses and a trailing space, in the
        // map's iteration order.
        elementBalanceAnalysis.elementCounts.forEach { (element, count) ->
            analysis.append("${element.chineseName}($count) ")
        }
        analysis.append("\n\n")
        
        // Printed only when some element had a count above 3; each such element gets a heading
        // followed by its five effect lines.
        if (elementBalanceAnalysis.overPoweredElements.isNotEmpty()) {
            analysis.append("过旺五行影响：\n")
            elementBalanceAnalysis.overPoweredElements.forEach { overPower ->
                analysis.append("【${overPower.element.chineseName}过旺】\n")
                overPower.negativeEffects.forEach { effect ->
                    analysis.append("• $effect\n")
                }
                analysis.append("\n")
            }
        }
        
        if (elementBalanceAnalysis.weakElements.isNotEmpty()) {
            analysis.append("不足五行影响：\n")
            elementBalanceAnalysis.weakElements.forEach { weak ->
                analysis.append("【${weak.element.chineseName}不足】\n")
                weak.missingTraits.forEach { trait ->
                    analysis.append("• $trait\n")
                }
                analysis.append("\n")
            }
        }
        
        // 十神特质总结
        analysis.append("【三、十神特质分析】\n")
        // Only types with energy of at least 2.0 appear here; if none reach that, section three
        // keeps just its heading.
        val powerfulGods = godTypeAnalysis.godTypeDetails.filter { it.value.isPowerful }
        if (powerfulGods.isNotEmpty()) {
            analysis.append("主要十神特质：\n")
            powerfulGods.forEach { (godType, detail) ->
                analysis.append("【${godType.chineseName}】")
                if (detail.isFavorable) analysis.append("(喜用神)")
                analysis.append("\n")
                // Only the first three positive traits are printed. For a favorable type these are
                // base traits, because the two generic phrases come after them. For an unfavorable
                // type they are the first three prefixed ones.
                detail.positiveTraits.take(3).forEach { trait ->
                    analysis.append("• $trait\n")
                }
                analysis.append("\n")
            }
        }
        
        // 综合建议
        analysis.append("【四、综合发展建议】\n")
        
        // Advice is given for every favorable element, including one with a count of zero, because
        // favorability ignores the count.
        val favorableElements = elementBalanceAnalysis.favorableElements
        if (favorableElements.isNotEmpty()) {
            analysis.append("有利发展方向：\n")
            favorableElements.forEach { element ->
                val advice = getElementDevelopmentAdvice(element)
                analysis.append("• ${element.chineseName}属性：$advice\n")
            }
            analysis.append("\n")
        }
        
        // Selected by favorability only, not by energy, so a type with no energy can still receive
        // advice.
        val favorableGods = godTypeAnalysis.godTypeDetails.filter { it.value.isFavorable }
        if (favorableGods.isNotEmpty()) {
            analysis.append("性格发展建议：\n")
            // At most three types, taken in the map's iteration order, so which ones appear
            // depends on the order the energy calculator produced.
            favorableGods.toList().take(3).forEach { (godType, _) ->
                val advice = getGodTypeDevelopmentAdvice(godType)
                analysis.append("• 发挥${godType.chineseName}特质：$advice\n")
            }
        }
        
        return analysis.toString()
    }
    
    /**
     * 获取五行发展建议
     */
    private fun getElementDevelopmentAdvice(element: BaziElement): String {
        // Exhaustive, with one fixed line per element, so a new element needs a line here before
        // the code compiles.
        return when (element) {
            BaziElement.WOOD -> "适合从事创新、教育、文化、环保等行业，多接触绿色植物"
            BaziElement.FIRE -> "适合从事传媒、艺术、娱乐、销售等行业，多参与社交活动"
            BaziElement.EARTH -> "适合从事房地产、农业、建筑、管理等行业，培养稳重品格"
            BaziElement.METAL -> "适合从事金融、法律、机械、医疗等行业，增强决断力"
            BaziElement.WATER -> "适合从事贸易、物流、研究、咨询等行业，培养灵活思维"
        }
    }
    
    /**
     * 获取十神发展建议
     */
    private fun getGodTypeDevelopmentAdvice(godType: GodType): String {
        // Exhaustive over GodType; the advice is the same whatever the type's energy or
        // favorability.
        return when (godType) {
            GodType.OFFICIAL -> "培养责任感和领导能力，适合管理岗位"
            GodType.SEVEN_KILLING -> "发挥开拓精神，适合竞争性强的工作"
            GodType.DIRECT_WEALTH -> "注重实际和稳健发展，适合财务管理"
            GodType.INDIRECT_WEALTH -> "发挥人际交往能力，适合商业合作"
            GodType.DIRECT_PRINT -> "重视学习和知识积累，适合教育研究"
            GodType.INDIRECT_PRINT -> "发挥创新思维，适合艺术创作"
            GodType.FOOD_GOD -> "发挥表达和创造能力，适合文艺工作"
            GodType.HURTING_OFFICER -> "发挥才华和个性，适合创新领域"
            GodType.DIRECT_OFFICER -> "发挥自立精神，适合独立创业"
            GodType.INDIRECT_OFFICER -> "发挥行动力，适合执行性工作"
        }
    }
}
