package com.example.aiprophet.ui

import com.example.aiprophet.model.GodType
import com.example.aiprophet.model.HeavenlyStem

/**
 * Returns the god type of this stem relative to [dayMaster].
 */
internal fun HeavenlyStem.getGodType(dayMaster: HeavenlyStem): GodType {
    // The order matters: dayMaster is passed first and this stem second.
    return GodType.fromRelation(dayMaster, this)
}
