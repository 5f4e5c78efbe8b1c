package com.example.aiprophet.ui

import com.example.aiprophet.model.ElementEnergyCalculator

/**
 * Orders element energies by total energy, highest first.
 */
internal class ChartResultFragmentElementEnergyComparator : Comparator<ElementEnergyCalculator.ElementEnergy> {
    /**
     * The arguments are swapped, b against a, so larger totalEnergy sorts first. Equal totals
     * compare as zero.
     */
    override fun compare(a: ElementEnergyCalculator.ElementEnergy, b: ElementEnergyCalculator.ElementEnergy): Int {
        // 元素energy降順sort，energy大的排前
        return (b.totalEnergy).compareTo(a.totalEnergy)
    }
}
