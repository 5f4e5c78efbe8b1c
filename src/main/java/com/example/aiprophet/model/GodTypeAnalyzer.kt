/*
 * Turns a chart into per-god-type readings. The chart's strength and each god type's energy from
 * GodTypeEnergyCalculator decide favorability and two energy bands, and these then pick fixed
 * trait and health label lists. The analyzer keeps no state, so each call stands alone. Only god
 * types present in the calculator's result appear in the returned analysis.
 */
package com.example.aiprophet.model

object GodTypeAnalyzer {

    fun analyzeGodTypes(chart: BaziChart): GodTypeAnalysis {
        // Strength is read once and reused for every god type, since favorability depends only on
        // it and the god type.
        val isStrong = chart.isBodyStrong()

        val godTypeEnergies = GodTypeEnergyCalculator.calculateGodTypeEnergies(chart)

        val godTypeDetails = mutableMapOf<GodType, GodTypeDetail>()

        for ((godType, godTypeEnergy) in godTypeEnergies) {
            val energy = godTypeEnergy.totalEnergy
            val isFavorable = godType.isFavorable(isStrong)
            // Energy falls into three bands: 2.0 and above is powerful, below 0.5 is weak, and a
            // value such as 1.2 is neither, so it takes the non-powerful negative list and gets no
            // health effects.
            val isPowerful = energy >= 2.0
            val isWeak = energy < 0.5

            // count truncates toward zero (1.9 becomes 1, 2.7 becomes 2); totalEnergy keeps the
            // exact energy.
            godTypeDetails[godType] = GodTypeDetail(
                godType = godType,
                count = energy.toInt(),
                isFavorable = isFavorable,
                isPowerful = isPowerful,
                isWeak = isWeak,
                positiveTraits = getGodTypePositiveTraits(godType, isFavorable),
                negativeTraits = getGodTypeNegativeTraits(godType, isFavorable, isPowerful),
                healthEffects = getGodTypeHealthEffects(godType, isPowerful),
                totalEnergy = energy
            )
        }

        return GodTypeAnalysis(godTypeDetails)
    }

    /**
     * Favorable types get their four base traits plus two fixed extra labels, six entries in all;
     * unfavorable types get the same four with a fixed prefix on each, so their list stays at
     * four.
     */
    private fun getGodTypePositiveTraits(godType: GodType, isFavorable: Boolean): List<String> {
        val baseTraits = when (godType) {
            GodType.OFFICIAL -> listOf("正直", "有责任感", "有领导力", "自律性强")
            GodType.SEVEN_KILLING -> listOf("果断", "抗压强", "目标明确", "有魄力")
            GodType.DIRECT_WEALTH -> listOf("善于理财", "务实", "有经济头脑", "稳重")
            GodType.INDIRECT_WEALTH -> listOf("人缘好", "灵活", "善交际", "机会多")
            GodType.DIRECT_PRINT -> listOf("学习能力强", "有智慧", "心地善良", "得到贵人支持")
            GodType.INDIRECT_PRINT -> listOf("悟性高", "独特见解", "有创新思维", "直觉敏锐")
            GodType.FOOD_GOD -> listOf("聪明有才华", "表达力强", "豁达", "有艺术天赋")
            GodType.HURTING_OFFICER -> listOf("富有创意", "善于思考", "敢于表达", "有个性")
            GodType.DIRECT_OFFICER -> listOf("独立自主", "自信", "重义气", "有原则")
            GodType.INDIRECT_OFFICER -> listOf("有行动力", "朋友多", "慷慨", "善合作")
        }
        return if (isFavorable) baseTraits + listOf("能充分发挥优势", "得到正面发展") else baseTraits.map { "潜在的$it" }
    }

    /**
     * Energy picks the base list, three entries when powerful and two otherwise; unfavorability
     * appends one more label, so a powerful unfavorable type yields four.
     */
    private fun getGodTypeNegativeTraits(godType: GodType, isFavorable: Boolean, isPowerful: Boolean): List<String> {
        val baseTraits = when (godType) {
            GodType.OFFICIAL -> if (isPowerful) listOf("压力过大", "过于严苛", "刻板") else listOf("缺乏约束", "责任感不足")
            GodType.SEVEN_KILLING -> if (isPowerful) listOf("冲动", "好斗", "易走极端") else listOf("缺乏魄力", "优柔寡断")
            GodType.DIRECT_WEALTH -> if (isPowerful) listOf("过于保守", "吝啬", "物质主义") else listOf("理财能力弱", "缺乏经济头脑")
            GodType.INDIRECT_WEALTH -> if (isPowerful) listOf("贪婪", "投机", "虚荣") else listOf("人际关系弱", "机会少")
            GodType.DIRECT_PRINT -> if (isPowerful) listOf("依赖性强", "懒散", "缺乏主见") else listOf("学习能力弱", "缺乏智慧")
            GodType.INDIRECT_PRINT -> if (isPowerful) listOf("孤僻", "多疑", "思想封闭") else listOf("缺乏创新", "直觉不敏锐")
            GodType.FOOD_GOD -> if (isPowerful) listOf("享乐主义", "缺乏持久力", "过度消耗") else listOf("表达能力弱", "缺乏才华")
            GodType.HURTING_OFFICER -> if (isPowerful) listOf("言语尖锐", "叛逆", "易得罪人") else listOf("缺乏创意", "不敢表达")
            GodType.DIRECT_OFFICER -> if (isPowerful) listOf("固执", "自我中心", "竞争心过强") else listOf("缺乏自信", "依赖他人")
            GodType.INDIRECT_OFFICER -> if (isPowerful) listOf("冲动", "破财", "争执多") else listOf("行动力不足", "朋友少")
        }
        return if (!isFavorable) baseTraits + listOf("负面影响显著") else baseTraits
    }

    private fun getGodTypeHealthEffects(godType: GodType, isPowerful: Boolean): List<String> {
        // Health effects exist only for powerful god types, so any energy below 2.0 yields an
        // empty list.
        if (!isPowerful) return emptyList()
        // God types are paired, and each pair shares one two-item list. With no else branch, every
        // GodType value must be listed here and in both trait functions.
        return when (godType) {
            GodType.OFFICIAL, GodType.SEVEN_KILLING -> listOf("容易有压力相关疾病", "注意心血管健康")
            GodType.DIRECT_WEALTH, GodType.INDIRECT_WEALTH -> listOf("注意因财致病", "小心饮食过度")
            GodType.DIRECT_PRINT, GodType.INDIRECT_PRINT -> listOf("注意思虑过度", "小心神经系统问题")
            GodType.FOOD_GOD, GodType.HURTING_OFFICER -> listOf("注意过度消耗精力", "小心神经衰弱")
            GodType.DIRECT_OFFICER, GodType.INDIRECT_OFFICER -> listOf("注意外伤", "小心因争执受伤")
        }
    }
}
