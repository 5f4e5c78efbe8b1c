package com.example.aiprophet.ui

import android.view.View
import android.widget.LinearLayout
import com.example.aiprophet.model.HeavenlyStem
import com.example.aiprophet.model.MajorFortuneInfo

/**
 * Clears the pillars layout and lets the fragment render the major fortune UI.
 *
 * @param pillarsLayout layout holding the major fortune pillars
 * @param fragment      ChartResultFragment
 * @param view          view
 * @param majorFortuneInfoList 大运list
 * @param dayMaster    日干
 */
internal class ChartResultFragmentMajorFortuneUpdate(
    private val pillarsLayout: LinearLayout,
    private val fragment: ChartResultFragment,
    private val view: View,
    private val majorFortuneInfoList: List<MajorFortuneInfo>,
    private val dayMaster: HeavenlyStem
) {

    fun invoke() {
        // The layout is cleared first so that each call starts empty. Calling this again does not
        // append onto pillars from an earlier render.
        pillarsLayout.removeAllViews()
        fragment.displayMajorFortuneUI(view, majorFortuneInfoList, dayMaster)
    }
}
