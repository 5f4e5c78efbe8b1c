/*
 * Extends MaterialCardView with a setOnClickListener overload that takes a no-argument lambda, so
 * callers can pass a block without a View parameter.
 */
package com.example.aiprophet.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.card.MaterialCardView

/**
 * 自定义 CardView，兼容 View.OnClickListener 接口
 */
class CardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MaterialCardView(context, attrs, defStyleAttr) {

    /**
     * 兼容 Kotlin lambda 的 setOnClickListener
     */
    fun setOnClickListener(listener: () -> Unit) {
        // Wraps the lambda in a click listener that ignores the clicked view.
        super.setOnClickListener { listener() }
    }
}
