/*
 * Prints a console demonstration of ten-god energy for a fixed chart whose day master is GENG.
 * testGodTypeEnergyCalculation builds the four pillars and passes each one to analyzeColumnEnergy.
 * That method prints the pillar's stem god type, then its hidden stems labelled by weight, and
 * then the pillar totals from GodTypeEnergyCalculator. explainHiddenStemWeights lists the weight
 * rules and the hidden stems of every branch. The BaziChart extension returns the chart-wide
 * analysis as one string instead of printing it.
 */
package com.example.aiprophet.model

/**
 * 测试和展示十神能量计算的示例
 */
object GodTypeEnergyTest {
    
    /**
     * 示例：庚申 丁酉 庚子 己卯 日主庚金的十神能量分析
     */
    fun testGodTypeEnergyCalculation() {
        // 构建八字：庚申 丁酉 庚子 己卯
        val yearPillar = BaziPillar(HeavenlyStem.GENG, EarthlyBranch.SHEN, PillarType.YEAR)
        val monthPillar = BaziPillar(HeavenlyStem.DING, EarthlyBranch.YOU, PillarType.MONTH)
        val dayPillar = BaziPillar(HeavenlyStem.GENG, EarthlyBranch.ZI, PillarType.DAY)
        val hourPillar = BaziPillar(HeavenlyStem.JI, EarthlyBranch.MAO, PillarType.HOUR)
        
        // 日主为庚金
        val dayMaster = HeavenlyStem.GENG
        
        println("=== 十神能量分析示例 ===")
        println("日主：${dayMaster.chinese}（${dayMaster.element.chineseName}）")
        println()
        
        // 分析年柱（庚申）
        analyzeColumnEnergy("年柱", yearPillar, dayMaster)
        println()
        
        // 分析月柱（丁酉）
        analyzeColumnEnergy("月柱", monthPillar, dayMaster)
        println()
        
        // 分析日柱（庚子）
        analyzeColumnEnergy("日柱", dayPillar, dayMaster)
        println()
        
        // 分析时柱（己卯）
        analyzeColumnEnergy("时柱", hourPillar, dayMaster)
        println()
    }
    
    /**
     * 分析某一列的十神能量
     */
    private fun analyzeColumnEnergy(columnName: String, pillar: BaziPillar, dayMaster: HeavenlyStem) {
        println("$columnName: ${pillar.toChineseString()}")
        
        // 天干十神
        val stemGodType = pillar.getStemGodType(dayMaster)
        // The 1.0 shown here is written into the text, not read from the calculator.
        println("  天干${pillar.stem.chinese}：${stemGodType.chineseName} (能量: 1.0)")
        
        // 地支藏干
        val hiddenStems = pillar.branch.getHiddenStemWeights()
        println("  地支${pillar.branch.chinese}藏干：")
        for ((stem, weight) in hiddenStems) {
            val godType = GodType.fromRelation(dayMaster, stem)
            // Weights are matched exactly, so 0.9 prints 本气 and 0.3 prints 中气, while any other
            // value prints the generic 藏干.
            val qiType = when (weight) {
                1.0, 0.9, 0.6 -> "本气"
                0.3 -> "中气"
                0.1 -> "余气"
                else -> "藏干"
            }
            println("    ${stem.chinese}($qiType)：${godType.chineseName} (能量: $weight)")
        }
        
        // 该柱所有十神能量汇总
        val pillarGodTypeEnergies = GodTypeEnergyCalculator.calculatePillarGodTypeEnergies(pillar, dayMaster)
        println("  该柱十神能量汇总：")
        for ((godType, energy) in pillarGodTypeEnergies) {
            // God types with zero energy are skipped, so only those present in this pillar are
            // printed.
            if (energy > 0.0) {
                val strength = GodTypeEnergyCalculator.getGodTypeStrength(energy)
                println("    ${godType.chineseName}: ${"%.1f".format(energy)} (${strength.chineseName})")
            }
        }
    }
    
    /**
     * 展示地支藏干的权重规则
     */
    fun explainHiddenStemWeights() {
        println("=== 地支藏干权重规则说明 ===")
        println("1. 只藏一个干：本气100% (权重1.0)")
        println("2. 藏两个干：本气90% + 余气10% (权重0.9 + 0.1)")
        println("3. 藏三个干：本气60% + 中气30% + 余气10% (权重0.6 + 0.3 + 0.1)")
        println()
        println("各地支藏干情况：")
        
        // Branches are printed in enum declaration order, with all hidden stems of one branch on
        // the same line.
        for (branch in EarthlyBranch.values()) {
            val hiddenStems = branch.getHiddenStemWeights()
            print("${branch.chinese}：")
            for ((stem, weight) in hiddenStems) {
                val qiType = when (weight) {
                    1.0, 0.9, 0.6 -> "本气"
                    0.3 -> "中气"
                    0.1 -> "余气"
                    else -> "藏干"
                }
                print("${stem.chinese}($qiType:$weight) ")
            }
            // Ends the current branch's line.
            println()
        }
    }
}

/**
 * 十神能量辅助函数
 */

/**
 * 分析八字中的十神能量
 */
fun BaziChart.analyzeGodTypeEnergies(): String {
    val dayMaster = this.dayMaster
    // For each chart-wide entry, only its energy info is turned into text, and a newline follows
    // each block.
    val energies = GodTypeEnergyCalculator.calculateGodTypeEnergies(this)
    
    val sb = StringBuilder()
    sb.append("=== 全盘十神能量分析 ===\n")
    sb.append("日主：${dayMaster.chinese}（${dayMaster.element.chineseName}）\n\n")
    
    for ((godType, energyInfo) in energies) {
        sb.append(GodTypeEnergyCalculator.getGodTypeEnergyAnalysis(energyInfo))
        sb.append("\n")
    }
    
    return sb.toString()
}
