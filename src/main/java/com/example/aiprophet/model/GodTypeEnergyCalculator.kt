/*
 * Computes how much energy each ten-god type gets in a bazi chart, relative to the day master.
 * Each pillar's heavenly stem adds a fixed 1.0 to the god type it maps to. Each hidden stem in the
 * pillar's branch adds its own weight to the god type it maps to. calculateGodTypeEnergies keeps
 * every source per god type and sums them, while calculatePillarGodTypeEnergies does the same for
 * one pillar and keeps only the totals. getGodTypeStrength sorts a total into one of five levels,
 * and getGodTypeEnergyAnalysis uses that level to build a text report.
 */
package com.example.aiprophet.model

/**
 * 十神能量计算工具
 * 根据八字原局计算各个十神的能量大小
 */
object GodTypeEnergyCalculator {
    
    /**
     * 能量来源信息
     */
    data class EnergySource(
        /** 来源柱（年柱、月柱、日柱、时柱） */
        val pillar: BaziPillar,
        /** 能量来源类型（天干/地支藏干） */
        val type: SourceType,
        /** 具体能量值 */
        val energy: Double,
        /** 地支藏干详情（仅当type为EARTHLY_BRANCH时有效） */
        val hiddenStem: HeavenlyStem? = null,
        /** 藏干权重（仅当type为EARTHLY_BRANCH时有效） */
        val weight: Double = 1.0
    )
    
    /**
     * 能量来源类型
     */
    enum class SourceType {
        /** 天干 */
        HEAVENLY_STEM,
        /** 地支藏干 */
        EARTHLY_BRANCH
    }
    
    /**
     * 十神类型能量
     */
    data class GodTypeEnergy(
        /** 十神类型 */
        val godType: GodType,
        /** 总能量 */
        val totalEnergy: Double,
        /** 能量来源列表 */
        val sources: List<EnergySource>
    )
    
    /**
     * 计算八字各十神的能量大小
     * 
     * 能量计算规则：
     * 1. 天干：以天干单计，权重为1.0
     * 2. 地支藏干：按地支给出的藏干权重计算
     */
    fun calculateGodTypeEnergies(chart: BaziChart): Map<GodType, GodTypeEnergy> {
        val dayMaster = chart.dayMaster
        /**
         * This year, month, day, hour order sets the order of sources in each list, so it is also
         * the order of lines in the report.
         */
        val pillars = listOf(chart.yearPillar, chart.monthPillar, chart.dayPillar, chart.hourPillar)
        
        // 存储各十神的能量来源
        val godTypeEnergies = mutableMapOf<GodType, MutableList<EnergySource>>()
        
        /**
         * The day pillar is handled like the others, so its stem also adds 1.0 to whatever god
         * type getStemGodType returns for it.
         */
        for (pillar in pillars) {
            // 计算天干的能量（固定为1.0）
            val stemGodType = pillar.getStemGodType(dayMaster)
            val stemEnergy = EnergySource(
                pillar = pillar,
                type = SourceType.HEAVENLY_STEM,
                energy = 1.0
            )
            // The list is created the first time a god type is seen, so a god type with no source
            // has no key in the result rather than a zero total.
            godTypeEnergies.getOrPut(stemGodType) { mutableListOf() }.add(stemEnergy)
            
            // 计算地支藏干的能量
            val hiddenStemWeights = pillar.branch.getHiddenStemWeights()
            for ((hiddenStem, weight) in hiddenStemWeights) {
                val hiddenStemGodType = GodType.fromRelation(dayMaster, hiddenStem)
                val hiddenStemEnergy = EnergySource(
                    pillar = pillar,
                    type = SourceType.EARTHLY_BRANCH,
                    energy = weight,
                    hiddenStem = hiddenStem,
                    weight = weight
                )
                // A stem and a hidden stem that map to the same god type share one list, e.g. 1.0
                // from a stem plus weight 0.6 from a hidden stem gives a total of 1.6.
                godTypeEnergies.getOrPut(hiddenStemGodType) { mutableListOf() }.add(hiddenStemEnergy)
            }
        }
        
        // 将能量来源转换为GodTypeEnergy对象
        return godTypeEnergies.mapValues { (godType, sources) ->
            GodTypeEnergy(
                godType = godType,
                totalEnergy = sources.sumOf { it.energy },
                sources = sources
            )
        }
    }
    
    /**
     * 计算单个四柱中各十神的能量大小
     */
    fun calculatePillarGodTypeEnergies(pillar: BaziPillar, dayMaster: HeavenlyStem): Map<GodType, Double> {
        val energies = mutableMapOf<GodType, Double>()
        
        // 天干能量
        val stemGodType = pillar.getStemGodType(dayMaster)
        energies[stemGodType] = (energies[stemGodType] ?: 0.0) + 1.0
        
        // 地支藏干能量
        val hiddenStemWeights = pillar.branch.getHiddenStemWeights()
        for ((hiddenStem, weight) in hiddenStemWeights) {
            val hiddenStemGodType = GodType.fromRelation(dayMaster, hiddenStem)
            // Hidden stems add onto the stem's entry, so totals match the sums made by
            // calculateGodTypeEnergies for the same pillar.
            energies[hiddenStemGodType] = (energies[hiddenStemGodType] ?: 0.0) + weight
        }
        
        return energies
    }
    
    /**
     * 获取能量大小的等级描述
     */
    fun getGodTypeStrength(energy: Double): GodTypeStrength {
        // Checks run from the top, and each lower bound counts as reaching that level: 2.0 is
        // STRONG, 1.6 is MODERATE, 0.49 is VERY_WEAK, and so is any negative value.
        return when {
            energy >= 3.0 -> GodTypeStrength.VERY_STRONG
            energy >= 2.0 -> GodTypeStrength.STRONG
            energy >= 1.0 -> GodTypeStrength.MODERATE
            energy >= 0.5 -> GodTypeStrength.WEAK
            else -> GodTypeStrength.VERY_WEAK
        }
    }
    
    /**
     * 十神能量强度等级
     */
    enum class GodTypeStrength(val chineseName: String) {
        VERY_STRONG("极强"),
        STRONG("强"),
        MODERATE("中等"),
        WEAK("弱"),
        VERY_WEAK("极弱")
    }
    
    /**
     * 获取十神能量详细分析
     */
    fun getGodTypeEnergyAnalysis(godTypeEnergy: GodTypeEnergy): String {
        val sb = StringBuilder()
        val strength = getGodTypeStrength(godTypeEnergy.totalEnergy)
        
        sb.append("${godTypeEnergy.godType.chineseName}总能量：${String.format("%.1f", godTypeEnergy.totalEnergy)} (${strength.chineseName})\n")
        sb.append("能量来源：\n")
        
        for (source in godTypeEnergy.sources) {
            when (source.type) {
                SourceType.HEAVENLY_STEM -> {
                    sb.append("- ${source.pillar.type.name}柱天干${source.pillar.stem.chinese}：${String.format("%.1f", source.energy)}\n")
                }
                SourceType.EARTHLY_BRANCH -> {
                    // The label is picked by exact Double equality on the weight. A weight of 0.6
                    // is labelled 本气, while a weight such as 0.5 falls through to the generic 藏干.
                    val weightDesc = when (source.weight) {
                        1.0, 0.9, 0.6 -> "本气"
                        0.3 -> "中气"
                        0.1 -> "余气"
                        else -> "藏干"
                    }
                    // Sources built above always set hiddenStem for this type. If it were null,
                    // the template would print the text null.
                    sb.append("- ${source.pillar.type.name}柱地支${source.pillar.branch.chinese}藏${source.hiddenStem?.chinese}(${weightDesc})：${String.format("%.1f", source.energy)}\n")
                }
            }
        }
        
        return sb.toString()
    }
}
