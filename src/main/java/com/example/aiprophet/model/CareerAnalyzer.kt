/*
 * Builds a career reading from a BaziChart by running four separate analyses and packing their
 * results into one CareerAnalysis. analyzeCareer is the only public entry point, and the object
 * keeps no state of its own. The day-pillar stem's element, and which stem of that element it is,
 * picks a set of day-master texts. The highest-energy ten-god type picks one detail block.
 * Per-element counts are sorted into strong and weak lists. The month branch picks a youth
 * tendency. Every helper that maps an element or branch to text is a `when` expression with no
 * else branch, so each enum value must have its own case.
 */
package com.example.aiprophet.model

/**
 * 命理职业分析器
 */
object CareerAnalyzer {
    
    /**
     * 分析命理职业特质
     */
    fun analyzeCareer(chart: BaziChart): CareerAnalysis {
        // None of these four calls uses another's result, so their order here does not change the
        // output; each one reads the chart by itself.
        val dayMasterCareer = analyzeDayMasterCareer(chart)
        val godTypeCareer = analyzeGodTypeCareer(chart)
        val elementBalance = analyzeElementBalance(chart)
        val youthCareer = analyzeYouthCareer(chart)
        
        return CareerAnalysis(
            dayMasterCareer = dayMasterCareer,
            godTypeCareer = godTypeCareer,
            elementBalance = elementBalance,
            youthCareer = youthCareer
        )
    }
    
    /**
     * 分析日主职业适配
     */
    private fun analyzeDayMasterCareer(chart: BaziChart): DayMasterCareer {
        // The text depends on the day pillar's stem and its element. Within each element branch,
        // the first text is chosen when the stem's Chinese character is the element's yang stem;
        // the yin stem of that element gets the second text.
        val dayMaster = chart.dayPillar.stem
        // The `when` below is used as an expression with no else branch, so the compiler requires
        // a case for every BaziElement; a new element value would stop this file from compiling
        // until a branch is added.
        val element = dayMaster.element
        
        return when (element) {
            // The returned dayMaster field holds the element, not the stem, so callers cannot tell
            // from the result which of the two stems produced the texts. The test uses `contains`
            // on the stem's chinese string rather than equality, so the yang texts are chosen
            // whenever that character appears anywhere in the string.
            BaziElement.WOOD -> DayMasterCareer(
                dayMaster = element,
                careerTendency = if (dayMaster.chinese.contains("甲"))
                    "适合需要领导力、战略眼光和创新的职业，如企业管理、创业、战略咨询、建筑设计或林业相关行业。"
                else "适合需要灵活性、人际协调和创造力的职业，如公关、人力资源、园艺设计、文学创作或教育。",
                workStyle = if (dayMaster.chinese.contains("甲"))
                    "您有强烈的进取心，喜欢设定长远目标并带领团队实现，擅长开拓新领域。决策果断，但可能忽视细节。"
                else "您适应力强，善于通过沟通解决问题，喜欢和谐的工作环境。工作方式灵活，但可能缺乏决断力。",
                advantages = if (dayMaster.chinese.contains("甲"))
                    "创新能力和领导魅力，适合担任团队核心或开创性角色。"
                else "人际交往能力和团队协作，适合需要沟通协调的角色。",
                challenges = if (dayMaster.chinese.contains("甲"))
                    "可能因急于求成而忽略执行细节，或因固执而与团队产生分歧。"
                else "可能因过于温和而难以坚持立场，或因依赖他人而错失机会。",
                suggestions = if (dayMaster.chinese.contains("甲"))
                    "培养耐心，注重团队协作，学习关注细节以提升效率。"
                else "增强自信和决策力，主动表达意见以提升职场影响力。"
            )
            // Same pattern as the wood branch: the texts after the first condition are picked when
            // the chinese string contains 丙; otherwise the alternative texts apply.
            BaziElement.FIRE -> DayMasterCareer(
                dayMaster = element,
                careerTendency = if (dayMaster.chinese.contains("丙"))
                    "适合需要表达、感染力和影响力的职业，如销售、营销、演艺、教育、媒体或公共演讲。"
                else "适合需要细致观察、创造力和洞察力的职业，如艺术设计、心理学、写作、研究或医疗护理。",
                workStyle = if (dayMaster.chinese.contains("丙"))
                    "您热情奔放，喜欢成为团队焦点，擅长激励他人。工作充满活力，但可能情绪化影响稳定性。"
                else "您细腻温暖，注重细节和品质，喜欢深入分析问题。工作风格温和，但可能缺乏主动性。",
                advantages = if (dayMaster.chinese.contains("丙"))
                    "感染力和表达能力，适合需要展示自我的职业。"
                else "洞察力和艺术感，适合需要深度思考或创意的领域。",
                challenges = if (dayMaster.chinese.contains("丙"))
                    "可能因冲动或情绪波动影响专业形象，需注意稳定性。"
                else "可能过于敏感或内向，难以在竞争激烈的环境中突出。",
                suggestions = if (dayMaster.chinese.contains("丙"))
                    "通过情绪管理技巧（如冥想）保持冷静，提升职业可靠性。"
                else "主动展示才华，增强自信以提升职场竞争力。"
            )
            // Earth uses 戊 as its test character; any other earth stem gets the second text in
            // each field.
            BaziElement.EARTH -> DayMasterCareer(
                dayMaster = element,
                careerTendency = if (dayMaster.chinese.contains("戊"))
                    "适合需要稳定性和规划的职业，如金融、会计、行政管理、房地产或工程项目管理。"
                else "适合需要支持、协调和细致执行的职业，如行政支持、人力资源、后勤管理或教育。",
                workStyle = if (dayMaster.chinese.contains("戊"))
                    "您稳重踏实，重视规则和秩序，擅长长期规划和组织。工作可靠，但可能缺乏灵活性。"
                else "您包容温和，擅长倾听和支持他人，注重细节和团队和谐。工作踏实，但可能缺乏主见。",
                advantages = if (dayMaster.chinese.contains("戊"))
                    "责任感和执行力，适合需要稳定输出的角色。"
                else "团队协作和细致执行，适合辅助性或服务性角色。",
                challenges = if (dayMaster.chinese.contains("戊"))
                    "可能因过于保守而错失创新机会，或因固执影响团队协作。"
                else "可能因过于顺从而忽视自身需求，难以晋升到领导岗位。",
                suggestions = if (dayMaster.chinese.contains("戊"))
                    "尝试接受新观念，培养灵活性以适应变化。"
                else "增强自我主张，主动争取机会以提升职业地位。"
            )
            // Metal uses 庚 as its test character, with the same five-field layout.
            BaziElement.METAL -> DayMasterCareer(
                dayMaster = element,
                careerTendency = if (dayMaster.chinese.contains("庚"))
                    "适合需要果断决策和执行力的职业，如法律、军事、工程、技术开发或金融投资。"
                else "适合需要精致审美和细节处理的职业，如珠宝设计、时尚、艺术策划或精密工程。",
                workStyle = if (dayMaster.chinese.contains("庚"))
                    "您果断刚毅，重视效率和成果，擅长应对高压环境。工作风格直接，但可能显得严肃。"
                else "您注重品质和细节，喜欢追求完美，工作风格优雅但可能过于挑剔。",
                advantages = if (dayMaster.chinese.contains("庚"))
                    "执行力和原则性，适合需要快速决策的领域。"
                else "审美能力和细致执行，适合需要高品质输出的领域。",
                challenges = if (dayMaster.chinese.contains("庚"))
                    "可能因过于强势或严肃而影响人际关系。"
                else "可能因追求完美而增加压力，或因敏感而影响团队协作。",
                suggestions = if (dayMaster.chinese.contains("庚"))
                    "柔化沟通方式，注重团队协作以提升影响力。"
                else "学会接受不完美，平衡效率与品质。"
            )
            // Water uses 壬 as its test character; this is the last of the five element cases.
            BaziElement.WATER -> DayMasterCareer(
                dayMaster = element,
                careerTendency = if (dayMaster.chinese.contains("壬"))
                    "适合需要灵活性和创新的职业，如科技研发、贸易、旅游、物流或咨询。"
                else "适合需要洞察力和细腻沟通的职业，如心理学、咨询、写作、研究或医疗。",
                workStyle = if (dayMaster.chinese.contains("壬"))
                    "您聪慧自由，适应力强，喜欢探索新领域。工作风格多变，但可能缺乏稳定性。"
                else "您温柔细腻，擅长观察和分析，喜欢深入思考。工作风格缜密，但可能缺乏果断力。",
                advantages = if (dayMaster.chinese.contains("壬"))
                    "创新和适应力，适合动态和变化多的环境。"
                else "洞察力和同理心，适合需要情感支持或分析的领域。",
                challenges = if (dayMaster.chinese.contains("壬"))
                    "可能因三心二意或缺乏规划而影响职业进展。"
                else "可能因内向或敏感而难以在竞争环境中突出。",
                suggestions = if (dayMaster.chinese.contains("壬"))
                    "设定明确职业目标，增强专注力以提升效率。"
                else "增强自信，主动表达以提升职场影响力。"
            )
        }
    }
    
    /**
     * 分析十神职业适配
     */
    private fun analyzeGodTypeCareer(chart: BaziChart): GodTypeCareer {
        val godTypeEnergies = GodTypeEnergyCalculator.calculateGodTypeEnergies(chart)
        // maxByOrNull returns null only when the energy map is empty, and in that case the
        // function returns early with an empty list and placeholder texts. When two types tie on
        // totalEnergy, the first one met in the map's iteration order wins.
        val strongestGodType = godTypeEnergies.entries.maxByOrNull { it.value.totalEnergy }?.key
            ?: return GodTypeCareer(
                primaryGodTypes = emptyList(),
                careerPotential = "无法确定主要十神",
                workStyle = "需要进一步分析",
                challenges = "数据不足",
                suggestions = "建议重新分析命盘"
            )
        
        // Favourability comes from a second analysis and not from the energy map. If the strongest
        // type has no entry in godTypeDetails, isFavorable falls back to false.
        val godTypeAnalysis = GodTypeAnalyzer.analyzeGodTypes(chart)
        val isFavorable = godTypeAnalysis.godTypeDetails[strongestGodType]?.isFavorable ?: false
        
        val primaryGodTypes = mutableListOf<GodTypeCareerDetail>()
        
        // 主要十神
        val mainGodType = strongestGodType
        // This `when` is an expression with no else branch, so every GodType needs its own case
        // here. Each case copies the strongest type and its favourability into the detail and adds
        // fixed texts.
        val mainCareerDetail = when (mainGodType) {
            GodType.OFFICIAL -> GodTypeCareerDetail(
                godType = mainGodType,
                isFavorable = isFavorable,
                careerPotential = "您适合需要规则和责任感的职业，如政府官员、法官、管理层或教育工作者。您有领导潜质，擅长按规范行事。",
                workStyle = "严谨有序，重视职业道德，适合稳定的职业环境。",
                challenges = "可能因过于严肃或循规蹈矩而缺乏创新，难以适应快速变化的行业。",
                suggestions = "在保持原则的同时，学习灵活应对变化，提升创新能力。"
            )
            GodType.SEVEN_KILLING -> GodTypeCareerDetail(
                godType = mainGodType,
                isFavorable = isFavorable,
                careerPotential = "您适合高挑战性职业，如创业、军事、风险投资或危机管理。您敢于面对压力，擅长掌控复杂局面。",
                workStyle = "果敢有魄力，喜欢冒险和竞争，适合动态环境。",
                challenges = "可能因过于强势或冲动而与同事产生冲突，影响团队合作。",
                suggestions = "注重沟通和情绪管理，平衡权威与协作。"
            )
            GodType.DIRECT_WEALTH -> GodTypeCareerDetail(
                godType = mainGodType,
                isFavorable = isFavorable,
                careerPotential = "您适合需要财务管理和稳定收入的职业，如会计、金融、贸易或房地产。您擅长规划和资源管理。",
                workStyle = "务实勤奋，重视长期回报，适合需要积累的职业。",
                challenges = "可能因过于关注物质而忽视职业兴趣，或因谨慎而错失机会。",
                suggestions = "在追求稳定的同时，尝试探索兴趣领域，平衡收益与热情。"
            )
            GodType.INDIRECT_WEALTH -> GodTypeCareerDetail(
                godType = mainGodType,
                isFavorable = isFavorable,
                careerPotential = "您适合需要社交和机会捕捉的职业，如销售、投资、创业或娱乐行业。您善于资源整合，敢于冒险。",
                workStyle = "乐观开朗，擅长抓住机会，适合变化多的环境。",
                challenges = "可能因过于追求快速回报而忽视风险，或缺乏长期规划。",
                suggestions = "学会风险控制，制定长期财务规划，避免盲目投机。"
            )
            GodType.FOOD_GOD -> GodTypeCareerDetail(
                godType = mainGodType,
                isFavorable = isFavorable,
                careerPotential = "您适合需要创造力和表达的职业，如艺术、设计、写作、餐饮或教育。您富有艺术天赋，喜欢自由表达。",
                workStyle = "乐观随和，注重工作乐趣，适合创意环境。",
                challenges = "可能因缺乏纪律性而影响效率，或因沉迷享乐而忽视职业目标。",
                suggestions = "通过时间管理和目标设定，平衡创意与责任。"
            )
            GodType.HURTING_OFFICER -> GodTypeCareerDetail(
                godType = mainGodType,
                isFavorable = isFavorable,
                careerPotential = "您适合需要创新和突破的职业，如科技研发、广告策划、表演或自由职业。您思维活跃，喜欢挑战传统。",
                workStyle = "叛逆创新，擅长提出新想法，适合非传统领域。",
                challenges = "可能因过于特立独行而难以融入团队，或因情绪化影响职业形象。",
                suggestions = "学会团队协作，用建设性方式表达创意。"
            )
            GodType.DIRECT_OFFICER -> GodTypeCareerDetail(
                godType = mainGodType,
                isFavorable = isFavorable,
                careerPotential = "您适合需要独立性和竞争力的职业，如自由职业、个体创业或竞技类工作。您重视平等和自主。",
                workStyle = "独立果断，喜欢公平竞争，适合独立项目。",
                challenges = "可能因过于坚持自我而忽视团队合作，或因竞争心过强而引发冲突。",
                suggestions = "培养团队精神，学会分享和妥协。"
            )
            GodType.INDIRECT_OFFICER -> GodTypeCareerDetail(
                godType = mainGodType,
                isFavorable = isFavorable,
                careerPotential = "您适合需要冒险和推动力的职业，如市场开拓、体育或初创企业。您敢于挑战，擅长推动项目进展。",
                workStyle = "好胜果敢，喜欢高强度工作，适合竞争环境。",
                challenges = "可能因冲动或好胜而忽视他人感受，影响团队和谐。",
                suggestions = "注重沟通和倾听，平衡个人目标与团队协作。"
            )
            GodType.DIRECT_PRINT -> GodTypeCareerDetail(
                godType = mainGodType,
                isFavorable = isFavorable,
                careerPotential = "您适合需要知识积累和教育的职业，如教师、研究员、顾问或文化工作者。您温和仁慈，擅长传授知识。",
                workStyle = "踏实专注，喜欢深入学习，适合需要耐心的领域。",
                challenges = "可能因缺乏主动性或过于依赖认可而错失机会。",
                suggestions = "主动展示才华，增强自信以提升职业竞争力。"
            )
            GodType.INDIRECT_PRINT -> GodTypeCareerDetail(
                godType = mainGodType,
                isFavorable = isFavorable,
                careerPotential = "您适合需要独特思维和洞察力的职业，如科学研究、玄学、艺术创作或技术开发。您思维独特，擅长探索深层问题。",
                workStyle = "独立创新，喜欢非传统路径，适合研究型工作。",
                challenges = "可能因过于孤僻或脱离现实而难以融入团队。",
                suggestions = "多与团队交流，平衡个人兴趣与实际需求。"
            )
        }
        // Only this single detail is ever added, so primaryGodTypes always holds exactly one entry
        // on this path.
        primaryGodTypes.add(mainCareerDetail)
        
        // The four summary strings are fixed and do not depend on the chart; primaryGodTypes is
        // the only chart-dependent part of the result.
        return GodTypeCareer(
            primaryGodTypes = primaryGodTypes,
            careerPotential = "根据您的十神组合，您在职业发展中具有独特的优势和潜力。",
            workStyle = "您的工作风格体现了十神的特质，需要根据具体情况灵活调整。",
            challenges = "在职业发展中需要注意平衡不同十神的影响，避免极端倾向。",
            suggestions = "建议根据喜用神的指导选择合适的职业方向，发挥优势，规避劣势。"
        )
    }
    
    /**
     * 分析五行职业平衡
     */
    private fun analyzeElementBalance(chart: BaziChart): ElementBalance {
        val strongElements = mutableListOf<ElementCareerImpact>()
        val weakElements = mutableListOf<ElementCareerImpact>()
        
        // An element missing from the count map is treated as zero, so every element lands in one
        // of the three cases below.
        val elementCounts = chart.countElements()
        BaziElement.values().forEach { element ->
            val count = elementCounts[element] ?: 0
            // There are three bands: a count of 3 or more is strong, 0 or below is weak, and 1 or
            // 2 is left out of both lists. Example: if wood is 3, fire is 0 and the rest are 1 or
            // 2, then strong holds only wood and weak holds only fire.
            when {
                // The strength field stores the label 旺 rather than the number. Callers see only
                // strong or weak, not how many.
                count > 2 -> strongElements.add(ElementCareerImpact(
                    element = element,
                    strength = "旺",
                    careerImpact = getElementStrongImpact(element),
                    suggestions = getElementStrongSuggestions(element)
                ))
                // Weak entries draw on the weak-side helpers, so each list pairs its element with
                // texts from the matching pair of lookup functions.
                count < 1 -> weakElements.add(ElementCareerImpact(
                    element = element,
                    strength = "弱",
                    careerImpact = getElementWeakImpact(element),
                    suggestions = getElementWeakSuggestions(element)
                ))
            }
        }
        
        // The status depends only on list sizes, not on which elements are in them. Example: two
        // strong and two weak gives 相对平衡, while three weak elements (say wood, fire and earth all
        // at 0) gives 失衡 no matter what else is true. The two closing strings are fixed text.
        return ElementBalance(
            balanceStatus = if (strongElements.size <= 2 && weakElements.size <= 2) "相对平衡" else "失衡",
            strongElements = strongElements,
            weakElements = weakElements,
            stabilityAnalysis = "五行平衡状况直接影响职业稳定性和发展潜力。",
            developmentPotential = "通过调节五行平衡，可以优化职业发展路径。"
        )
    }
    
    /**
     * 获取五行过强对职业的影响
     */
    private fun getElementStrongImpact(element: BaziElement): String = when (element) {
        // Each of these four lookup helpers maps an element to one fixed sentence and does nothing
        // else; they are called only from analyzeElementBalance, strong or weak depending on the
        // band.
        BaziElement.WOOD -> "您在创新和开拓性职业中表现突出，但可能因过于强势而与同事产生摩擦。"
        BaziElement.FIRE -> "您在需要表达和影响力的职业中如鱼得水，但情绪波动可能影响专业形象。"
        BaziElement.EARTH -> "您在稳定性和规划性强的职业中表现优秀，但可能因保守而错失创新机会。"
        BaziElement.METAL -> "您在需要决策和执行力的职业中表现突出，但可能因严肃而影响团队氛围。"
        BaziElement.WATER -> "您适应力强，适合动态职业，但可能因缺乏规划而影响长期发展。"
    }
    
    /**
     * 获取五行过弱对职业的影响
     */
    private fun getElementWeakImpact(element: BaziElement): String = when (element) {
        // This is the weak-side counterpart of getElementStrongImpact, used only for elements
        // whose count is below 1.
        BaziElement.WOOD -> "您可能在高压环境中缺乏动力，难以坚持长期目标。"
        BaziElement.FIRE -> "您可能缺乏激情或吸引力，难以在竞争性强的领域突出。"
        BaziElement.EARTH -> "您可能缺乏安全感，难以在长期项目中保持稳定。"
        BaziElement.METAL -> "您可能缺乏决断力，难以在竞争环境中脱颖而出。"
        BaziElement.WATER -> "您可能过于内向，难以在需要社交的职业中突出。"
    }
    
    /**
     * 获取五行过强的建议
     */
    private fun getElementStrongSuggestions(element: BaziElement): String = when (element) {
        // These suggestions go into the same ElementCareerImpact as getElementStrongImpact for the
        // same element, so the two texts should stay consistent with each other.
        BaziElement.WOOD -> "选择需要创造力的职业，如设计或创业，同时注重团队沟通以提升合作效率。"
        BaziElement.FIRE -> "选择营销或教育类职业，通过情绪管理提升稳定性。"
        BaziElement.EARTH -> "选择金融或管理类职业，尝试接受新观念以拓宽职业路径。"
        BaziElement.METAL -> "选择法律或技术类职业，柔化沟通方式以提升人际关系。"
        BaziElement.WATER -> "选择科技或贸易类职业，设定明确目标以提升稳定性。"
    }
    
    /**
     * 获取五行过弱的建议
     */
    private fun getElementWeakSuggestions(element: BaziElement): String = when (element) {
        // These pair with getElementWeakImpact in weak entries.
        BaziElement.WOOD -> "选择支持性强的团队环境，通过学习增强自信，适合教育或协调类职业。"
        BaziElement.FIRE -> "选择需要深度思考的职业，如研究或写作，多参与社交以增强影响力。"
        BaziElement.EARTH -> "选择有明确结构的职业，如行政或后勤，制定清晰职业规划。"
        BaziElement.METAL -> "选择需要细致执行的职业，如设计或工艺，增强逻辑思维能力。"
        BaziElement.WATER -> "选择研究或咨询类职业，多参与沟通训练以增强自信。"
    }
    
    /**
     * 分析青年职业倾向
     */
    private fun analyzeYouthCareer(chart: BaziChart): YouthCareer {
        // The youth tendency is chosen from the month branch alone; the day master and element
        // counts play no part in it.
        val monthBranch = chart.getMonthBranch()
        
        // There are twelve cases and no else branch, so every EarthlyBranch value needs a sentence
        // here.
        val tendency = when (monthBranch) {
            EarthlyBranch.ZI -> "青年时聪慧灵活，适合科技、咨询或贸易等需要创新的职业，但需注意情绪管理。"
            EarthlyBranch.CHOU -> "青年时稳重踏实，适合金融、行政或后勤管理，但需增强灵活性。"
            EarthlyBranch.YIN -> "青年时积极进取，适合创业或设计类职业，但需注意细节执行。"
            EarthlyBranch.MAO -> "青年时温和灵活，适合公关或教育类职业，但需增强决断力。"
            EarthlyBranch.CHEN -> "青年时务实可靠，适合工程或管理类职业，但需尝试新领域。"
            EarthlyBranch.SI -> "青年时热情奔放，适合营销或演艺类职业，但需控制情绪。"
            EarthlyBranch.WU -> "青年时乐观开朗，适合销售或教育类职业，但需注意稳定性。"
            EarthlyBranch.WEI -> "青年时温和包容，适合人力资源或服务类职业，但需增强主见。"
            EarthlyBranch.SHEN -> "青年时果断刚毅，适合技术或法律类职业，但需柔化沟通。"
            EarthlyBranch.YOU -> "青年时精致优雅，适合设计或艺术类职业，但需接受不完美。"
            EarthlyBranch.XU -> "青年时稳重忠诚，适合管理或房地产类职业，但需增强灵活性。"
            EarthlyBranch.HAI -> "青年时聪慧自由，适合科技或旅游类职业，但需提升稳定性。"
        }
        
        // The branch is returned next to its text so callers can show which branch the tendency
        // came from.
        return YouthCareer(
            monthBranch = monthBranch,
            youthTendency = tendency
        )
    }
}
