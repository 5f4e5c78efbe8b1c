/*
 * Replaces the major fortune pillar area with one centered error TextView, built from the
 * fragment's context.
 */
package com.example.aiprophet.ui

import android.widget.LinearLayout
import android.widget.TextView

/**
 * Replaces the major fortune pillars with an error message.
 */
internal class ChartResultFragmentMajorFortuneErrorUpdate(
    private val pillarsLayout: LinearLayout,
    private val fragment: ChartResultFragment
) {

    fun invoke() {
        // Existing pillars are removed first, so the error text becomes the layout's only child.
        pillarsLayout.removeAllViews()
        // display error message
        val errorText: TextView = TextView(fragment.requireContext())
        errorText.setText("大运计算失败，请重试")
        errorText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER)
        errorText.setPadding(16, 16, 16, 16)
        pillarsLayout.addView(errorText)
    }
}
