package com.example.aiprophet.model

/**
 * 判斷地支的十神是否吉利
 * @param dayMaster 日主
 * @param isStrong 日主是否旺
 */
fun BaziPillar.isBranchGodFavorable(
    dayMaster: HeavenlyStem,
    isStrong: Boolean
): Boolean {
    // Same computation as the member isBranchGodFavorable of this signature.
    val godType = getBranchGodType(dayMaster)
    return godType.isFavorable(isStrong)
}
