@file:JvmName("GodTypeEnergyTestKt")

package com.example.aiprophet.model

/**
 * 十神能量辅助函数
 */

/**
 * 分析八字中的十神能量
 */
fun BaziChart.analyzeGodTypeEnergies(): String {
    val dayMaster = this.dayMaster
    val energies = GodTypeEnergyCalculator.calculateGodTypeEnergies(this)
    
    val sb = StringBuilder()
    sb.append("=== 全盘十神能量分析 ===\n")
    sb.append("日主：${dayMaster.chinese}（${dayMaster.element.chineseName}）\n\n")
    
    // Sections follow the iteration order of the map from calculateGodTypeEnergies.
    for ((godType, energyInfo) in energies) {
        sb.append(GodTypeEnergyCalculator.getGodTypeEnergyAnalysis(energyInfo))
        sb.append("\n")
    }
    
    return sb.toString()
}
