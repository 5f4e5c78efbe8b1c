/*
 * Parcelable male/female choice, so a Gender can travel inside Android bundles.
 */
package com.example.aiprophet.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class Gender(val displayName: String) : Parcelable {
    MALE("男"),
    FEMALE("女");
}
