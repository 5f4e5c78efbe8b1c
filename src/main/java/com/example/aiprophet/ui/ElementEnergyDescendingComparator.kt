/*
 * Orders element energies from the highest total energy to the lowest.
 */
package com.example.aiprophet.ui

import com.example.aiprophet.model.ElementEnergyCalculator
import java.util.Comparator
import kotlin.comparisons.compareValues

class ElementEnergyDescendingComparator : Comparator<ElementEnergyCalculator.ElementEnergy> {
    override fun compare(
        a: ElementEnergyCalculator.ElementEnergy,
        b: ElementEnergyCalculator.ElementEnergy
    ): Int {
        // The arguments are swapped, so 5 sorts before 3.
        return compareValues(b.totalEnergy, a.totalEnergy)
    }
}
