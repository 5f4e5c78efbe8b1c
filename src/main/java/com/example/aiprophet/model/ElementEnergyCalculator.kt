/*
 * Tallies five-element energy for a Bazi chart: each pillar's stem adds 1.0 to its element, and
 * each hidden stem of the pillar's branch adds its weight. calculateElementEnergies groups these
 * contributions by element and keeps every source. Its result feeds getElementEnergyAnalysis,
 * which writes a text report, and getElementBalanceAnalysis, which compares each element against a
 * five-way average. getElementStrength maps a total onto five levels, and the object holds no
 * state between calls.
 */
package com.example.aiprophet.model

object ElementEnergyCalculator {
    
    /**
     * One contribution to an element. For stems, energy and weight are both 1.0 and hiddenStem is
     * null; for hidden stems, both equal the branch weight.
     */
    data class EnergySource(
        val pillar: BaziPillar,
        val type: SourceType,
        val energy: Double,
        val hiddenStem: HeavenlyStem? = null,
        val weight: Double = 1.0
    )
    
    data class ElementEnergy(
        val element: BaziElement,
        val totalEnergy: Double,
        val sources: List<EnergySource>
    )
    
    // 强弱等级枚举
    enum class ElementStrength(val chineseName: String) {
        VERY_STRONG("极强"),
        STRONG("强"),
        MODERATE("中等"),
        WEAK("弱"),
        VERY_WEAK("极弱")
    }
    
    enum class SourceType {
        HEAVENLY_STEM,
        EARTHLY_BRANCH
    }
    
    fun calculateElementEnergies(chart: BaziChart): Map<BaziElement, ElementEnergy> {
        // Year, month, day and hour order sets the order of sources in each element's list, and
        // the report prints them in that order.
        val pillars = listOf(
            chart.yearPillar,
            chart.monthPillar,
            chart.dayPillar,
            chart.hourPillar
        )
        
        // Only elements that actually occur get a key, so an absent element is missing from the
        // result rather than mapped to zero.
        val elementEnergies = mutableMapOf<BaziElement, MutableList<EnergySource>>()
        
        // 计算每个干支的能量贡献
        for (pillar in pillars) {
            // 1. 天干能量（每个天干100%）
            val stemElement = pillar.stem.element
            val stemEnergy = EnergySource(
                pillar = pillar,
                type = SourceType.HEAVENLY_STEM,
                energy = 1.0,
                weight = 1.0
            )
            // A recurring stem element appends another source, so four stems of one element sum to
            // 4.0.
            elementEnergies.getOrPut(stemElement) { mutableListOf() }.add(stemEnergy)
            
            // 2. 地支藏干能量
            for ((hiddenStem, weight) in pillar.branch.getHiddenStemWeights()) {
                val hiddenElement = hiddenStem.element
                val branchEnergy = EnergySource(
                    pillar = pillar,
                    type = SourceType.EARTHLY_BRANCH,
                    energy = weight,
                    hiddenStem = hiddenStem,
                    weight = weight
                )
                elementEnergies.getOrPut(hiddenElement) { mutableListOf() }.add(branchEnergy)
            }
        }
        
        // 计算每个五行的总能量
        return elementEnergies.mapValues { (element, sources) ->
            ElementEnergy(
                element = element,
                totalEnergy = sources.sumOf { it.energy },
                sources = sources
            )
        }
    }
    
    // 计算某个柱位的五行能量
    fun calculatePillarElementEnergies(pillar: BaziPillar): Map<BaziElement, Double> {
        // Same arithmetic for a single pillar, summed directly without source records; a stem and
        // a 0.6 hidden stem of the same element give 1.6.
        val energies = mutableMapOf<BaziElement, Double>()
        
        // 天干（100%）
        val stemElement = pillar.stem.element
        energies[stemElement] = energies.getOrDefault(stemElement, 0.0) + 1.0
        
        // 地支藏干
        for ((hiddenStem, weight) in pillar.branch.getHiddenStemWeights()) {
            val hiddenElement = hiddenStem.element
            energies[hiddenElement] = energies.getOrDefault(hiddenElement, 0.0) + weight
        }
        
        return energies
    }
    
    // 强弱判断方法
    fun getElementStrength(energy: Double): ElementStrength {
        // Bounds are inclusive and checked from the top: 2.0 is STRONG, 0.49 is VERY_WEAK, and
        // negative input also lands in VERY_WEAK.
        return when {
            energy >= 3.0 -> ElementStrength.VERY_STRONG
            energy >= 2.0 -> ElementStrength.STRONG
            energy >= 1.0 -> ElementStrength.MODERATE
            energy >= 0.5 -> ElementStrength.WEAK
            else -> ElementStrength.VERY_WEAK
        }
    }
    
    fun getElementEnergyAnalysis(elementEnergy: ElementEnergy): String {
        val sb = StringBuilder()
        val strength = getElementStrength(elementEnergy.totalEnergy)
        
        // Totals print with one decimal, so 2.36 shows as 2.4.
        sb.append("${elementEnergy.element.chineseName}行总能量：${String.format("%.1f", elementEnergy.totalEnergy)} (${strength.chineseName})\n")
        sb.append("能量来源：\n")
        
        for (source in elementEnergy.sources) {
            when (source.type) {
                SourceType.HEAVENLY_STEM -> {
                    sb.append("- ${source.pillar.type.name}柱天干${source.pillar.stem.chinese}：${String.format("%.1f", source.energy)}\n")
                }
                SourceType.EARTHLY_BRANCH -> {
                    // The weight is matched by exact Double equality, so any weight not listed,
                    // for example 0.5, is labelled 藏干.
                    val weightType = when (source.weight) {
                        1.0, 0.9, 0.6 -> "本气"
                        0.3 -> "中气"
                        0.1 -> "余气"
                        else -> "藏干"
                    }
                    sb.append("- ${source.pillar.type.name}柱地支${source.pillar.branch.chinese}藏${source.hiddenStem?.chinese}(${weightType})：${String.format("%.1f", source.energy)}\n")
                }
            }
        }
        
        return sb.toString()
    }
    
    // 五行平衡度分析
    fun getElementBalanceAnalysis(elementEnergies: Map<BaziElement, ElementEnergy>): ElementBalanceResult {
        val totalEnergy = elementEnergies.values.sumOf { it.totalEnergy }
        // The sum is divided by a fixed five, not by the number of keys, so absent elements pull
        // the average down. A total of 8.0 gives an average of 1.6, which makes strong anything
        // above 2.4 and weak anything below 0.8.
        val averageEnergy = totalEnergy / 5.0
        
        val strongElements = mutableListOf<BaziElement>()
        val weakElements = mutableListOf<BaziElement>()
        val balancedElements = mutableListOf<BaziElement>()
        
        for (element in BaziElement.values()) {
            // Looping over BaziElement.values() classifies elements missing from the map as 0.0.
            // With a total of zero, every element falls into balanced because neither strict
            // comparison holds.
            val energy = elementEnergies[element]?.totalEnergy ?: 0.0
            when {
                energy > averageEnergy * 1.5 -> strongElements.add(element)
                energy < averageEnergy * 0.5 -> weakElements.add(element)
                else -> balancedElements.add(element)
            }
        }
        
        // isBalanced allows at most one strong and one weak element, so one strong and two weak
        // gives false.
        return ElementBalanceResult(
            totalEnergy = totalEnergy,
            averageEnergy = averageEnergy,
            strongElements = strongElements,
            weakElements = weakElements,
            balancedElements = balancedElements,
            isBalanced = strongElements.size <= 1 && weakElements.size <= 1
        )
    }

    /**
     * Each element of BaziElement appears in exactly one of the three lists, and the lists are
     * built fresh on every call.
     */
    data class ElementBalanceResult(
        val totalEnergy: Double,
        val averageEnergy: Double,
        val strongElements: List<BaziElement>,
        val weakElements: List<BaziElement>,
        val balancedElements: List<BaziElement>,
        val isBalanced: Boolean
    )
}
